package com.lorbelia.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.testing.Screens;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Waits and inputs for the login and profile tests, whose work runs on background threads.
 */
public final class Flows {
    /**
     * Idles the main looper until the condition holds, moving the clock on a little each time (so
     * delayed messages of background loopers, such as Picasso's batches, come due); fails after
     * some ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (tries == 500)
                throw new AssertionError("Timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the activity to start another one and returns its intent.
     */
    public static Intent waitForStart(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for a toast with the given text.
     */
    public static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /**
     * The fragment shown in the activity's fragment_container.
     */
    public static Fragment page(Activity activity) {
        Screens.idle();
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Types into a field of the shown page.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) page(activity).requireView().findViewById(id)).setText(text);
    }

    /**
     * Clicks a view of the shown page.
     */
    public static void click(Activity activity, int id) {
        page(activity).requireView().findViewById(id).performClick();
        Screens.idle();
    }

    /**
     * Sets up a PIN in PinActivity as its user does, for the session signed in now; returns the
     * finished activity.
     */
    public static PinActivity setUpPin(String pin) {
        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        activity.findViewById(R.id.btn_setup_pin).performClick();
        ((TextView) activity.findViewById(R.id.ed_set_pin)).setText(pin);
        ((TextView) activity.findViewById(R.id.ed_repeat_pin)).setText(pin);
        waitUntil(activity::isFinishing);
        return activity;
    }

    /**
     * FileProvider keeps the roots it has read in a static cache, which outlives the data folder
     * of an earlier test in this JVM (a process of the app has one folder); this forgets them.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
