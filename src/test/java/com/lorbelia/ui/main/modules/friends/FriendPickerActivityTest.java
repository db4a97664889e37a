/*
 * Tests the friend picker against a server where Boris has asked Vera to be friends and Vera has
 * asked Cyril, so her list shows two people. In multi-select mode, ids passed in the intent start
 * out ticked, and the floating button returns the ticked ids with RESULT_OK. SinglePicker switches
 * the list to Select mode, in which tapping one row returns that friend's id straight away.
 */
package com.lorbelia.ui.main.modules.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.friends.FriendsPages.Person;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class FriendPickerActivityTest {
    /**
     * Each person() call creates a new server account with its own phone number, so every test
     * gets fresh people.
     */
    private final Person mMe = FriendsPages.person("Vera");
    private final Person mBoris = FriendsPages.person("Boris");
    private final Person mCyril = FriendsPages.person("Cyril");

    @Before
    public void friends() {
        // The address book provider and contacts permission are set up before any list is opened,
        // since the friends list reads contacts.
        PhoneBook.install();
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FriendsPages.request(mBoris, mMe);
        FriendsPages.request(mMe, mCyril);
        // request() signs in whoever sends each request, so Vera must be signed in again at the
        // end.
        FriendsPages.signIn(mMe);
    }

    private static CheckBox box(Activity picker, String name) {
        // The row is found by its first text, the full name such as "Boris Tester"; a missing row
        // fails with an AssertionError.
        return FriendsPages.row(picker.findViewById(R.id.list), name).findViewById(R.id.cb_enabled);
    }

    @Test
    public void preselectedFriendsAreTickedAndTheTickedOnesGoBack() {
        FriendPickerActivity picker = Robolectric.buildActivity(FriendPickerActivity.class,
                new Intent(App.get(), FriendPickerActivity.class)
                        .putStringArrayListExtra("USER_IDS", new ArrayList<>(List.of(mBoris.id)))
                        .putExtra(FriendsListFragment.TITLE_RES_ID, R.string.title_pick_share_with)).setup().get();
        // Waits for both friends' rows, the incoming and the outgoing request, before any checkbox
        // is read.
        MainPages.waitFor(() -> ((ListView) picker.findViewById(R.id.list)).getChildCount() == 2);
        assertEquals(picker.getString(R.string.title_pick_share_with), picker.getTitle().toString());
        assertTrue(box(picker, "Boris Tester").isChecked());
        assertFalse(box(picker, "Cyril Tester").isChecked());

        // Ticks Cyril and unticks the preselected Boris, so only Cyril's id should come back.
        box(picker, "Cyril Tester").performClick();
        box(picker, "Boris Tester").performClick();
        picker.findViewById(R.id.fab).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(List.of(mCyril.id), shadowOf(picker).getResultIntent().getStringArrayListExtra(FriendPickerActivity.USER_IDS));
    }

    /** A host that asks for a single friend. */
    public static class SinglePicker extends FriendPickerActivity {
        @Override
        public FriendsListFragment.Mode getListMode() {
            return FriendsListFragment.Mode.Select;
        }
    }

    @Test
    public void inSelectModeATappedFriendGoesBack() {
        SinglePicker picker = Robolectric.buildActivity(SinglePicker.class).setup().get();
        ListView list = picker.findViewById(R.id.list);
        MainPages.waitFor(() -> list.getChildCount() == 2);
        View cyril = FriendsPages.row(list, "Cyril Tester");
        // The row's position in the ListView is passed as the click position, with 0 as its id.
        list.performItemClick(cyril, list.indexOfChild(cyril), 0);

        assertTrue(picker.isFinishing());
        // Select mode returns the single USER_ID extra rather than the USER_IDS list.
        assertEquals(mCyril.id, shadowOf(picker).getResultIntent().getStringExtra(FriendPickerActivity.USER_ID));
    }
}
