package com.lorbelia.ui.main.modules.kids;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.accounts.SharedAccountsAPI;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.api.alert.model.RaiseAlert;
import com.lorbelia.api.fleet.Constants;
import com.lorbelia.api.fleet.FleetAPI;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.api.fleet.model.FleetItemPermissions;
import com.lorbelia.api.fleet.model.FleetItemSharing;
import com.lorbelia.api.fleet.model.FleetItemSharingData;
import com.lorbelia.api.geo.ZoneAPI;
import com.lorbelia.api.geo.model.GeoVertex;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.api.user.model.ShareRequestResponse;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Accounts, fleet items and pages for the tests of the kids and geo pages.
 */
public final class KidsTesting {
    /** A new account, logged in through the app, as MainPages.signIn makes it. */
    public static String signIn(String name) {
        return MainPages.signIn(name);
    }

    /** Logs in again as an existing account; returns its user id. */
    public static String as(String login) {
        Sessions.signIn(login);
        return App.get().getAccount().getId();
    }

    /** Shares a fleet item of the signed-in user with View permission. */
    public static void share(String itemId, String... userIds) {
        FleetItemSharingData data = new FleetItemSharingData();
        data.fleetItemId = itemId;
        for (String id : userIds)
            data.permissionsByAccountId.put(id, FleetItemPermissions.View);
        call(fleetApi().share(Defines.APPLICATION_ID, data));
    }

    /** The ids of the accounts a fleet item of the signed-in user is shared with. */
    public static List<String> sharedWith(String itemId) {
        List<String> ids = new ArrayList<>();
        for (FleetItemSharing sharing : call(fleetApi().getSharing(Defines.APPLICATION_ID, itemId)))
            ids.add(sharing.sharingWithId);
        return ids;
    }

    /**
     * The child's tracker raises its alarm: a handle standing for the fleet item, then the alarm
     * sent with the handle's token.
     */
    public static void raiseAlarm(String itemId) {
        AlertHandleState state = new AlertHandleState(Defines.APPLICATION_ID, "tracker-" + itemId);
        state.ownerLink = "FleetItem?" + itemId;
        String alertApi = com.lorbelia.api.alert.Constants.getAlertApi();
        Token token = call(api(AlertAPI.class, alertApi).getToken(state));
        RaiseAlert alarm = new RaiseAlert();
        alarm.reason = "SOS";
        call(App.get().getAPIFactory().create(AlertAPI.class, alertApi, new MasterToken(token)).raiseAlert(alarm));
    }

    private static FleetAPI fleetApi() {
        return api(FleetAPI.class, Constants.getFleetAPI());
    }

    public static <T> T api(Class<T> cls, String base) {
        return App.get().getAPIFactory().create(cls, base);
    }

    public static <T> T call(retrofit2.Call<T> call) {
        try {
            retrofit2.Response<T> response = call.execute();
            if (!response.isSuccessful())
                throw new AssertionError(call.request() + " answered " + response.code());
            return response.body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A fleet item of the signed-in user, made on the server as the app makes it; returns it as
     * the server lists it.
     */
    public static FleetItem addItem(String name) {
        FleetItem item = new FleetItem();
        item.displayName = name;
        return item(call(fleetApi().create(Defines.APPLICATION_ID, item)));
    }

    /** The signed-in user's view of a fleet item on the server, or null. */
    public static FleetItem item(String id) {
        for (FleetItem item : fleet())
            if (item.id.equals(id))
                return item;
        return null;
    }

    public static List<FleetItem> fleet() {
        return call(fleetApi().getFleet(Defines.APPLICATION_ID));
    }

    /** Makes two accounts friends: the first asks, the second accepts. The second stays signed in. */
    public static void befriend(String login, String friendLogin) {
        String myId = as(login);
        call(api(SharedAccountsAPI.class, com.lorbelia.api.user.Constants.getAPI()).createRequest(friendLogin, "geo.retrieveInfo"));
        Sessions.signIn(friendLogin);
        ShareRequestResponse answer = new ShareRequestResponse();
        answer.acceptedUserIds = Collections.singletonList(myId);
        call(api(SharedAccountsAPI.class, com.lorbelia.api.user.Constants.getAPI()).processRequests(answer));
    }

    /** A zone of the signed-in user with the given corners (latitude, longitude, ...). */
    public static void addZone(String name, double... corners) {
        GeoZone zone = new GeoZone();
        zone.name = name;
        zone.metadata = "Fleet";
        for (int i = 0; i < corners.length; i += 2)
            zone.vertexes.add(new GeoVertex(corners[i], corners[i + 1]));
        call(api(ZoneAPI.class, com.lorbelia.api.geo.Constants.Geo.getGeoApi()).create(zone));
    }

    public static List<GeoZone> zones() {
        return call(api(ZoneAPI.class, com.lorbelia.api.geo.Constants.Geo.getGeoApi()).getZones());
    }

    /** The kids page opened on its map tab; returns the map. */
    public static GoogleMap kidsMap(MainActivity main) {
        GoogleMap map = map(page(main));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_map);
        Screens.idle();
        return map;
    }

    /** Taps an entry of the list dialog shown last (the zone actions menu). */
    public static void chooseFromDialog(int position) {
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        Screens.idle();
    }

    /** The main screen opened on a page, as a push or a stored route opens it. */
    public static MainActivity open(Class<? extends Fragment> page) {
        Bundle routing = new Bundle();
        routing.putString(MainActivity.sFragmentClassExtra, page.getName());
        return (MainActivity) Screens.launch(new Intent().putExtra("RoutingData", routing));
    }

    /** The kids page, once its list shows the named trackers. */
    public static MainActivity openKids(String... names) {
        MainActivity main = open(KidsFragment.class);
        for (String name : names)
            waitFor(() -> row(main, name) != null);
        return main;
    }

    /** The row of the kids list that shows the tracker with this name, or null. */
    public static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(text(list.getChildAt(i), R.id.title)))
                return list.getChildAt(i);
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The map of a page, as the app gets it. */
    public static GoogleMap map(Fragment page) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Runs the main looper until the condition holds; background calls answer meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        Screens.waitFor("the condition", 20, condition);
    }

    /** Lets pending calls answer and the main looper run them. */
    public static void settle() {
        long end = System.nanoTime() + 300_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
