/*
 * Static Android helpers for file names, battery level, network state, device info and
 * running-service checks, with no state kept between calls. makeUnique builds on the File-based
 * name helpers. hasActiveInternetConnection first asks isDeviceOnline and only then makes an HTTP
 * request. Methods that need a system service look it up from the Context passed in on each call.
 */
package com.lorbelia.core.utility;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lorbelia.core.utility.logging.Logger;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import com.google.common.io.Files;

public abstract class OS {
    public static String getFileExtension(File file) {
        // Guava reads the extension from the name alone, so dots in parent directories are
        // ignored.
        return Files.getFileExtension(file.getName());
    }

    public static String getFileNameNoExtension(File file) {
        return getFileNameNoExtension(file.getName());
    }

    public static String getFileExtension(String path) {
        Preconditions.checkNotNull(path);
        // The last dot anywhere in the string marks the extension: "notes.tar.gz" gives "gz", and
        // a string without a dot gives an empty string.
        final int length = path.lastIndexOf('.');
        return length == -1 ? "" : path.substring(length + 1);
    }

    public static String getFileNameNoExtension(String path) {
        Preconditions.checkNotNull(path);
        return Files.getNameWithoutExtension(path);
    }

    public static boolean ensureDir(File dir) {
        // True when the path already exists, or when mkdirs creates it along with any missing
        // parents.
        return dir.exists() || dir.mkdirs();
    }

    public static Float getBatteryLevel(Context context) {
        // Registering a null receiver just returns the last sticky battery broadcast, or null when
        // there is none.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return null;
        }

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = BatteryManager.BATTERY_STATUS_CHARGING == status ||
                BatteryManager.BATTERY_STATUS_FULL == status;
        if (isCharging) {
            // -1 signals charging or full
            return -1.0f;
        }

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A zero scale gives null; otherwise level 45 on scale 50 gives 90.0 percent.
        return scale == 0 ? null : level * 100.0f / scale;
    }

    public static String getConnectionType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives null rather than a type name.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return null;
        }
        return networkInfo.getTypeName();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive, so the manufacturer is dropped only when the model string
        // begins with it exactly.
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getNetworkName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public static boolean hasActiveInternetConnection(Context context, String internetCheckURL) {
        if (!isDeviceOnline(context)) {
            return false;
        }

        try {
            if (null == internetCheckURL) {
                internetCheckURL = "https://connectivity-check.example/";
            }
            HttpURLConnection urlc = (HttpURLConnection) new URL(internetCheckURL).openConnection();
            urlc.setRequestProperty("Connection", "close");
            // The connect step times out after 1.5 seconds, and only a 200 response counts as
            // reachable; any other code gives false.
            urlc.setConnectTimeout(1500);
            urlc.connect();
            try {
                return (HttpURLConnection.HTTP_OK == urlc.getResponseCode());
            } finally {
                // Releases the socket and the response stream of this check.
                urlc.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure, including a timeout or a malformed URL, is logged and reported as
            // no connection.
            Logger.w("hasActiveInternetConnection", "Internet check failed: " + e.getMessage());
        }
        return false;
    }

    public static boolean hasSMS(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isAnyNull(Object... objects) {
        for (Object object : objects) {
            // Stops at the first null; calling with no arguments gives false.
            if (object == null) return true;
        }
        return false;
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isRunning(Context context, Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will list.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }

        String packageName = context.getPackageName();
        String className = serviceClass.getName();
        for (int i = 0; i < services.size(); ++i) {
            if (packageName.equals(services.get(i).service.getPackageName()) &&
                    className.equals(services.get(i).service.getClassName())) {
                // A matching service counts only when its started flag is set, so one that is
                // merely bound is reported as not running.
                if (services.get(i).started) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWiFi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Only a connected network of type TYPE_WIFI returns true; mobile data or no network
        // returns false.
        return networkInfo != null && networkInfo.isConnected() &&
                ConnectivityManager.TYPE_WIFI == networkInfo.getType();
    }

    public static File makeUnique(File setFile) {
        if (!setFile.exists()) {
            return setFile;
        }
        final String parentDir = setFile.getParent();
        final String extension = "." + getFileExtension(setFile);
        final String name = getFileNameNoExtension(setFile) + "_";
        // Counts up from 1 until a free name turns up, so an existing "log.txt" becomes
        // "log_1.txt", or "log_2.txt" if that is taken too.
        for (int x = 1; ; ++x) {
            File file = new File(parentDir, name + x + extension);
            if (!file.exists()) {
                return file;
            }
        }
    }

    public static String removeInvalidPathSymbols(String name, String replacement) {
        // Inside the bracket class each "|" is literal, so pipes are replaced along with \ / : ? *
        // < > and +; "a:b*c" with "_" gives "a_b_c".
        return name.replaceAll("[\\\\|\\/|\\:|\\?|\\*|<|>|\\+]", replacement);
    }

    public static File setExtension(File file, String extension) {
        String absolutePath = file.getAbsolutePath();
        // Only a dot in the file name counts. "dir/b.txt" with "csv" gives "dir/b.csv", and a name
        // with no dot, such as "a.b/c", gets ".csv" appended.
        int index = absolutePath.lastIndexOf('.');
        if (index < absolutePath.lastIndexOf(File.separatorChar)) {
            return new File(absolutePath + "." + extension);
        }
        absolutePath = absolutePath.substring(0, index + 1) + extension;
        return new File(absolutePath);
    }
}
