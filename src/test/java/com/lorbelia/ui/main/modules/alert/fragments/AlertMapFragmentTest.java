/*
 * Shows that friends' active alerts appear on the map as markers titled with the sender's full
 * name. Gleb and Dina each raise an alert addressed to Vika, and Zoya raises one with an empty
 * recipient; only the first two become markers, and a pause/resume must not duplicate them.
 * Tapping a marker fills the details panel, and its directions button starts a geo: intent. A
 * later push moves the same marker to Gleb's new position, and another removes Dina's marker once
 * her alert is reset.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.main.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AlertMapFragmentTest {
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // getMapAsync may not have delivered the map yet when the await lambdas first run, so a
        // null map yields an empty list and the wait simply goes on.
        if (map != null)
            for (Marker m : map.getMarkers())
                titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void friendsActiveAlertsShowAsNamedMarkersWithTheirDetails() throws Exception {
        String me = signedIn("Vika");
        String myId = myId();
        AlertAPI glebsPhone = raiseFromAnotherPhone(Sessions.newAccount("Gleb"), myId, "medical", 55.70, 37.60);
        AlertAPI dinasPhone = raiseFromAnotherPhone(Sessions.newAccount("Dina"), myId, "fire", 59.90, 30.30);
        raiseFromAnotherPhone(Sessions.newAccount("Zoya"), "", "car", 50.0, 30.0);
        // The other accounts were used to raise their alerts, so the session goes back to Vika
        // before her map is opened.
        Sessions.signIn(me);

        ActivityController<MainActivity> screen = mainOn(AlertMapFragment.class);
        FragmentActivity main = screen.get();
        // A one-element array lets the async callback store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page(main).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        List<String> both = Arrays.asList("Gleb Tester", "Dina Tester");
        await("two named markers", () -> titles(map[0]).containsAll(both) && titles(map[0]).size() == 2);
        screen.pause().resume();
        // The size check also catches duplicates: after resume the same two titles must be there
        // with no extra markers.
        await("the same markers again", () -> titles(map[0]).containsAll(both) && titles(map[0]).size() == 2);

        // titles() lists markers in getMarkers order, so an index in it also picks the matching
        // Marker.
        Marker gleb = map[0].getMarkers().get(titles(map[0]).indexOf("Gleb Tester"));
        map[0].clickMarker(gleb);
        assertEquals("Gleb Tester", text(main, R.id.lbl_title));
        assertTrue(text(main, R.id.lbl_details).startsWith("button medical\n"));
        main.findViewById(R.id.btn_directions).performClick();
        Intent directions = shadowOf(app()).getNextStartedActivity();
        // The intent carries the alert's coordinates as doubles, so 55.70 is shown as 55.7, and
        // the title has its space encoded as %20.
        assertEquals("geo:0,0?q=55.7,37.6(Gleb%20Tester)", directions.getDataString());

        // The same marker then shows Gleb's alert as it is now.
        raise(glebsPhone, "car", 55.71, 37.61);
        deliverPush(me);
        // The marker object kept from before is updated in place; a new marker at the new place
        // would leave this wait unfinished.
        await("the marker moved", () -> gleb.getPosition().latitude == 55.71);
        map[0].clickMarker(gleb);
        assertTrue(text(main, R.id.lbl_details).startsWith("button car\n"));
        main.findViewById(R.id.btn_directions).performClick();
        assertEquals("geo:0,0?q=55.71,37.61(Gleb%20Tester)", shadowOf(app()).getNextStartedActivity().getDataString());

        dinasPhone.resetAlert().execute();
        deliverPush(me);
        // After Dina resets her alert and a push arrives, only Gleb's marker remains.
        await("one marker", () -> titles(map[0]).equals(Arrays.asList("Gleb Tester")));
    }
}
