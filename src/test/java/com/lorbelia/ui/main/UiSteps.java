package com.lorbelia.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.*;

import com.lorbelia.R;
import com.lorbelia.testing.Screens;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Steps of the tests of the main screen, settings and push: waiting for background work, finding
 * and tapping what the user sees.
 */
public final class UiSteps {
    /**
     * Lets the main looper and the clock run (network answers, posted and delayed work) until the
     * condition holds; fails after about ten seconds.
     */
    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /**
     * Lets about {@code seconds} of the clock pass (the main looper and background work run).
     */
    public static void pass(int seconds) {
        int[] steps = {0};
        until(seconds + " s", () -> ++steps[0] >= seconds * 10);
    }

    /**
     * The shown view whose text is exactly this, or null.
     */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Taps the text (the clickable view that holds it) and lets the main looper run.
     */
    public static void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("No \"" + text + "\" on " + activity.getClass().getSimpleName());
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page shown in the main screen's fragment container.
     */
    public static Fragment page(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Slides the drawer in, frame by frame, as a swipe or the menu button does. */
    public static DrawerLayout openDrawer(Activity main) {
        DrawerLayout drawer = Screens.find(main.getWindow().getDecorView(), DrawerLayout.class);
        drawer.openDrawer(Gravity.START);
        until("drawer open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) && drawer.isDrawerVisible(Gravity.START);
        });
        return drawer;
    }
}
