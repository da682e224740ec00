/*
 * Checks every requested permission and builds the list of missing ones in the caller's order. It
 * grants at once through PermissionCallback when nothing is missing. Otherwise it requests only
 * the missing permissions, optionally behind a rationale dialog, so the result code is the
 * caller's requestCode either way.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity. When every permission is already held, the
 * activity (if it implements PermissionCallback) is told at once; otherwise the missing ones are
 * requested and the answer arrives in the activity's onRequestPermissionsResult. If the system says
 * a rationale should be shown, the rationale text is shown first.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Needed both to check permissions and to receive the system result.
     */
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(ArrayList<String> permissions, String rationale, final int requestCode) {
        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // One permission needing a rationale is enough to show the dialog before the whole
                // request.
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            // An activity that does not implement the callback gets no signal at all when
            // everything is already held.
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionGranted(requestCode);
            }
            return;
        }
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
