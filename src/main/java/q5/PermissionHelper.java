/*
 * Reports whether the app lacks the draw-over-other-apps permission and builds a dialog that sends
 * the user to the system setting to grant it.
 */
package q5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jallavo.screendraw.R;

import s5.OverlayHelper;

/**
 * The app needs the permission to draw over other apps.
 */
public class PermissionHelper {

    public static boolean needsPermission(Context context) {
        // canDrawOverlays reports whether the permission is granted, so true here means it is
        // missing.
        return !Settings.canDrawOverlays(context);
    }

    /**
     * A dialog whose button opens this package's overlay setting. Opened from a service, it uses
     * the overlay window type.
     */
    public static Dialog createDialog(final Context context) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        // A non-Activity context can start an activity only with NEW_TASK; an
                        // Activity works either way.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .create();
        // Any non-Activity context takes this branch, an application context as well as a service.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(OverlayHelper.overlayType());
        }
        return dialog;
    }
}
