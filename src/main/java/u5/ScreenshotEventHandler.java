/*
 * Builds the service's notification with three buttons, each broadcasting a command action to this
 * package. handle turns a received command into a call on FloatingService: take a screenshot, act
 * as a tap on the floating icon, or stop the service.
 */
package u5;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jallavo.screendraw.FloatingService;
import com.jallavo.screendraw.R;

public class ScreenshotEventHandler {

    private final FloatingService service;

    public ScreenshotEventHandler(FloatingService service) {
        this.service = service;
    }

    public Notification createNotification(Context context) {
        return new Notification.Builder(context, "com.ptdlib.audiorecorder.NotificationId")
                .setSmallIcon(R.drawable.ic_draw)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .addAction(action(context, "capture_screenshot", R.drawable.ic_capture, R.string.action_capture))
                .addAction(action(context, "active_program", R.drawable.ic_arrow_up, R.string.action_panel))
                .addAction(action(context, "exit_program", R.drawable.ic_stop, R.string.action_exit))
                .build();
    }

    /** The receiver is not exported: name this package. */
    private Notification.Action action(Context context, String command, int icon, int label) {
        Intent intent = new Intent(command).setPackage(context.getPackageName());
        // All three share request code 0 but differ in action, so the system keeps three separate
        // PendingIntents; FLAG_IMMUTABLE stops senders from changing the intent.
        return new Notification.Action(icon, context.getString(label),
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    public void handle(Context context, Intent intent) {
        // Any other action is ignored.
        switch (intent.getAction()) {
            case "capture_screenshot":
                service.launchScreenshot();
                break;
            case "active_program":
                // As a tap on the icon (the view is unused).
                service.clickListener.onClick(null);
                break;
            case "exit_program":
                // Stopping the service is how the exit button ends the program.
                service.stopSelf();
                break;
        }
    }
}
