package u5;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.jallavo.screendraw.FloatingService;

public class ScreenshotEventHandler {
    public ScreenshotEventHandler(FloatingService service) { }
    public Notification createNotification(Context context) { return new Notification.Builder(context, "com.ptdlib.audiorecorder.NotificationId").build(); }
    public void handle(Context context, Intent intent) { }
}
