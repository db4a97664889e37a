package com.lorbelia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelia.ui.login.LauncherActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens the way the system would: starts an activity, follows the activity it
 * starts in turn, and reads what a user sees.
 */
public final class Screens {
    /**
     * Starts LauncherActivity with the given intent (or a plain launch) and returns the screen it
     * leads to.
     */
    public static Activity launch(Intent intent) {
        Intent launch = intent != null ? intent : new Intent();
        launch.setClassName("com.lorbelia", LauncherActivity.class.getName());
        return follow(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get());
    }

    /**
     * The activity that from started last, created and resumed.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of that type in the tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper, letting background calls answer meanwhile, until the condition holds;
     * fails after the given number of seconds.
     */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        waitFor(what, seconds, Screens::idle, condition);
    }

    /** As waitFor, running the given step instead of idling the main looper. */
    public static void waitFor(String what, int seconds, Runnable step, BooleanSupplier condition) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        for (step.run(); !condition.getAsBoolean(); step.run()) {
            if (System.nanoTime() > end)
                throw new AssertionError("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static CharSequence title(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            return ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        return activity.getTitle();
    }

    /**
     * The texts of the shown text views, in layout order.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
            else if (((TextView) view).getHint() != null)
                texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }
}
