/*
 * Shows a "Debug info" label that, with a true verbose attribute, adds the stored log level and
 * the log file size, and opens a dialog on tap for changing the level, sending the log or deleting
 * it. sEntries and sEntryValues are parallel arrays, so an index in one picks the matching item in
 * the other. Picking a level or clearing the log calls update() to rebuild the text.
 */
package com.lorbelia.core.ui.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorbelia.core.CoreApp;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.core.utility.reporting.Reporting;

import java.io.File;

import com.google.common.primitives.Ints;

public class DebugLogLabel extends AppCompatTextView {
    private static final String sPrefix = "Debug info";
    private static final CharSequence[] sEntries = {
            "off",
            "DEBUG",
            "INFO",
            "WARN",
            "ERROR"
    };

    private static final int[] sEntryValues = {
            0,
            Log.DEBUG,
            Log.INFO,
            Log.WARN,
            Log.ERROR,
    };

    private boolean mVerbose;
    private Preferences mPreferences;

    public DebugLogLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the view stops here, keeping default fields and no click listener.
        if (isInEditMode()) {
            return;
        }

        mVerbose = attrs.getAttributeBooleanValue(null, "verbose", mVerbose);
        mPreferences = CoreApp.getCore().getPreferences();
        update();
        setOnClickListener(v -> showDialog());
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks through the wrapped base contexts until an Activity appears, and returns null if
        // none does.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private CharSequence getEntry() {
        int idx = getLogLevelIdx(mPreferences.getLogLevel());
        // Ints.indexOf gives -1 for a stored level missing from sEntryValues, so such a level is
        // shown as "off".
        return idx < 0 || idx >= sEntries.length ? sEntries[0] : sEntries[idx];
    }

    private File getLogFile() {
        return Logger.getLogFile();
    }

    private int getLogLevelIdx(int level) {
        return Ints.indexOf(sEntryValues, level);
    }

    private String getSummary() {
        if (!mVerbose) {
            return "";
        }
        CharSequence entry = getEntry();
        File file = getLogFile();
        // The size is whole kilobytes: a 3500-byte file shows ": INFO. 3kb", and anything under
        // 1024 bytes shows 0kb.
        return file.exists() ? ": " + entry + ". " + file.length() / 1024 + "kb" : ": " + entry + ". No log found";
    }

    private void showDialog() {
        int level = getLogLevelIdx(mPreferences.getLogLevel());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setSingleChoiceItems(sEntries, level,
                (dialog, which) -> {
                    if (which >= 0 && which < sEntryValues.length) {
                        int logLevel = sEntryValues[which];
                        mPreferences.setLogLevel(logLevel);
                        // Stores the new level first, then enables the logger with it and
                        // refreshes the label.
                        Logger.enable(getContext().getApplicationContext(), logLevel);
                        update();
                    }
                    dialog.dismiss();
                });

        File file = getLogFile();
        // Send and Clear are offered only if the log file exists when the dialog opens; both
        // actions later use the file object captured here.
        if (file.exists()) {
            Activity activity = getActivity();
            builder.setPositiveButton("Send", (dialog, which) -> {
                Reporting.sendWithAttachment(activity, Reporting.buildReportHeader(getContext()).toString(), file);
            });
            builder.setNeutralButton("Clear", (dialog, which) -> {
                file.delete();
                // Refreshing after the deletion lets a verbose label switch to "No log found".
                update();
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void update() {
        setText(sPrefix + getSummary());
    }
}
