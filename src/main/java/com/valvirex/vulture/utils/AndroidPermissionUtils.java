/*
 * Each check returns true when the permission is already granted. Otherwise it starts the system
 * request and returns false at once, so callers act in the activity callback rather than on the
 * return value.
 */
package com.valvirex.vulture.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Run-time permissions: each check answers whether the permission is held and, when it is not,
 * asks the user for it; the answer comes to the activity's onRequestPermissionsResult with the
 * request code below.
 */
public class AndroidPermissionUtils {

    public static final int REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Passed as requestCode so the callback can tell the two requests apart.
     */
    public static final int REQUEST_CAMERA = 3;

    public static boolean checkPermissionReadExternalStorage(Activity activity) {
        return check(activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_EXTERNAL_STORAGE);
    }

    public static boolean checkPermissionCAMERA(Activity activity) {
        return check(activity, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Shows the dialog asynchronously, so false here means "not yet", not "refused".
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
