package s5;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds the dialogs that FloatingService opens over other apps.
 */
public class OverlayHelper {
    /** The flags of every overlay window: it takes no focus and lets touches outside it through. */
    public static final int OVERLAY_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    private Dialog brushDialog;
    private View brushView;

    public static int overlayType() {
        // From API level 26, overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is for earlier
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * The same view always gets the same dialog, so the close button dismisses the one that
     * draw_btn showed.
     */
    public Dialog createBrushDialog(Context context, View view) {
        if (brushDialog == null || brushView != view) {
            brushDialog = createDialog(context, view);
            brushView = view;
        }
        return brushDialog;
    }

    public Dialog createTextDialog(Context context, View view) {
        // A new dialog on every call, unlike the brush dialog.
        return createDialog(context, view);
    }

    private static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setType(overlayType());
        return dialog;
    }
}
