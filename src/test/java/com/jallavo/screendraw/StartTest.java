/*
 * Checks what starting the app puts on screen. Given overlay permission, the launcher asks for
 * FloatingService, which ServiceHost then runs by hand, because Robolectric only records a started
 * service. The new windows and the notification title are printed. The service must add four
 * windows with the panel hidden, and a second start command must add none.
 */
package com.jallavo.screendraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.jallavo.screenrecorder.ui.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** The README's start command: the launcher starts FloatingService, which prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsServiceWithItsOverlaysOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity2 launcher = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Intent started = shadowOf(launcher).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        // The launcher's own windows are copied first so they can be left out of the count.
        List<View> launcherWindows = new ArrayList<>(ServiceHost.windows());
        ServiceController<FloatingService> controller = ServiceHost.start();
        FloatingService service = controller.get();
        List<View> windows = new ArrayList<>(ServiceHost.windows());
        windows.removeAll(launcherWindows);
        for (View window : windows) {
            System.out.println("window: " + window.getClass().getSimpleName() + (window.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        }
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("foreground notification: " + notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(4, windows.size());
        assertTrue(windows.contains(service.drawingView) && windows.contains(service.floatingHead));
        assertEquals(View.GONE, service.floatingHead.getVisibility());
        // A repeated start with a new start id keeps the window count, so the overlays are added
        // only once.
        controller.startCommand(0, 2);
        assertEquals(windows.size() + launcherWindows.size(), ServiceHost.windows().size());
    }
}
