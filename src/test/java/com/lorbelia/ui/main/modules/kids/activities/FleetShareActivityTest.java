/*
 * Robolectric test of the screen that shares a tracker with friends. Pat and Liz each befriend
 * Mum, and Mum owns the tracker Ann. pickFriends opens the share activity from Ann's row, waits
 * for its two friend rows, ticks the checkbox of each named friend and confirms with the fab. Each
 * time, the server's sharing list for Ann is compared with the expected ids. The second run shows
 * that the picker starts from the current shares.
 */
package com.lorbelia.ui.main.modules.kids.activities;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.addItem;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.row;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.signIn;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.text;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorbelia.R;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

@RunWith(AppTestRunner.class)
public class FleetShareActivityTest {
    @Test
    public void shareTrackerWithThePickedFriends() {
        String pat = signIn("Pat");
        String liz = signIn("Liz");
        String mum = signIn("Mum");
        // befriend leaves the second account signed in, here Mum, after accepting the request.
        KidsTesting.befriend(pat, mum);
        KidsTesting.befriend(liz, mum);
        // as signs in again only to read each friend's user id.
        String patId = KidsTesting.as(pat);
        String lizId = KidsTesting.as(liz);
        // Mum signs in last, so the item made next is hers and the app runs as her.
        KidsTesting.as(mum);
        FleetItem ann = addItem("Ann");
        MainActivity main = KidsTesting.openKids("Ann");

        pickFriends(main, "Pat");
        // Only Pat was ticked, so the server shares Ann with Pat alone.
        assertEquals(Collections.singletonList(patId), KidsTesting.sharedWith(ann.id));

        // The picker starts from the current shares: Pat is ticked, and unticking him takes him out.
        FleetShareActivity second = pickFriends(main, "Pat", "Liz");
        assertEquals(Collections.singletonList(lizId), KidsTesting.sharedWith(ann.id));
        assertTrue(second.isFinishing());
    }

    /** Opens the share screen from Ann's row and taps the named friends, then confirms. */
    private static FleetShareActivity pickFriends(MainActivity main, String... names) {
        row(main, "Ann").findViewById(R.id.btn_share).performClick();
        // Robolectric records the started activity instead of launching it; building it from the
        // same intent hands it the item to share.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FleetShareActivity share = Robolectric.buildActivity(FleetShareActivity.class, intent).setup().get();
        // The list fills after a server call; the wait expects one row for each of the two
        // friends.
        waitFor(() -> share.findViewById(R.id.list) != null && ((ListView) share.findViewById(R.id.list)).getChildCount() == 2);
        ListView list = share.findViewById(R.id.list);
        for (String name : names)
            for (int i = 0; i < list.getChildCount(); i++)
                if (text(list.getChildAt(i), R.id.lbl_name).startsWith(name))
                    list.getChildAt(i).findViewById(R.id.cb_enabled).performClick();
        share.findViewById(R.id.fab).performClick();
        // The activity finishes once the confirmed shares have been handled.
        waitFor(share::isFinishing);
        return share;
    }
}
