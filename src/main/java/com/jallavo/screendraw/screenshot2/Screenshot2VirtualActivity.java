/*
 * Asks for screen-capture consent, mirrors the whole display into an ImageReader and keeps the
 * first frame. It then saves that frame as a PNG in the app's pictures folder and shows it full
 * screen. FloatingService hears of progress by local broadcast: msg_screenshot_done once capture
 * is over, whatever the outcome, msg_edit_start once the image is shown, and msg_edit_stop when
 * the activity is destroyed after showing it.
 */
package com.jallavo.screendraw.screenshot2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallavo.screendraw.FloatingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Captures one frame of the screen with consent, saves it as a PNG and shows it. */
public class Screenshot2VirtualActivity extends Activity {

    private MediaProjection projection;
    private VirtualDisplay display;
    /**
     * Set once by endCapture; it stops a late delayed capture and any frames after the first.
     */
    private boolean captureOver;
    /**
     * True only after the image is shown, so only then does destruction send msg_edit_stop.
     */
    private boolean showing;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The system consent dialog; its answer comes back to onActivityResult.
        startActivityForResult(getSystemService(MediaProjectionManager.class).createScreenCaptureIntent(), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Without consent, projection stays null and the next branch ends the activity.
            projection = getSystemService(MediaProjectionManager.class).getMediaProjection(resultCode, data);
        }
        if (projection == null) {
            // Refused, or no screen (Robolectric).
            endCapture();
            finish();
            return;
        }
        // Lets the consent dialog leave the screen first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the capture ended during the delay.
                if (!captureOver) {
                    capture();
                }
            }
        }, 400);
    }

    private void capture() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image == null || captureOver) {
                    return;
                }
                // Rows may be padded: crop.
                Image.Plane plane = image.getPlanes()[0];
                // Each buffer row holds rowStride / pixelStride pixels, which can exceed width:
                // width 1080 with a 4352-byte stride and 4-byte pixels gives 1088 px rows, and the
                // crop below keeps 1080.
                Bitmap rows = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                rows.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                // Closing the reader and ending capture at once means only the first frame is
                // used.
                imageReader.close();
                endCapture();
                saveAndShow(Bitmap.createBitmap(rows, 0, 0, width, height));
            }
        }, null);
        // AUTO_MIRROR copies the default display onto the reader's surface at full size and
        // density.
        display = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    private void saveAndShow(Bitmap bitmap) {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure the activity closes without showing anything, so no edit messages
            // are sent.
            finish();
            return;
        }
        ImageView view = new ImageView(this);
        view.setImageBitmap(bitmap);
        setContentView(view);
        showing = true;
        send("msg_edit_start");
    }

    /** Tells the service once that the capture is over. */
    private void endCapture() {
        if (captureOver) {
            return;
        }
        captureOver = true;
        if (display != null) {
            display.release();
        }
        if (projection != null) {
            projection.stop();
        }
        send("msg_screenshot_done");
    }

    private void send(String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("screenshot_event_filter").putExtra(FloatingService.screenshotMessageKey, message));
    }

    @Override
    protected void onDestroy() {
        // Covers an activity closed before capture ran; endCapture does nothing after its first
        // call.
        endCapture();
        if (showing) {
            send("msg_edit_stop");
        }
        super.onDestroy();
    }
}
