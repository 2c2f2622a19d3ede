/*
 * Checks the overlay permission on every resume, so a return from the settings screen checks it
 * again. Without the permission it shows the helper's dialog; with it, the activity starts
 * FloatingService and closes.
 */
package com.jallavo.screenrecorder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jallavo.screendraw.FloatingService;

import q5.PermissionHelper;

/** Asks for the overlay permission (again on return from the setting), then starts the service. */
public class MainActivity2 extends Activity {

    private Dialog permissionDialog;

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionHelper.needsPermission(this)) {
            // The dialog is made once and shown again on each resume while the permission is
            // missing.
            if (permissionDialog == null) {
                permissionDialog = PermissionHelper.createDialog(this);
                // Back closes the activity too.
                permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            permissionDialog.show();
            return;
        }
        if (permissionDialog != null) {
            // Dismissed before finishing, so no dialog stays up once the service starts.
            permissionDialog.dismiss();
        }
        startService(new Intent(this, FloatingService.class));
        finish();
    }
}
