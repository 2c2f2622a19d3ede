/*
 * Robolectric tests of the launcher's permission dialog, the foreground notification's actions and
 * the screenshot flow, which hides the overlays while a capture or an edit runs.
 */
package com.jallavo.screendraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallavo.screendraw.screenshot2.Screenshot2VirtualActivity;
import com.jallavo.screenrecorder.ui.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    @Test
    public void launcher() {
        var launcher = Robolectric.buildActivity(MainActivity2.class).setup();
        var dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowSettings.setCanDrawOverlays(true);
        // Pause and resume make the launcher check overlay permission again; once it is granted,
        // the launcher starts FloatingService, finishes and closes its dialog.
        launcher.pause().resume();
        assertTrue(shadowOf(launcher.get()).getNextStartedService().toString().contains("FloatingService"));
        assertTrue(launcher.get().isFinishing() && !dialog.isShowing());
    }

    private static void send(FloatingService service, int action) throws Exception {
        // Action indexes follow the notification's order: the test below uses 1 to show the panel,
        // 0 to start a screenshot and 2 to stop.
        var pending = shadowOf(service).getLastForegroundNotification().actions[action].actionIntent;
        assertEquals("com.jallavo.screendraw", shadowOf(pending).getSavedIntent().getPackage());
        // The main looper is run after sending so that the service has handled the action before
        // the checks.
        pending.send();
        idleMainLooper();
    }

    @Test
    public void notificationActions() throws Exception {
        var service = ServiceHost.start().get();
        send(service, 1);
        assertEquals(View.VISIBLE, service.floatingHead.getVisibility());
        send(service, 0);
        assertEquals(View.GONE, service.floatingHead.getVisibility());
        assertTrue(shadowOf(service).getNextStartedActivity().toString().contains("Screenshot2"));
        send(service, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void screenshotOverlays() {
        var service = ServiceHost.start().get();
        // Refused; no projection.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            service.launchScreenshot();
            assertEquals(View.GONE, service.floatingHead.getVisibility());
            // The recorded intent is replayed into a real activity build, which at once asks for
            // media projection consent with startActivityForResult.
            var activity = Robolectric.buildActivity(Screenshot2VirtualActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
            var consent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertTrue(consent.toString().contains("MediaProjection"));
            // Both a refusal and an OK with an empty data intent must finish the activity and
            // bring the panel back.
            shadowOf(activity).receiveResult(consent, result, new Intent());
            idleMainLooper();
            assertTrue(activity.isFinishing() && service.floatingHead.getVisibility() == View.VISIBLE);
        }
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            // msg_edit_start in the extra hides the panel and the canvas; msg_edit_stop shows them
            // again.
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("screenshot_event_filter")
                    .putExtra(FloatingService.screenshotMessageKey, "msg_edit_" + (visibility == View.GONE ? "start" : "stop")));
            idleMainLooper();
            assertEquals(visibility, service.floatingHead.getVisibility());
            assertEquals(visibility, service.drawingView.getVisibility());
        }
    }
}
