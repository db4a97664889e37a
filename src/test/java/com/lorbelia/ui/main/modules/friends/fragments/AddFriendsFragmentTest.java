/*
 * Robolectric tests of the add-friends page, which is reached through the friends page's floating
 * button. Before each test the address book is reinstalled, and each test then adds its own
 * contacts. People are created and signed in through FriendsPages, and the page is awaited until
 * it has a view. The tests check three things. Numbers that belong to an account get a left
 * drawable, and a tap plus confirmation sends a friend request. Unknown and own numbers only
 * toast. Refusing the contacts permission, in the page's dialog or in the system request, goes
 * back to the list with a toast.
 */
package com.lorbelia.ui.main.modules.friends.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.friends.FriendsPages;
import com.lorbelia.ui.main.modules.friends.FriendsPages.Person;
import com.lorbelia.ui.main.modules.friends.PhoneBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

/**
 * The tall 1200dp screen gives the ListView room to lay out every row at once, which the child
 * counts the tests wait for depend on.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddFriendsFragmentTest {
    @Before
    public void emptyAddressBook() {
        // Runs before every test, so the contacts each test adds are the only rows its counts
        // expect.
        PhoneBook.install();
    }

    /** The friends page, then its add button. */
    private static FragmentActivity openAddPage(Person me) {
        FriendsPages.signIn(me);
        FragmentActivity screen = MainPages.open("Friends");
        screen.findViewById(R.id.fab).performClick();
        // The click changes pages asynchronously. Callers search the page's list next, so the wait
        // needs both the new fragment and its created view.
        MainPages.waitFor(() -> MainPages.page(screen) instanceof AddFriendsFragment && MainPages.page(screen).getView() != null);
        return screen;
    }

    /** The number row of a contact's row that shows this number. */
    private static TextView number(FragmentActivity screen, String contact, String number) {
        // Child 0 of the row is skipped. Each later child is treated as a number TextView and
        // matched by its shown text.
        ViewGroup row = (ViewGroup) FriendsPages.row(screen.findViewById(R.id.list), contact);
        for (int i = 1; i < row.getChildCount(); i++)
            if (number.equals(((TextView) row.getChildAt(i)).getText().toString()))
                return (TextView) row.getChildAt(i);
        // Naming the contact and the number in the message makes a missing row plain in the test
        // output.
        throw new AssertionError(contact + " has no number " + number);
    }

    private static boolean known(TextView number) {
        // Index 0 of getCompoundDrawables is the left drawable. The page marks a number with an
        // account by setting it, so null reads as unknown.
        return number.getCompoundDrawables()[0] != null;
    }

    @Test
    public void numbersWithAnAccountAreMarkedAndATapAsksToBeFriends() {
        Person me = FriendsPages.person("Vera");
        Person boris = FriendsPages.person("Boris");
        Person dina = FriendsPages.person("Dina");
        PhoneBook.add(1, "Borya", boris.dialled());
        PhoneBook.add(2, "Zed", "+7 (900) 000-00-00", dina.dialled());
        // Granted before the page opens, so it can read contacts without asking.
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_CONTACTS);

        FragmentActivity screen = openAddPage(me);
        // The wait covers the marked number as well as the row count, so the assertions below do
        // not run before the marks are set.
        MainPages.waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getChildCount() == 2
                && known(number(screen, "Zed", dina.phone)));
        assertTrue(known(number(screen, "Borya", boris.phone)));
        assertTrue(!known(number(screen, "Zed", "+79000000000")));

        // Zed's number is tapped first, then Borya's. Each round clears toasts so waitForToast
        // matches only the toast this tap produced.
        for (TextView tap : new TextView[]{number(screen, "Zed", dina.phone), number(screen, "Borya", boris.phone)}) {
            ShadowToast.reset();
            tap.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            MainPages.waitForToast(screen.getString(R.string.msg_friends_request_sent));
        }
        // Each confirmed tap leaves one outgoing pending relation, one per person.
        assertEquals(Set.of("Boris out pending", "Dina out pending"), FriendsPages.relations());
    }

    @Test
    public void anUnknownNumberOrMyOwnSendsNoRequest() {
        Person me = FriendsPages.person("Vera", true);
        PhoneBook.add(1, "Me", me.dialled());
        PhoneBook.add(2, "Zed", "+7 (900) 000-00-00");
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FragmentActivity screen = openAddPage(me);
        // The own number has an account, so it is marked like any other. The tap below must still
        // refuse it.
        MainPages.waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getChildCount() == 2
                && known(number(screen, "Me", me.phone)));

        number(screen, "Zed", "+79000000000").performClick();
        // Read right after the click, with no wait in between.
        assertEquals(screen.getString(R.string.msg_user_unknown), ShadowToast.getTextOfLatestToast());
        number(screen, "Me", me.phone).performClick();
        assertEquals(screen.getString(R.string.msg_cant_request_myself), ShadowToast.getTextOfLatestToast());
        // Lets outstanding work finish, so a request sent late would still show up in relations().
        MainPages.settle();
        assertEquals(Set.of(), FriendsPages.relations());
    }

    @Test
    public void withoutTheContactsPermissionThePageSaysSoAndGoesBack() {
        // No contacts permission is granted here, so the page opens with its permission dialog.
        FragmentActivity screen = openAddPage(FriendsPages.person("Vera"));
        String required = screen.getString(R.string.contacts_permission_required);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainPages.waitFor(() -> MainPages.page(screen) instanceof FriendsListFragment);
        // The negative button must both go back to the list and show the permission-required
        // toast.
        assertEquals(required, ShadowToast.getTextOfLatestToast());

        // Cleared so the identical toast checked at the end must come from the second refusal.
        ShadowToast.reset();
        screen.findViewById(R.id.fab).performClick();
        MainPages.waitFor(() -> MainPages.page(screen) instanceof AddFriendsFragment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's tasks due in the next second, so the permission request that
        // follows the positive button has been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Robolectric only records the request. The test feeds a denial back with the recorded
        // request code and permissions.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        MainPages.waitFor(() -> MainPages.page(screen) instanceof FriendsListFragment);
        assertEquals(required, ShadowToast.getTextOfLatestToast());
    }
}
