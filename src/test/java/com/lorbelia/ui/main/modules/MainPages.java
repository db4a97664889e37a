package com.lorbelia.ui.main.modules;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.R;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The main screen's pages as a user reaches them: a signed-in account, the app started, a page
 * chosen in the drawer. Tests using it run on a screen tall enough to show every drawer item
 * (qualifier "h1200dp").
 */
public final class MainPages {
    /** A new account signed in through the app (see Sessions); the system has made Picasso's provider. */
    public static String signIn(String name) {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorbelia.com.squareup.picasso");
        String login = Sessions.newAccount(name);
        Sessions.signIn(login);
        return login;
    }

    /** Starts the app and taps the drawer item with this text; returns the main screen. */
    public static FragmentActivity open(String drawerItem) {
        FragmentActivity screen = (FragmentActivity) Screens.launch(null);
        RecyclerView drawer = screen.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (drawerItem.equals(text(drawer.getChildAt(i)))) {
                drawer.getChildAt(i).performClick();
                waitFor(() -> page(screen) != null && page(screen).getView() != null);
                return screen;
            }
        throw new AssertionError("No drawer item " + drawerItem);
    }

    /** The page shown in the main screen's container. */
    public static Fragment page(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper and lets network calls finish until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        Screens.waitFor("the condition", 10, condition);
    }

    /** Waits until the latest toast holds this text. */
    public static void waitForToast(String text) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    /**
     * Gives calls that may still be under way a moment (0.3 s) to land, before a test checks that
     * something did not happen.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The first text of a view and its children, or null. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null)
                    return text;
            }
        return null;
    }
}
