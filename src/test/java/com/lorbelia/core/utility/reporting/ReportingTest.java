/*
 * Tests crash reporting and supplies helpers that other tests reuse to inspect the mail the app
 * offers. A TopExceptionHandler records an uncaught exception and hands it on to whatever handler
 * was the default when it was built. The next launch of the login screen then shows a dialog
 * offering to mail the report, with the log attached through a content provider, and a later
 * launch offers nothing new.
 */
package com.lorbelia.core.utility.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.lorbelia.App;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.login.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ReportingTest {
    /**
     * The mail a chooser started by the activity offers; checks its address and returns it.
     */
    public static Intent offeredMail(Activity activity) {
        Screens.idle();
        // Reads and consumes the next activity the activity started. The mail itself is the intent
        // that the chooser wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("dev@reports.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail;
    }

    /**
     * The text of the file attached to the mail: the app's log, shared by the reporting provider.
     */
    public static String attachment(Intent mail) throws Exception {
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lorbelia.reporting.provider/logs/application.log", uri.toString());
        // Once the Uri is checked to point at the provider's log path, the file is read directly
        // from Logger's path rather than through the Uri.
        return new String(Files.readAllBytes(Logger.getLogFile().toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void crashIsOfferedAsAMailAtTheNextLoginScreenOnce() throws Exception {
        Flows.forgetFileProviderRoots();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is the default only while TopExceptionHandler is built, so the
        // handler takes it as the one to pass crashes on to. The original default is restored
        // right after.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        TopExceptionHandler handler = new TopExceptionHandler(App.get());
        Thread.setDefaultUncaughtExceptionHandler(installed);
        IllegalStateException crash = new IllegalStateException("Boom at the alert page");

        handler.uncaughtException(Thread.currentThread(), crash);
        // The crash is handed on as the very same instance.
        assertSame(crash, passedOn.get(0));

        Activity screen = Screens.launch(null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent mail = offeredMail(screen);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Report:\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Boom at the alert page"));
        assertTrue(attachment(mail).contains("Boom at the alert page"));

        Screens.launch(null);
        // The second launch shows no new dialog, so the latest dialog is still the first offer.
        assertSame(offer, ShadowDialog.getLatestDialog());
    }
}
