/*
 * Checks that a photo upload made after the server has expired the user's tokens brings up a login
 * dialog. A wrong password leaves the screen open with a connection-error toast, and the right
 * password repeats the upload, which then finishes with an image id. The test reuses the
 * PhotoUploadActivityTest helpers, which must run in order: open, then pickFromGallery, then
 * returnedImageId.
 */
package com.lorbelia.ui.core;

import static com.lorbelia.ui.login.Flows.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.imageupload.PhotoUploadActivity;
import com.lorbelia.ui.imageupload.PhotoUploadActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(AppTestRunner.class)
public class AsyncShieldFragmentTest {
    /**
     * Waits for the re-login dialog, answers it with the password and returns it.
     */
    private static Dialog answerLoginDialog(Dialog previous, String password) {
        // The dialog must differ from previous, because getLatestDialog keeps returning the dialog
        // already answered until a new one is shown. Without this check the second answer would go
        // into the old dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void expiredSessionAsksForThePasswordAndRepeatsTheCall() throws Exception {
        PhotoUploadActivity screen = PhotoUploadActivityTest.open(64);
        String login = App.get().getLogin();
        PhotoUploadActivityTest.pickFromGallery(screen,
                PhotoUploadActivityTest.picture(new File(screen.getCacheDir(), "p.png"), 80, 80));
        // Tokens expire only after the picture is picked, so the upload call is the first request
        // to meet the expired session.
        TestServer.get().expireTokens(login);

        screen.findViewById(R.id.fab).performClick();
        // Passing null lets any showing dialog count as the first one.
        Dialog first = answerLoginDialog(null, "wrong");
        assertEquals(screen.getString(R.string.msg_login_required),
                ((TextView) first.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // A wrong password ends the shielded call with this toast and does not close the screen,
        // as the next assertion checks.
        waitUntil(() -> ShadowToast.showedToast(screen.getString(R.string.msg_connection_error)));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.fab).performClick();
        // Passing first skips the dialog already answered and waits for the one raised by the
        // second click.
        answerLoginDialog(first, "secret");

        assertNotNull(PhotoUploadActivityTest.returnedImageId(screen));
        assertTrue(App.get().getAPIFactory().isLoggedIn());
        // Logging in again must restore the same account, not just some session.
        assertEquals(login, App.get().getAccount().getLogin());
    }
}
