/*
 * Checks runtime permissions and lists the calendar and contact permissions to request.
 */
package com.elvilor.effaclar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    public static final int CAMERA_PERMISSION = 101;

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0, or with a null context or permission array, the check reports true
        // without asking; an empty array also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Returns false at the first permission not granted.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public static String[] getCalendarPermissions() {
        return new String[]{
                android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR};
    }

    public static String[] getContactPermissions() {
        return new String[]{
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS};
    }
}
