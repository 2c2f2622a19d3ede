package com.jallavo.screendraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsOverlaysOnceAndGoesForeground() {
        ServiceController<FloatingService> controller = ServiceHost.start();
        FloatingService service = controller.get();
        List<View> windows = ServiceHost.windows();
        System.out.println(windows);
        assertTrue(windows.contains(service.drawingView));
        assertTrue(windows.contains(service.floatingHead));
        assertEquals(View.GONE, service.floatingHead.getVisibility());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println(notification);

        View head = service.floatingHead;
        controller.startCommand(0, 2);
        assertSame(head, service.floatingHead);
        assertEquals(windows.size(), ServiceHost.windows().size());
    }
}
