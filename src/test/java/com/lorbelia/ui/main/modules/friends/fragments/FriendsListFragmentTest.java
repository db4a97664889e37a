/*
 * Robolectric tests of the friends list. Each test sets up requests and friendships between test
 * persons and may add address-book contacts. It then opens the Friends page as mMe, with contacts
 * permission granted, and waits for an exact row count. A row goes by its contact name when the
 * address book holds the person's number, and otherwise by a name such as "Cyril Tester". The
 * tests check the buttons and icons each relation shows, how confirm, decline, delete and request
 * change the relations FriendsPages reports, and that a late avatar load cannot overwrite a reused
 * row.
 */
package com.lorbelia.ui.main.modules.friends.fragments;

import static com.lorbelia.ui.login.Flows.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.friends.FriendsPages;
import com.lorbelia.ui.main.modules.friends.FriendsPages.Person;
import com.lorbelia.ui.main.modules.friends.PhoneBook;
import com.lorbelia.ui.profile.ProfileActivityTest;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/**
 * The tall 1200dp screen lets the ListView lay out every row, so getChildCount counts them all.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FriendsListFragmentTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own signed-in person.
     */
    private final Person mMe = FriendsPages.person("Vera");

    @Before
    public void emptyAddressBook() {
        // Reinstalled before each test, so only the contacts a test adds can rename its rows.
        PhoneBook.install();
    }

    /** The friends page, with the contacts the address book holds. */
    private FragmentActivity open(int rows) {
        // Granted before sign-in and opening, so the page can read contacts with no permission
        // dialog.
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FriendsPages.signIn(mMe);
        FragmentActivity screen = MainPages.open("Friends");
        // Callers pass the number of relations they set up. Waiting for that exact count keeps
        // assertions off a half-filled list.
        MainPages.waitFor(() -> list(screen).getChildCount() == rows);
        return screen;
    }

    private static ListView list(FragmentActivity screen) {
        return screen.findViewById(R.id.list);
    }

    private static int shown(FragmentActivity screen, String name, int id) {
        // The visibility of one view in the row shown under this name, compared with VISIBLE or
        // GONE.
        return FriendsPages.row(list(screen), name).findViewById(id).getVisibility();
    }

    @Test
    public void showsRequestsToAndFromMeAndFriendsUnderTheirContactNames() {
        Person boris = FriendsPages.person("Boris");
        Person cyril = FriendsPages.person("Cyril");
        Person dina = FriendsPages.person("Dina");
        FriendsPages.request(boris, mMe);
        FriendsPages.request(mMe, cyril);
        FriendsPages.request(mMe, dina);
        // The relations are: Boris sent to mMe, mMe sent to Cyril, and mMe sent to Dina, who then
        // accepted. Three people give three rows.
        FriendsPages.accept(dina, mMe);
        PhoneBook.add(1, "Borya", boris.dialled());
        // Dina's contact holds a second number before hers. The row must still be found under the
        // contact name.
        PhoneBook.add(2, "Dinochka", "+7 900 000 00 00", dina.dialled());

        FragmentActivity screen = open(3);

        assertEquals(View.VISIBLE, shown(screen, "Borya", R.id.btn_confirm));
        assertEquals(View.VISIBLE, shown(screen, "Borya", R.id.btn_decline));
        // Cyril has no contact, so his row goes by his full name.
        assertEquals(View.GONE, shown(screen, "Cyril Tester", R.id.cnt_incoming));
        assertEquals(View.VISIBLE, shown(screen, "Cyril Tester", R.id.btn_request));
        assertEquals(View.VISIBLE, shown(screen, "Dinochka", R.id.ic_confirmed));
        assertEquals(View.GONE, shown(screen, "Dinochka", R.id.btn_request));
    }

    @Test
    public void acceptAndDeclineAnswerTheRequests() {
        Person boris = FriendsPages.person("Boris");
        Person cyril = FriendsPages.person("Cyril");
        FriendsPages.request(boris, mMe);
        FriendsPages.request(cyril, mMe);
        FragmentActivity screen = open(2);

        // Confirming turns the incoming request into a friendship. The delete button appearing
        // shows the row has been redrawn.
        FriendsPages.row(list(screen), "Boris Tester").findViewById(R.id.btn_confirm).performClick();
        MainPages.waitFor(() -> shown(screen, "Boris Tester", R.id.btn_delete) == View.VISIBLE);
        FriendsPages.row(list(screen), "Cyril Tester").findViewById(R.id.btn_decline).performClick();
        // Declining removes Cyril's row altogether, leaving one row.
        MainPages.waitFor(() -> list(screen).getChildCount() == 1);

        assertEquals(View.VISIBLE, shown(screen, "Boris Tester", R.id.ic_incoming_confirmed));
        assertEquals(Set.of("Boris in confirmed"), FriendsPages.relations());
    }

    @Test
    public void removingAFriendAsksFirst() {
        Person boris = FriendsPages.person("Boris");
        Person cyril = FriendsPages.person("Cyril");
        FriendsPages.request(boris, mMe);
        FriendsPages.request(cyril, mMe);
        // mMe accepts both incoming requests, making two confirmed friends.
        FriendsPages.accept(mMe, boris);
        FriendsPages.accept(mMe, cyril);
        FragmentActivity screen = open(2);

        remove(screen, "Boris Tester", DialogInterface.BUTTON_NEGATIVE);
        // After the negative answer, settling lets any deletion that was wrongly started finish
        // before the check.
        MainPages.settle();
        assertEquals(Set.of("Boris in confirmed", "Cyril in confirmed"), FriendsPages.relations());

        remove(screen, "Boris Tester", DialogInterface.BUTTON_POSITIVE);
        MainPages.waitFor(() -> list(screen).getChildCount() == 1);
        assertEquals(Set.of("Cyril in confirmed"), FriendsPages.relations());

        remove(screen, "Cyril Tester", DialogInterface.BUTTON_POSITIVE);
        // Once the last friend is removed, the list shows its no-friends label.
        MainPages.waitFor(() -> screen.findViewById(R.id.lbl_no_friends).getVisibility() == View.VISIBLE);
        assertEquals(Set.of(), FriendsPages.relations());
    }

    private static void remove(FragmentActivity screen, String name, int answer) {
        // Clicks the row's delete button, then answers the confirmation dialog with the given
        // button.
        FriendsPages.row(list(screen), name).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
    }

    @Test
    public void requestAsksToBeFriendsBack() {
        Person boris = FriendsPages.person("Boris");
        FriendsPages.request(boris, mMe);
        FragmentActivity screen = open(1);

        FriendsPages.row(list(screen), "Boris Tester").findViewById(R.id.btn_request).performClick();
        MainPages.waitForToast(screen.getString(R.string.msg_friends_request_sent));
        // Requesting back an incoming request leaves both an incoming and an outgoing pending
        // relation.
        assertEquals(Set.of("Boris in pending", "Boris out pending"), FriendsPages.relations());
    }

    @Test
    public void aReusedRowKeepsItsNewUsersIconWhenTheOldAvatarArrivesLate() throws Exception {
        Person boris = FriendsPages.person("Boris");
        Person cyril = FriendsPages.person("Cyril");
        // Signs in as Boris first, so the update below sets his avatar with his session. open()
        // later signs in as mMe.
        FriendsPages.signIn(boris);
        Account avatar = new Account();
        // A 30 px picture, so its width tells it apart from the 48 px default icon.
        avatar.setAvatarId(ProfileActivityTest.uploadPicture(30, 30));
        App.get().getAPIFactory().create(UserAPI.class, Constants.getAPI()).update(avatar).execute();
        FriendsPages.request(boris, mMe);
        FriendsPages.request(cyril, mMe);
        FragmentActivity screen = open(2);
        ListView list = list(screen);
        // Waits until Boris's avatar has loaded into the shown row.
        waitUntil(() -> avatarWidth(FriendsPages.row(list, "Boris Tester")) == 30);
        // Drops the picture from Picasso's memory cache, so the next request for it is a fresh
        // load that takes time.
        Picasso.get().invalidate(com.lorbelia.api.file.Constants.getFileURL(avatar.getAvatarId()));

        // The list reuses Boris's row for Cyril while Boris's picture is still on its way.
        Adapter adapter = list.getAdapter();
        int borisAt = list.getPositionForView(FriendsPages.row(list, "Boris Tester"));
        // A null convertView makes a fresh Boris row and starts a new avatar load for it.
        View row = adapter.getView(borisAt, null, list);
        // Passing that row as convertView rebinds it to Cyril while Boris's load is still pending.
        adapter.getView(list.getPositionForView(FriendsPages.row(list, "Cyril Tester")), row, list);
        // A third, fresh Boris row is the one that should receive the picture.
        View borisRow = adapter.getView(borisAt, null, list);
        // Picasso hands a finished load to its views in batches, 200 ms apart.
        long end = System.currentTimeMillis() + 1000;
        // Waits at least a second, five of Picasso's batches, and until the new Boris row has its
        // picture. By then the late load has had every chance to reach the reused row.
        waitUntil(() -> avatarWidth(borisRow) == 30 && System.currentTimeMillis() > end);
        // Cyril has no avatar: the row keeps the 48 px default icon.
        assertEquals(48, avatarWidth(row));
    }

    /** The width of the row's avatar picture; 0 while a load shows none. */
    private static int avatarWidth(View row) {
        Drawable avatar = ((ImageView) row.findViewById(R.id.img)).getDrawable();
        // The non-null drawable is cast to BitmapDrawable, so its bitmap width can be read.
        return avatar == null ? 0 : ((BitmapDrawable) avatar).getBitmap().getWidth();
    }
}
