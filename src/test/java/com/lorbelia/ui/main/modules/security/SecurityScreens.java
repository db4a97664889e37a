package com.lorbelia.ui.main.modules.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.R;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.MainActivity;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waits for the app's background work, finds the page the main screen shows and reads dialogs.
 */
public final class SecurityScreens {
    /**
     * Idles the main looper until the condition holds; fails after 20 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        Screens.waitFor(what, 20, condition);
    }

    /**
     * Starts the app as Screens.launch does and returns the main screen it leads to. The main
     * screen's window is shown before it resumes, as on a device, so that answers to calls made in
     * onResume find their page visible (Screens.follow runs the looper between the two).
     */
    public static FragmentActivity launchMain(Intent intent) {
        Intent launch = intent != null ? intent : new Intent();
        launch.setClassName("com.lorbelia", LauncherActivity.class.getName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next)
                .create().start().postCreate(null).visible().resume().get();
        Screens.idle();
        return main;
    }

    /**
     * The page in the main screen's container.
     */
    public static Fragment page(FragmentActivity activity) {
        Screens.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Opens a page of the main screen's drawer by tapping its entry.
     */
    public static void openDrawerPage(FragmentActivity activity, int nameId) {
        String name = activity.getString(nameId);
        RecyclerView items = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (texts(item).contains(name)) {
                item.performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("No drawer entry " + name);
    }

    /**
     * The shown dialog still open, or null.
     */
    public static Dialog dialog() {
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps a button (DialogInterface.BUTTON_...) of the shown dialog.
     */
    public static void clickDialogButton(int which) {
        Dialog shown = dialog();
        if (shown instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) shown).getButton(which).performClick();
        else
            ((android.app.AlertDialog) shown).getButton(which).performClick();
        Screens.idle();
    }

    /**
     * The texts shown in a view and its children.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
