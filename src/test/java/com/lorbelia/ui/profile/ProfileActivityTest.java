/*
 * Robolectric tests for the profile screen: showing the account's names, phone and avatar, editing
 * names and avatar, and changing the password. The helpers upload a blank PNG of a chosen size and
 * read the account back from the server. They also try a sign-in with given credentials and read
 * the shown avatar's bitmap width. The width serves as a marker: each test uploads a picture of a
 * distinct width, so a matching width shows that exact picture was loaded.
 */
package com.lorbelia.ui.profile;

import static com.lorbelia.ui.login.Flows.click;
import static com.lorbelia.ui.login.Flows.page;
import static com.lorbelia.ui.login.Flows.type;
import static com.lorbelia.ui.login.Flows.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.file.FileAPI;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.SignInData;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.imageupload.PhotoUploadActivity;
import com.lorbelia.ui.profile.fragments.FragmentChangePassword;
import com.lorbelia.ui.profile.fragments.FragmentProfile;
import com.lorbelia.ui.profile.fragments.FragmentProfileEdit;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(AppTestRunner.class)
public class ProfileActivityTest {
    /**
     * Runs before each test, since the avatar is loaded with Picasso and, without the provider,
     * Picasso would have no context.
     */
    @Before
    public void startPicasso() {
        // The system would create the manifest's provider, which hands Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorbelia.com.squareup.picasso");
    }

    /**
     * A width x height picture stored on the server by the signed-in user; returns its id.
     */
    public static String uploadPicture(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap of the given size, written as PNG at quality 100; only its size
        // matters to the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The part is sent as form field file with the name p.png and type image/png.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "p.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        // The body's fileName is returned as the picture id, which is stored as the avatar id or
        // handed back as an imageId result.
        return App.get().getAPIFactory().create(FileAPI.class, com.lorbelia.api.file.Constants.getFileAPI())
                .upload(part).execute().body().fileName;
    }

    private static Account serverAccount() throws IOException {
        return App.get().getAPIFactory().create(UserAPI.class, Constants.getAPI()).getAccount().execute().body();
    }

    private static int signInCode(String login, String password) throws IOException {
        // Credentials for the full service scopes with a fixed device id.
        SignInData sid = new SignInData();
        sid.Login = login;
        sid.Password = password;
        sid.Scopes = Scopes.fromClass(APIFactory.sServices).toString();
        sid.DeviceId = "device-1";
        // Uses a new APIFactory and not the app's, and returns just the HTTP status code, so a
        // refused login shows up as a code and not as a thrown error.
        return new APIFactory().create(TokensAPI.class, com.lorbelia.api.token.Constants.getTokenAPI())
                .signIn(sid).execute().code();
    }

    private static int avatarWidth(Activity screen) {
        Drawable d = ((ImageView) page(screen).requireView().findViewById(R.id.img_avatar)).getDrawable();
        // Returns -1 while the avatar is not a BitmapDrawable, so the waits below keep polling
        // until the loaded picture shows.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void profileShowsNamesPhoneAndAvatar() throws Exception {
        String login = TestServer.newLogin("olga");
        // The account is made with a set phone and names so the labels can be checked against
        // them.
        TestServer.get().addAccount(login, "secret", "+79001112233", "Olga", "Ivanova", true);
        Sessions.signIn(login);
        Account avatar = new Account();
        // The avatar id is set on the server before the screen is built, so the screen must load
        // the 40 px wide picture from its first display.
        avatar.setAvatarId(uploadPicture(40, 30));
        App.get().getAPIFactory().create(UserAPI.class, Constants.getAPI()).update(avatar).execute();
        Sessions.signIn(login);

        Activity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        assertTrue(page(screen) instanceof FragmentProfile);
        assertEquals("Olga Ivanova", ((TextView) screen.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals("+79001112233", ((TextView) screen.findViewById(R.id.lbl_phone)).getText().toString());
        waitUntil(() -> avatarWidth(screen) == 40);
    }

    @Test
    public void editedNamesAndAvatarAreSaved() throws Exception {
        String login = Sessions.newAccount("Petr");
        Sessions.signIn(login);
        String picture = uploadPicture(24, 16);
        Activity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        assertTrue(page(screen) instanceof FragmentProfileEdit);
        assertEquals("Petr", ((TextView) page(screen).requireView().findViewById(R.id.ed_first_name)).getText().toString());

        // A blank first name is typed and saved; the page stays on the edit form.
        type(screen, R.id.ed_first_name, "");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(page(screen) instanceof FragmentProfileEdit);

        type(screen, R.id.ed_first_name, "Pyotr");
        type(screen, R.id.ed_last_name, "Volkov");
        click(screen, R.id.img_avatar);
        // Tapping the avatar starts PhotoUploadActivity for a result and asks for 256 as the
        // picture size.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PhotoUploadActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(256, pick.getIntExtra(PhotoUploadActivity.sDIMENSIONS, 0));
        // The picker's answer is faked with the uploaded picture's id; the 24 px width confirms
        // the form shows it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageId", picture));
        waitUntil(() -> avatarWidth(screen) == 24);
        shadowOf(screen).clickMenuItem(R.id.action_save);

        waitUntil(() -> page(screen) instanceof FragmentProfile);
        assertEquals("Pyotr Volkov", ((TextView) screen.findViewById(R.id.lbl_name)).getText().toString());
        // The account is read back from the server, so the saved names and avatar id are checked
        // at their source.
        Account saved = serverAccount();
        assertEquals("Pyotr", saved.getFirstName());
        assertEquals("Volkov", saved.getLastName());
        assertEquals(picture, saved.getAvatarId());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        String login = Sessions.newAccount("Roman");
        Sessions.signIn(login);
        ActivityController<ProfileActivity> shown = Robolectric.buildActivity(ProfileActivity.class).setup();
        click(shown.get(), R.id.btn_change_password);
        // A rotation keeps the form.
        Activity screen = shown.recreate().get();
        assertTrue(page(screen) instanceof FragmentChangePassword);
        // The toast count is taken now, so the mismatch check can prove no toast was shown.
        int toasts = ShadowToast.shownToastCount();

        type(screen, R.id.password, "newpass1");
        type(screen, R.id.password_confirm, "newpass2");
        click(screen, R.id.btn_change);
        // The mismatch is reported as an error on the confirm field.
        assertEquals(screen.getString(R.string.error_mismatch_password),
                ((TextView) page(screen).requireView().findViewById(R.id.password_confirm)).getError().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());

        type(screen, R.id.password_confirm, "newpass1");
        click(screen, R.id.btn_change);

        waitUntil(() -> ShadowToast.showedToast(screen.getString(R.string.msg_password_changed)));
        assertTrue(page(screen) instanceof FragmentProfile);
        // The new password signs in with 200 and the old one is refused with 400.
        assertEquals(200, signInCode(login, "newpass1"));
        assertEquals(400, signInCode(login, "secret"));
    }
}
