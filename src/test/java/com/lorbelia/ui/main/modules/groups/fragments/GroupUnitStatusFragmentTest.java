/*
 * Robolectric tests of the unit status rows on the groups page, with units seeded on the test
 * server as having no device, this device's id, or another device's id. Tapping the wrong-device
 * label on a free unit binds it to this device, and the status switch activates a unit. For a unit
 * bound elsewhere the switch only shows a refusal toast and then falls back to the server's state.
 * Without any units the status page shows a promo web page. The helper unit reads the controller's
 * status list, which changes only after a load, so the checks on it wait on server round trips.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.groups.model.UnitStatus;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.groups.GroupsPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupUnitStatusFragmentTest {
    @Test
    public void switchAndDeviceLabelChangeTheUnitsOnTheServer() {
        String login = MainPages.signIn("Gleb");
        // A null device id makes the free unit, whose row is expected to show the no-device label.
        TestServer.get().addGroupUnit(login, "Free unit", null);
        TestServer.get().addGroupUnit(login, "Unit here", App.get().getDeviceUUID());
        FragmentActivity screen = MainPages.open("Groups");
        GroupsPages.waitForText(screen, screen.getString(R.string.lbl_group_status_no_device));
        // A unit bound to this device shows no wrong-device warning.
        assertEquals(View.GONE, GroupsPages.row(screen, "Unit here").findViewById(R.id.lbl_wrong_device).getVisibility());

        // Tapping the label on the free unit binds it to this device on the server.
        GroupsPages.row(screen, "Free unit").findViewById(R.id.lbl_wrong_device).performClick();
        // The condition holds only once the controller's status list carries this device's id for
        // the unit.
        MainPages.waitFor(() -> App.get().getDeviceUUID().equals(unit("Free unit").deviceId));
        // Tapping the switch is expected to make the unit active on the server.
        GroupsPages.row(screen, "Unit here").findViewById(R.id.cb_status).performClick();
        MainPages.waitFor(() -> unit("Unit here").isActive);

        GroupsPages.poll();
        // After the reload the free unit is bound here, so its warning label goes away.
        MainPages.waitFor(() -> GroupsPages.row(screen, "Free unit").findViewById(R.id.lbl_wrong_device).getVisibility() == View.GONE);
        assertTrue(((CompoundButton) GroupsPages.row(screen, "Unit here").findViewById(R.id.cb_status)).isChecked());
        // Activating one unit leaves the other unit inactive, so the switch changes only its own
        // row's unit.
        assertFalse(unit("Free unit").isActive);
    }

    @Test
    public void aUnitBoundToAnotherDeviceTakesNoSwitch() {
        String login = MainPages.signIn("Gleb");
        TestServer.get().addGroupUnit(login, "Unit there", "another-device");
        FragmentActivity screen = MainPages.open("Groups");
        GroupsPages.waitForText(screen, screen.getString(R.string.lbl_wrong_device));

        GroupsPages.row(screen, "Unit there").findViewById(R.id.cb_status).performClick();
        // The server keeps the unit on another device, so the switch tap ends in this refusal
        // toast.
        MainPages.waitForToast("The unit is bound to another device");
        // The toast count is taken after the refusal so that any later toast would show up as a
        // change.
        int toasts = ShadowToast.shownToastCount();
        GroupsPages.poll();
        // After the reload the switch returns to unchecked, as the server reports.
        MainPages.waitFor(() -> !((CompoundButton) GroupsPages.row(screen, "Unit there").findViewById(R.id.cb_status)).isChecked());
        // Showing the server's state again sends no change of its own.
        MainPages.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The unit's device id on the server is unchanged by the refused tap.
        assertEquals("another-device", unit("Unit there").deviceId);
    }

    @Test
    public void withoutUnitsThePromoPageShows() {
        MainPages.signIn("Gleb");
        FragmentActivity screen = MainPages.open("Groups");
        // The status page is chosen even when no unit exists, and its view must be created before
        // the web view can be found.
        MainPages.waitFor(() -> GroupsPages.shown(screen) instanceof GroupUnitStatusFragment
                && GroupsPages.shown(screen).getView() != null);

        WebView promo = GroupsPages.shown(screen).getView().findViewById(R.id.webView);
        assertEquals(View.VISIBLE, promo.getVisibility());
        // The promo is the group.html page loaded into the web view.
        assertTrue(shadowOf(promo).getLastLoadedUrl().endsWith("group.html"));
    }

    /** The unit as the page last read it from the server. */
    private static UnitStatus unit(String organization) {
        // Returns the first unit whose organization matches the name exactly.
        for (UnitStatus unit : App.get().getGroupsController().getStatusList())
            if (organization.equals(unit.organization))
                return unit;
        // An unknown name fails with a message naming the unit, rather than with a null value
        // further on.
        throw new AssertionError("No unit " + organization);
    }
}
