/*
 * Drives the thermostat dashboard against the test server. The object chosen in the spinner
 * supplies the readings and the dial value. The up button and dial turns send a new target, which
 * the test reads back from the server, and the chosen object survives a new launch. A second case
 * covers an object with no readings, which gets a promo page instead of the controls, and
 * out-of-range sensor values shown as no data. Readings and sends run in the background, so every
 * check polls with waitFor.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import static com.lorbelia.ui.main.modules.security.SecurityScreens.launchMain;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.openDrawerPage;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.page;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.security.Constants;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.security.model.SecurityPreferences;
import com.lorbelia.ui.main.views.RotaryThumb;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class DashboardFragmentTest {
    /**
     * Shared test server; accounts, objects and readings are seeded through it before sign-in.
     */
    private final ReplacementServer mServer = TestServer.get();

    @Test
    public void setsTheTargetOfTheChosenObject() throws IOException {
        String login = Sessions.newAccount("Lev");
        int home = mServer.addSecurityObject(login, "Home", "Birch 1");
        int cabin = mServer.addSecurityObject(login, "Cabin", "Birch 2");
        // As the assertions read these values, Home shows -3.0 °C on its main sensor, 21.5 °C on
        // the second and a target of 20, while Cabin shows 4.5 °C with a target of 16.
        mServer.setTemperatures(home, 21.5f, -3f, 20);
        mServer.setTemperatures(cabin, 12f, 4.5f, 16);
        Sessions.signIn(login);

        FragmentActivity screen = launchMain(null);
        openDrawerPage(screen, R.string.page_dashboard);
        assertTrue(page(screen) instanceof DashboardFragment);
        TextView reading = screen.findViewById(R.id.lblCurrentTemp);
        waitFor("the first object's reading", () -> "-3.0 °C".contentEquals(reading.getText()));
        assertEquals("Second sensor: 21.5 °C", ((TextView) screen.findViewById(R.id.lbl_second_temp_sensor)).getText().toString());

        Spinner objects = screen.findViewById(R.id.cb_objects);
        // Position 1 is Cabin, the second object added.
        objects.setSelection(1);
        waitFor("the second object's reading", () -> "4.5 °C".contentEquals(reading.getText()));
        RotaryThumb dial = screen.findViewById(R.id.rotary_thumb);
        assertEquals(16, dial.getValue(), 0.01);

        // Each tap raises the target by one, so two taps take Cabin from 16 to 18.
        screen.findViewById(R.id.btn_temp_up).performClick();
        screen.findViewById(R.id.btn_temp_up).performClick();
        // Moves the main looper's clock on by a second so work posted with a delay runs before the
        // server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the sent target", () -> target(cabin) == 18);

        // Turning the dial clockwise by a quarter raises the target by a third of the range.
        float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f, r = Math.min(x, y) * 0.8f;
        // A reading still on its way may have moved the dial since; the turn adds to what it shows.
        float start = dial.getValue();
        // The touch starts at the top of a circle drawn at 0.8 of the dial's half-size, passes the
        // 45° point and ends at the right side, which is a quarter turn clockwise.
        touch(dial, MotionEvent.ACTION_DOWN, x, y - r);
        touch(dial, MotionEvent.ACTION_MOVE, x + r * 0.7071f, y - r * 0.7071f);
        touch(dial, MotionEvent.ACTION_MOVE, x + r, y);
        touch(dial, MotionEvent.ACTION_UP, x + r, y);
        // The dial should end about 80 / 3 ≈ 26.7 above its value before the turn, within 0.5.
        assertEquals(start + 80 / 3f, dial.getValue(), 0.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The server should hold the dial's value rounded to a whole degree, while Home's target
        // stays 20.
        waitFor("the turned target", () -> target(cabin) == Math.round(dial.getValue()));
        assertEquals(20, target(home));

        // The choice is remembered for the next visit.
        FragmentActivity again = launchMain(null);
        openDrawerPage(again, R.string.page_dashboard);
        TextView reading2 = again.findViewById(R.id.lblCurrentTemp);
        // A fresh launch shows Cabin's reading again, with position 1 still selected.
        waitFor("the remembered object", () -> "4.5 °C".contentEquals(reading2.getText()));
        assertEquals(1, ((Spinner) again.findViewById(R.id.cb_objects)).getSelectedItemPosition());
    }

    @Test
    public void showsOnlyTheReadingsItCan() {
        String login = Sessions.newAccount("Yana");
        int flat = mServer.addSecurityObject(login, "Flat", "Elm 3");
        int attic = mServer.addSecurityObject(login, "Attic", "Elm 5");
        // Attic's readings of 999 and -300 are out of range for the page, and Flat has no
        // temperatures set at all.
        mServer.setTemperatures(attic, 999f, -300f, 10);
        Sessions.signIn(login);

        // Without a thermostat the promo page stands in for the controls.
        FragmentActivity screen = launchMain(null);
        openDrawerPage(screen, R.string.page_dashboard);
        WebView promo = screen.findViewById(R.id.webView);
        View controls = screen.findViewById(R.id.cnt_controls);
        // Flat, the first object, is shown first. With no readings the promo page loads, the
        // controls stay invisible and Flat is stored as the current control object.
        waitFor("the promo page", () -> Defines.PROMO_CONTROL_URL.equals(shadowOf(promo).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertEquals(flat, new SecurityPreferences(App.get()).getCurrentControlObject());

        // Sensor values out of range are no data.
        ((Spinner) screen.findViewById(R.id.cb_objects)).setSelection(1);
        TextView reading = screen.findViewById(R.id.lblCurrentTemp);
        waitFor("the readings", () -> "No data".contentEquals(reading.getText()));
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_second_temp_sensor).getVisibility());
        RotaryThumb dial = screen.findViewById(R.id.rotary_thumb);
        // The target of 10 still reaches the dial even though both readings are rejected.
        assertEquals(10, dial.getValue(), 0.01);

        // A parent that fixes the width and caps the height gets a dial as wide as it is high.
        dial.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // EXACTLY fixes the width at 300, and the dial takes the same height within the AT_MOST
        // cap of 1000.
        assertEquals(300, dial.getMeasuredWidth());
        assertEquals(300, dial.getMeasuredHeight());
    }

    /**
     * Sends one synthetic touch at view coordinates, with the down time and event time both set to
     * now, and recycles the event after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Reads the target stored on the server with a synchronous execute() and casts it to whole
     * degrees. An IOException fails the test.
     */
    private static int target(int objectId) {
        try {
            return (int) App.get().getAPIFactory().create(SecurityAPI.class, Constants.SecurityApi)
                    .getTemperature(objectId).execute().body().SetTemperature;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
