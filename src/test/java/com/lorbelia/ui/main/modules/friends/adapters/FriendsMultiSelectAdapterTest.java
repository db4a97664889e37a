package com.lorbelia.ui.main.modules.friends.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.fleet.Constants;
import com.lorbelia.api.fleet.FleetAPI;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.api.fleet.model.FleetItemPermissions;
import com.lorbelia.api.fleet.model.FleetItemSharingData;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.friends.FriendPickerActivity;
import com.lorbelia.ui.main.modules.friends.FriendsPages;
import com.lorbelia.ui.main.modules.friends.FriendsPages.Person;
import com.lorbelia.ui.main.modules.friends.PhoneBook;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;
import com.lorbelia.ui.main.modules.kids.activities.FleetShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(AppTestRunner.class)
public class FriendsMultiSelectAdapterTest {
    private final Person mMe = FriendsPages.person("Vera");
    private final Person mBoris = FriendsPages.person("Boris");
    private final Person mCyril = FriendsPages.person("Cyril");

    @Before
    public void friends() {
        PhoneBook.install();
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FriendsPages.request(mBoris, mMe);
        FriendsPages.request(mMe, mCyril);
        FriendsPages.signIn(mMe);
    }

    private static CheckBox box(Activity picker, String name) {
        return FriendsPages.row(picker.findViewById(R.id.list), name).findViewById(R.id.cb_enabled);
    }

    private static <T extends AppCompatActivity> T pick(Class<T> host, Intent intent) {
        T picker = Robolectric.buildActivity(host, intent).setup().get();
        MainPages.waitFor(() -> picker.findViewById(R.id.list) != null
                && ((ListView) picker.findViewById(R.id.list)).getChildCount() == 2);
        return picker;
    }

    @Test
    public void pickerActivityReturnsTheChosenFriends() {
        ArrayList<String> preselected = new ArrayList<>(List.of(mBoris.id));
        FriendPickerActivity picker = pick(FriendPickerActivity.class, new Intent(App.get(), FriendPickerActivity.class)
                .putStringArrayListExtra("USER_IDS", preselected)
                .putExtra(FriendsListFragment.TITLE_RES_ID, R.string.title_pick_share_with));
        assertEquals(picker.getString(R.string.title_pick_share_with), picker.getTitle().toString());
        assertTrue(box(picker, "Boris Tester").isChecked());
        assertFalse(box(picker, "Cyril Tester").isChecked());

        box(picker, "Cyril Tester").performClick();
        box(picker, "Boris Tester").performClick();
        picker.findViewById(R.id.fab).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(List.of(mCyril.id), shadowOf(picker).getResultIntent().getStringArrayListExtra(FriendPickerActivity.USER_IDS));
    }

    @Test
    public void fleetShareSharesTheItemWithTheChosenFriends() throws IOException {
        FleetAPI fleet = App.get().getAPIFactory().create(FleetAPI.class, Constants.getFleetAPI());
        FleetItem kid = new FleetItem();
        kid.displayName = "Masha";
        FleetItemSharingData shares = new FleetItemSharingData();
        shares.fleetItemId = fleet.create("vendor.example", kid).execute().body();
        shares.permissionsByAccountId.put(mBoris.id, FleetItemPermissions.View);
        fleet.share("vendor.example", shares).execute();

        Activity kids = Screens.launch(null);
        FleetShareActivity.start(kids, shares.fleetItemId);
        FleetShareActivity picker = pick(FleetShareActivity.class, shadowOf(kids).getNextStartedActivity());
        assertTrue(box(picker, "Boris Tester").isChecked());
        assertFalse(box(picker, "Cyril Tester").isChecked());
        box(picker, "Cyril Tester").performClick();
        picker.findViewById(R.id.fab).performClick();
        MainPages.waitFor(picker::isFinishing);

        Set<String> shared = new TreeSet<>();
        fleet.getSharing("vendor.example", shares.fleetItemId).execute().body().forEach(share -> shared.add(share.sharingWithId));
        assertEquals(new TreeSet<>(List.of(mBoris.id, mCyril.id)), shared);
    }
}
