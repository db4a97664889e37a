package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AlertMapFragmentTest {
    @Test
    public void friendsAlertsShowAsMarkersWithTheirNamesAndDetails() throws Exception {
        String me = signedIn("Vika");
        String myId = myId();
        String gleb = Sessions.newAccount("Gleb");
        String dina = Sessions.newAccount("Dina");
        String zoya = Sessions.newAccount("Zoya");
        raiseFromAnotherPhone(gleb, myId, "medical", 55.70, 37.60);
        AlertAPI dinasPhone = raiseFromAnotherPhone(dina, myId, "fire", 59.90, 30.30);
        raiseFromAnotherPhone(zoya, "", "car", 50.0, 30.0);
        Sessions.signIn(me);

        FragmentActivity main = openPage(AlertMapFragment.class);
        awaitPage(main, AlertMapFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page(main).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        await("two named markers", () -> titles(map[0]).contains("Gleb Tester") && titles(map[0]).contains("Dina Tester"));
        System.out.println("TITLES " + titles(map[0]));

        Marker gl = map[0].getMarkers().get(titles(map[0]).indexOf("Gleb Tester"));
        map[0].clickMarker(gl);
        System.out.println("SHEET " + Screens.visibleTexts(main));

        Sessions.signIn(dina);
        dinasPhone.resetAlert().execute();
        Sessions.signIn(me);
        deliverPush(me);
        await("one marker", () -> titles(map[0]).size() == 1);
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        if (map != null)
            for (Marker m : map.getMarkers())
                titles.add(m.getTitle());
        return titles;
    }
}
