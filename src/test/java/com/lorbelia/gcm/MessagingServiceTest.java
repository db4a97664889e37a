package com.lorbelia.gcm;

import static com.lorbelia.ui.main.UiSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.groups.model.GroupAlarm;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.app.model.DeviceToken;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.controllers.security.model.EventsDictionary;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.FullscreenAlertActivity;
import com.lorbelia.ui.main.Backend;
import com.lorbelia.ui.main.UiSteps;
import com.lorbelia.ui.main.modules.alert.fragments.AlertMapFragment;
import com.lorbelia.ui.main.modules.groups.fragments.GroupsFragment;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;
import com.lorbelia.ui.main.modules.security.fragments.SecurityObjectFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class MessagingServiceTest {
    private final List<Object> mEvents = new ArrayList<>();
    private String mLogin;
    private String mUserId;

    @Subscribe
    public void onAlert(Alert alert) {
        mEvents.add(alert);
    }

    @Subscribe
    public void onGroupAlarm(GroupAlarm alarm) {
        mEvents.add(alarm);
    }

    @Subscribe
    public void onSecurityEvent(Event event) {
        mEvents.add(event);
    }

    @Before
    public void signIn() {
        mLogin = Sessions.newAccount("Pia");
        Sessions.signIn(mLogin);
        mUserId = App.get().getAccount().getId();
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** Delivers the user's latest push from the server the way Firebase starts the service. */
    private Map<String, String> deliver() {
        return deliver(TestServer.get().getLastPush(mLogin));
    }

    private static Map<String, String> deliver(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        for (Map.Entry<String, String> e : data.entrySet())
            intent.putExtra(e.getKey(), e.getValue());
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        return data;
    }

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The page the main screen shows when the user taps the notification. */
    private static Class<?> pageOpenedBy(Notification n) {
        Activity main = Screens.launch(opens(n));
        return UiSteps.page(main).getClass();
    }

    /** The notification rings with the app's alarm sound (its channel's sound, from Android O). */
    private static void assertAlarmSound(Notification n) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("android.resource://com.lorbelia/" + R.raw.alarm, nm.getNotificationChannel(n.getChannelId()).getSound().toString());
    }

    private String raiseAlarmOfAnotherUser(String handleJson) {
        String other = Sessions.newAccount("Otto");
        String token = Backend.alertHandle(Backend.signIn(other, "alarm.manage"), handleJson);
        Backend.call("POST", "alert/api/Alarm", token, "{\"reason\":\"medical\"}");
        return token;
    }

    @Test
    public void plainPushIsConfirmedAndShown() {
        // The user has a push channel, so messages name it and are confirmed to the server
        String device = Backend.signIn(mLogin, "notification.configure");
        Backend.call("POST", "notifications/Device", device, "{\"name\":\"Phone\",\"deviceId\":\"x\"}");
        long deviceId = Backend.call("GET", "notifications/Device", Backend.signIn(mLogin, "notification.read"), null)
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
        Backend.call("POST", "notifications/Channel/" + deviceId, device, "{\"channelType\":\"2\",\"recipient\":\"t\"}");
        for (String name : new String[]{"Olga", "Ivan"}) {
            Backend.call("POST", "user/SharedAccount/" + mLogin, Backend.signIn(Sessions.newAccount(name), "accounts.update"), null);
            Map<String, String> push = deliver();

            long id = Long.parseLong(push.get("id"));
            until("delivery confirmed", () -> "Received".equals(TestServer.get().getDeliveryState(id)));
            Notification n = notification(0);
            assertEquals("default", n.getChannelId());
            assertEquals("Friend request", n.extras.getString(NotificationCompat.EXTRA_TITLE));
            assertEquals(name + " Tester wants to share with you", n.extras.getString(NotificationCompat.EXTRA_TEXT));
            assertEquals(LauncherActivity.class.getName(), opens(n).getComponent().getClassName());
        }
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void payloadThatIsNoJsonGetsThePlainNotification() {
        Map<String, String> push = new java.util.HashMap<>();
        push.put("title", "Broken");
        push.put("messageShort", "text");
        push.put("messageFull", "{\"type\":\"alarmButton\",\"url\":\"com.lorbelia.alert\",\"payload\":[1");
        deliver(push);

        assertEquals("Broken", notification(0).extras.getString(NotificationCompat.EXTRA_TITLE));
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void alertButtonPushRaisesTheFullScreenAlertAndOpensTheAlertsMap() {
        String token = raiseAlarmOfAnotherUser("{\"device\":\"phone\",\"receivers\":\"" + mUserId + "\"}");
        Map<String, String> push = deliver();

        Alert alert = (Alert) mEvents.get(0);
        assertEquals("phone", alert.getDevice());
        Notification n = notification(102);
        assertEquals("alert", n.getChannelId());
        assertEquals(push.get("messageShort"), n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertAlarmSound(n);
        Intent full = shadowOf((Application) App.get()).getNextStartedActivity();
        assertEquals(FullscreenAlertActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Alert", full.getStringExtra(FullscreenAlertActivity.sTITLE));
        assertEquals("Otto Tester: medical", full.getStringExtra(FullscreenAlertActivity.sDETAILS));
        assertEquals(AlertMapFragment.class, pageOpenedBy(n));

        // Cancelled: a quiet notification, no full-screen alert
        Backend.call("DELETE", "alert/api/Alarm", token, null);
        deliver();
        assertFalse(((Alert) mEvents.get(1)).isActiveNow());
        assertEquals("default", notification(102).getChannelId());
        assertEquals("Otto Tester: alert cancelled", notification(102).extras.getString(NotificationCompat.EXTRA_TITLE));
        assertNull(shadowOf((Application) App.get()).getNextStartedActivity());
    }

    @Test
    public void ownAlertRaisedFromThisDeviceShowsNoFullScreenAlert() {
        String token = Backend.alertHandle(Backend.signIn(mLogin, "alarm.manage"),
                "{\"device\":\"" + AlertService.createAlertID(mLogin) + "\",\"receivers\":\"" + mUserId + "\"}");
        Backend.call("POST", "alert/api/Alarm", token, "{\"reason\":\"fire\"}");
        deliver();

        assertEquals("alert", notification(102).getChannelId());
        assertNull(shadowOf((Application) App.get()).getNextStartedActivity());
    }

    @Test
    public void groupAlarmPushOpensTheGroupsPage() {
        String unit = TestServer.get().addGroupUnit(mLogin, "Rescue", null);
        TestServer.get().addUnitAlarm(unit, "Flood", "Cellar", "+100", 55.7, 37.6);
        Map<String, String> push = deliver();

        assertEquals("Flood", ((GroupAlarm) mEvents.get(0)).alarmInfo.reason);
        Notification n = notification(102);
        assertEquals("alert", n.getChannelId());
        Intent full = shadowOf((Application) App.get()).getNextStartedActivity();
        assertEquals(FullscreenAlertActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(push.get("messageShort"), full.getStringExtra(FullscreenAlertActivity.sDETAILS));
        assertEquals(GroupsFragment.class, pageOpenedBy(n));
    }

    @Test
    public void fleetAlarmPushNamesTheChildAndOpensTheKidsPage() {
        String owner = Backend.signIn(mLogin, "fleet.manage alarm.manage");
        String item = Backend.call("POST", "fleet/Fleet/app", owner, "{\"displayName\":\"Tim\"}").getAsString();
        String token = Backend.alertHandle(owner, "{\"device\":\"tracker\",\"ownerLink\":\"FleetItem?" + item + "\"}");
        Backend.call("POST", "alert/api/Alarm", token, "{\"reason\":\"sos\"}");
        deliver();

        Alert alert = (Alert) mEvents.get(0);
        Notification n = notification(30000 + alert.getGeoId().hashCode() % 1000);
        assertEquals("alert", n.getChannelId());
        assertEquals("Tim", n.extras.getString(NotificationCompat.EXTRA_TEXT));
        Intent full = shadowOf((Application) App.get()).getNextStartedActivity();
        assertEquals("Tim", full.getStringExtra(FullscreenAlertActivity.sTITLE));
        assertEquals(alert.getId(), opens(n).getBundleExtra("RoutingData").getString("ARG_OBJECT_ID"));
        assertEquals(KidsFragment.class, pageOpenedBy(n));
    }

    @Test
    public void securityEventPushIsDescribedAndOpensTheObject() {
        App.get().getSecurity().init(App.get().getAPIFactory());
        until("event dictionary", () -> !EventsDictionary.get().isEmpty());
        int object = TestServer.get().addSecurityObject(mLogin, "Dacha", "Lake road 1");
        TestServer.get().addSecurityEvent(object, System.currentTimeMillis(), 130, 1, 2);
        deliver();

        assertEquals(object, ((Event) mEvents.get(0)).ObjectId);
        Notification n = notification(10000 + 1000 * object + 130 + 1);
        assertEquals("default", n.getChannelId());
        assertEquals("Burglary alarm", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals(R.drawable.ic_event_alert, n.getSmallIcon().getResId());
        assertNull(shadowOf((Application) App.get()).getNextStartedActivity());
        assertEquals(object, opens(n).getBundleExtra("RoutingData").getInt("object_id"));
        assertEquals(SecurityObjectFragment.class, pageOpenedBy(n));
    }

    @Test
    public void newPushTokenIsSentOnlyWithADeviceToken() {
        String device = CoreApp.getCore().getDeviceUUID();
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1");
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        until("token on the server", () -> "fcm-1".equals(TestServer.get().getFirebaseToken(mLogin, device)));

        DeviceToken.INSTANCE.delete();
        MessagingService.sendToken("fcm-2");
        UiSteps.until("a while", () -> true);
        assertEquals("fcm-1", TestServer.get().getFirebaseToken(mLogin, device));
    }
}
