/*
 * Turns a crash trace saved by TopExceptionHandler into a user-facing report the next time an
 * activity checks for one. checkCrashReport reads the saved trace, deletes it, puts a device and
 * version header in front, and asks the user in a dialog. If the user confirms, sendWithAttachment
 * opens a share chooser. The chooser carries the report text and, when the file exists, the Logger
 * file through a content URI.
 */
package com.lorbelia.core.utility.reporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.lorbelia.core.utility.OS;
import com.lorbelia.core.utility.logging.Logger;

import com.google.common.base.Charsets;

import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Reporting {
    /**
     * Returns the builder rather than a string so callers can append the report body. The OS line
     * joins the SDK number and codename with no separator, giving for example "33REL".
     */
    public static StringBuilder buildReportHeader(Context context) {
        String deviceName = OS.getDeviceName();
        // This value stays when the package lookup throws or returns null.
        String appVersion = "<unknown>";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (pinfo != null)
                appVersion = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new StringBuilder()
                .append("Device: ").append(deviceName).append("\n")
                .append("OS version: ").append(Build.VERSION.SDK_INT).append(Build.VERSION.CODENAME).append("\n")
                .append("Version: ").append(appVersion).append("\n")
                .append("Report:\n");
    }

    /**
     * The finally block deletes the trace file whether or not reading succeeded, so each saved
     * crash is offered only once. When no file was saved, openFileInput throws and the method
     * returns without a dialog.
     */
    public static void checkCrashReport(final Activity app) {
        String report;

        try {
            try (InputStreamReader inf = new InputStreamReader(app.openFileInput(TopExceptionHandler.STACK_TRACE_FILE), Charsets.UTF_8)) {
                report = CharStreams.toString(inf);
            }

        } catch (IOException fnf) {
            return;

        } finally {
            app.deleteFile(TopExceptionHandler.STACK_TRACE_FILE);
        }

        sendCrashReport(app, buildReportHeader(app).append(report).toString());
    }

    private static void sendCrashReport(final Activity owner, final String report) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);

        builder.setTitle("Crash report");
        builder.setMessage("Send report?");

        // The log file is attached only on confirmation; cancel just dismisses the dialog.
        builder.setPositiveButton(owner.getString(android.R.string.yes), (dialog, which) ->
            sendWithAttachment(owner, report, Logger.getLogFile()));

        builder.setNegativeButton(owner.getString(android.R.string.cancel), null);
        builder.show();
    }

    /**
     * The attachment goes out through a FileProvider URI whose authority is the package name plus
     * ".reporting.provider", so a provider must be registered under that authority. The read-URI
     * flag lets the chosen app open the stream. A null or absent file sends the text alone.
     */
    public static void sendWithAttachment(Activity owner, String report, File attachment) {
        ShareCompat.IntentBuilder intent = ShareCompat.IntentBuilder.from(owner);

        if (attachment != null && attachment.exists()) {
            String productName = owner.getPackageName();
            String authority = productName + ".reporting.provider";

            intent.setStream(FileProvider.getUriForFile(owner, authority, attachment));
        }

        owner.startActivity(
                intent
                .setType("text/html")
                .setText(report)
                .setSubject("Armada error report")
                .setEmailTo(new String[] { "dev@reports.example" })
                .setChooserTitle("Send Armada error report")
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        );
    }
}
