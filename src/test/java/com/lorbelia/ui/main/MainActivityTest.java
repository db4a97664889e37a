package com.lorbelia.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1400dp")
public class MainActivityTest {
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void click(Activity a, int stringId) {
        View v = findText(a.getWindow().getDecorView(), a.getString(stringId));
        assertNotNull(a.getString(stringId), v);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.idle();
    }

    @Test
    public void header() throws Exception {
        String login = Sessions.newAccount("Nora");
        Sessions.signIn(login);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.BLUE);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        com.lorbelia.api.APIFactory f = com.lorbelia.App.get().getAPIFactory();
        String id = f.create(com.lorbelia.api.file.FileAPI.class, com.lorbelia.api.file.Constants.getFileAPI())
                .upload(okhttp3.MultipartBody.Part.createFormData("file", "a.png", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), out.toByteArray())))
                .execute().body().fileName;
        com.lorbelia.api.user.model.Account acc = new com.lorbelia.api.user.model.Account();
        acc.setAvatarId(id);
        System.out.println("UPDATE " + f.create(com.lorbelia.api.user.UserAPI.class, com.lorbelia.api.user.Constants.getAPI()).update(acc).execute().code());
        Sessions.signIn(login);
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        com.squareup.picasso.Picasso.get().setLoggingEnabled(true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity screen = Screens.launch(null);
        for (int i = 0; i < 40; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20); }
        View img = screen.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current);
        System.out.println("IMG " + img + " " + ((android.widget.ImageView) img).getDrawable());
        System.out.println("NAME " + findText(screen.getWindow().getDecorView(), "Nora Tester") + " LOGIN " + findText(screen.getWindow().getDecorView(), login));
        img.performClick();
        System.out.println("STARTED " + shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void explore() {
        Sessions.signIn(Sessions.newAccount("Mila"));
        Activity screen = Screens.launch(null);
        System.out.println("TEXTS " + Screens.visibleTexts(screen));
        int[] pages = {R.string.page_dashboard, R.string.page_notifications, R.string.page_alert, R.string.page_my_alert_objects,
                R.string.page_my_alerts, R.string.page_kids, R.string.page_groups, R.string.page_news, R.string.page_friends, R.string.page_security};
        for (int p : pages) {
            click(screen, p);
            Fragment page = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            System.out.println("PAGE " + screen.getString(p) + " -> " + page.getClass().getSimpleName() + " title=" + Screens.title(screen));
        }
        click(screen, R.string.action_settings);
        System.out.println("STARTED " + shadowOf(screen).getNextStartedActivity());
    }
}
