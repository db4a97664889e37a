/*
 * Checks and requests Android runtime permissions, with fixed sets for foreground and background
 * location. The ask methods go through requestPermissions, which asks only for the permissions
 * still missing. The can methods go through checkPermission, which needs every listed permission
 * granted.
 */
package com.lorbelia.core.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    /**
     * Both coarse and fine location must be granted for canGPS to return true.
     */
    public static final String[] sGeoPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static final String[] sGeoBackgroundPermissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    public static void askBackgroundGPS(final Activity activity, final int requestCode) {
        requestPermissions(activity, sGeoBackgroundPermissions, requestCode);
    }

    public static void askGPS(final Activity activity, final int requestCode) {
        requestPermissions(activity, sGeoPermissions, requestCode);
    }

    public static boolean canGPS(Context context) {
        return checkPermission(context, sGeoPermissions);
    }

    public static boolean canGPSBackground(Context context) {
        // Before Android 10, background location has no separate permission, so it is treated as
        // granted there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || checkPermission(context, sGeoBackgroundPermissions);
    }

    public static boolean checkPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission not granted; an empty list gives true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(final Activity activity, final String permission, final int requestCode) {
        if (!checkPermission(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        final List<String> requests = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requests.add(permission);
            }
        }
        // When every permission is already granted no request is made, so no result callback
        // arrives for this request code.
        if (!requests.isEmpty()) {
            ActivityCompat.requestPermissions(activity, requests.toArray(new String[0]), requestCode);
        }
    }
}
