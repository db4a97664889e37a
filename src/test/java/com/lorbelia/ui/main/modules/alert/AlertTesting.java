package com.lorbelia.ui.main.modules.alert;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.accounts.SharedAccountsAPI;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.api.alert.model.RaiseAlert;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.api.user.model.ShareRequestResponse;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.gcm.MessagingService;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsFragmentBase;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the alert tests share: a signed-in user, the system's part in running AlertService (it
 * creates the service on bind, delivers startForegroundService to it and lists it as running),
 * friends and their phones, pushes, and waiting for background work.
 */
public final class AlertTesting {
    private static ServiceController<AlertService> sService;
    private static int sStartId;

    public static Application app() {
        return App.get();
    }

    public static String signedIn(String name) {
        String login = Sessions.newAccount(name);
        Sessions.signIn(login);
        return login;
    }

    /** The system side of AlertService for this test: created on bind, started on start. */
    public static AlertService hostService() {
        sService = Robolectric.buildService(AlertService.class).create();
        sStartId = 0;
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AlertService.class), sService.get().onBind(null));
        return sService.get();
    }

    /** Hands the service the starts and stops the app asked for since the last call. */
    public static void deliverServiceCalls() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Binds are listed here too; the app's bind intents carry no extras, its starts the token.
            if (sService != null && intent.hasExtra("token") && isAlertService(intent)) {
                sService.withIntent(intent).startCommand(0, ++sStartId);
                setRunning(true);
            }
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null)
            if (isAlertService(intent))
                setRunning(false);
    }

    private static boolean isAlertService(Intent intent) {
        return AlertService.class.getName().equals(intent.getComponent().getClassName());
    }

    private static void setRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), AlertService.class);
        info.started = true;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /**
     * Runs the main looper's tasks; a service start asked for in one task reaches the service
     * before the next task runs, as the system delivers it before a bind's connection.
     */
    public static void run() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        deliverServiceCalls();
        while (!looper.isIdle()) {
            looper.runOneTask();
            deliverServiceCalls();
        }
    }

    /** Runs the main looper and the service calls until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        Screens.waitFor(what, 10, AlertTesting::run, condition);
    }

    /** The main screen opened on the named page, as a routed notification opens it. */
    public static FragmentActivity openPage(Class<?> page) {
        return (FragmentActivity) Screens.launch(new Intent().putExtra("RoutingData", routing(page)));
    }

    /** The main screen on the named page, kept under the test's control (pause, resume). */
    public static ActivityController<MainActivity> mainOn(Class<?> page) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("RoutingData", routing(page))).setup();
    }

    private static Bundle routing(Class<?> page) {
        Bundle routing = new Bundle();
        routing.putString("com.lorbelia.FragmentClassExtra", page.getName());
        return routing;
    }

    /** The main screen, moved on to a page by tapping its item in the drawer. */
    public static FragmentActivity openFromDrawer(int nameRes) {
        FragmentActivity main = (FragmentActivity) Screens.launch(null);
        tapDrawer(main, nameRes);
        return main;
    }

    public static void tapDrawer(FragmentActivity main, int nameRes) {
        View item = findText(main.getWindow().getDecorView(), main.getString(nameRes), false);
        while (!(item.getParent() instanceof RecyclerView))
            item = (View) item.getParent();
        item.performClick();
        Screens.idle();
    }

    /** A text view showing the text inside a list (the drawer's items are one). */
    private static View findText(View view, String text, boolean inList) {
        if (inList && view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, inList || view instanceof RecyclerView);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void awaitPage(FragmentActivity activity, Class<?> page) {
        await(page.getSimpleName(), () -> page.isInstance(page(activity)));
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Location granted, and the device's position given by the location stand-in. */
    public static void locatedAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Registers this device's alert handle for the signed-in user; returns its alarm token. */
    public static Token registerHandle(boolean active) throws IOException {
        AlertHandleState state = new AlertHandleState(Constants.ALERT_APPLICATION, myDevice());
        state.active = active;
        return alertApi().getToken(state).execute().body();
    }

    public static String myDevice() {
        return AlertService.createAlertID(App.get().getAPIFactory().getLogin());
    }

    /** This device's handle as the server holds it, or null. */
    public static AlertHandle myHandle() {
        try {
            return alertApi().getAlert(myDevice(), Constants.ALERT_APPLICATION).execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The signed-in user's active alarms on the server. */
    public static List<Alert> myAlarms() {
        try {
            return alertApi().getAlerts("my").execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static AlertAPI alertApi() {
        return App.get().getAPIFactory().create(AlertAPI.class, Constants.getAlertApi());
    }

    /** The alarm API of a phone holding this alarm token. */
    public static AlertAPI phone(Token token) {
        return App.get().getAPIFactory().create(AlertAPI.class, Constants.getAlertApi(), new MasterTokenEx(token));
    }

    public static void raise(AlertAPI phone, String details, double latitude, double longitude) throws IOException {
        RaiseAlert alert = new RaiseAlert();
        alert.reason = "button";
        alert.details = details;
        alert.location = new GeoLocation(latitude, longitude);
        if (!phone.raiseAlert(alert).execute().isSuccessful())
            throw new AssertionError("raise failed");
    }

    /** The signed-in user's id. */
    public static String myId() {
        return App.get().getAccount().getId();
    }

    /**
     * A friend's phone: the friend registers an alert handle there with these receivers and raises
     * an alarm at the given place. Returns that phone's alarm API. Leaves the friend signed in.
     */
    public static AlertAPI raiseFromAnotherPhone(String friendLogin, String receivers, String details,
                                                 double latitude, double longitude) throws IOException {
        Sessions.signIn(friendLogin);
        AlertHandleState state = new AlertHandleState(Constants.ALERT_APPLICATION, friendLogin + "@Phone@" + UUID.randomUUID());
        state.receivers = receivers;
        AlertAPI phone = phone(alertApi().getToken(state).execute().body());
        raise(phone, details, latitude, longitude);
        return phone;
    }

    /** Makes the two users friends: login asks, friendLogin accepts. Leaves login signed in. */
    public static void befriend(String login, String friendLogin) throws IOException {
        Sessions.signIn(login);
        String id = myId();
        friendsApi().createRequest(friendLogin, FriendsFragmentBase.sDefaultScopes).execute();
        Sessions.signIn(friendLogin);
        ShareRequestResponse answer = new ShareRequestResponse();
        answer.acceptedUserIds.add(id);
        friendsApi().processRequests(answer).execute();
        Sessions.signIn(login);
    }

    private static SharedAccountsAPI friendsApi() {
        return App.get().getAPIFactory().create(SharedAccountsAPI.class, com.lorbelia.api.user.Constants.getAPI());
    }

    /** Hands the user's latest push from the server to the app's messaging service. */
    public static void deliverPush(String login) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> e : TestServer.get().getLastPush(login).entrySet())
            data.putString(e.getKey(), e.getValue());
        data.putString("from", "server");
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
    }
}
