/*
 * Exercises the debug log label, which opens a dialog listing five log levels plus send and clear
 * buttons when tapped. The first test checks that a chosen level is stored in preferences and at
 * once governs which Logger calls reach the log file, and that level 0 deletes the file and writes
 * nothing. The second checks that the send button mails the log and the clear button deletes it.
 * log() reads the file Logger writes to and returns null when the file does not exist.
 */
package com.lorbelia.core.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;

import com.lorbelia.App;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.core.utility.reporting.ReportingTest;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.login.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class DebugLogLabelTest {
    /**
     * Clicks the label and returns the dialog it opens, which is the latest alert dialog
     * Robolectric recorded.
     */
    private static AlertDialog open(DebugLogLabel label) {
        label.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String log() throws Exception {
        File file = Logger.getLogFile();
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    @Test
    public void chosenLevelIsKeptAndAppliedAtOnce() throws Exception {
        Activity screen = Screens.launch(null);
        DebugLogLabel label = new DebugLogLabel(screen, Robolectric.buildAttributeSet().build());
        assertEquals("Debug info", label.getText().toString());
        Logger.w("Test", "first warning");
        // String.valueOf turns the null of a missing file into a string, so this check also passes
        // when nothing has been written yet.
        assertFalse(String.valueOf(log()).contains("first warning"));

        AlertDialog dialog = open(label);
        ListView levels = dialog.getListView();
        assertEquals(5, levels.getCount());
        // Position 4 is checked before any choice. Choosing position 3 stores Log.WARN, so
        // warnings are written and debug lines are not.
        assertEquals(4, levels.getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);

        assertEquals(Log.WARN, App.get().getPreferences().getLogLevel());
        Logger.w("Test", "second warning");
        Logger.d("Test", "a debug line");
        assertTrue(log().contains("second warning"));
        assertFalse(log().contains("a debug line"));

        shadowOf(open(label)).clickOnItem(0);
        assertEquals(0, App.get().getPreferences().getLogLevel());
        // Choosing position 0 stores level 0 and leaves no log file behind.
        assertNull(log());
        // Off writes nothing at any level.
        Logger.d("Test", "debug");
        Logger.i("Test", "info");
        Logger.w("Test", "warning");
        Logger.e("Test", "error");
        assertNull(log());
    }

    @Test
    public void logIsSentOrCleared() throws Exception {
        Flows.forgetFileProviderRoots();
        Activity screen = Screens.launch(null);
        DebugLogLabel label = new DebugLogLabel(screen, Robolectric.buildAttributeSet().build());
        Logger.e("Test", "an error to send");

        open(label).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ReportingTest.attachment(ReportingTest.offeredMail(screen)).contains("an error to send"));

        open(label).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        assertNull(log());
        // Once the log is cleared, a freshly opened dialog hides the send button.
        assertFalse(open(label).getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }
}
