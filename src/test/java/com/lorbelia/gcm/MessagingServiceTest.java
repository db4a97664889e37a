/*
 * Tests how MessagingService turns pushes into notifications, bus events, full-screen alerts and
 * server calls. Each test signs in a fresh account and subscribes this object to the bus for every
 * event type. It then makes the test server or backend produce a push, and delivers that push by
 * starting the service by hand with a Firebase messaging intent. Notifications are read by id from
 * Robolectric's notification manager. A tap is imitated by launching the launcher with the intent
 * held in the notification's content PendingIntent and reading which page the main screen shows.
 */
package com.lorbelia.gcm;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioAttributes;

import com.lorbelia.*;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.groups.model.GroupAlarm;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.app.model.DeviceToken;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.controllers.security.model.EventsDictionary;
import com.lorbelia.testing.*;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.*;
import com.lorbelia.ui.main.modules.alert.fragments.AlertMapFragment;
import com.lorbelia.ui.main.modules.groups.fragments.GroupsFragment;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;
import com.lorbelia.ui.main.modules.security.fragments.SecurityObjectFragment;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.*;

@RunWith(AppTestRunner.class)
public class MessagingServiceTest {
    /**
     * Every object posted on the bus while a test runs, in order; pushes that only notify leave it
     * empty.
     */
    private final List<Object> mEvents = new ArrayList<>();
    private String mLogin;
    private String mUserId;

    @Subscribe
    public void onEvent(Object event) {
        mEvents.add(event);
    }

    @Before
    public void signIn() {
        mLogin = Sessions.newAccount("Pia");
        Sessions.signIn(mLogin);
        // Kept so that alerts can name this user as their receiver.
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

    /**
     * Copies each key and value of the push into the intent's extras beside a sender, then builds,
     * creates and starts the service, because Robolectric does not deliver the intent itself.
     * Returns the same map so callers can read fields such as id.
     */
    private static Map<String, String> deliver(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        data.forEach(intent::putExtra);
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        return data;
    }

    private static NotificationManager nm() {
        return (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(int id) {
        return shadowOf(nm()).getNotification(id);
    }

    private static String text(Notification n, String key) {
        return n.extras.getString(key);
    }

    private static Intent opens(Notification n) {
        // The intent saved in the notification's content PendingIntent, which is the one a tap
        // would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The page the main screen shows when the user taps the notification. */
    private static Class<?> pageOpenedBy(Notification n) {
        // Launches the launcher with that intent, follows it to the main screen and returns the
        // class of the page shown there.
        return page(Screens.launch(opens(n))).getClass();
    }

    private static Intent fullScreen() {
        // Consumes the next activity started on the application; null means the push started none.
        return shadowOf((Application) App.get()).getNextStartedActivity();
    }

    @Test
    public void plainPushIsConfirmedAndShown() {
        // The user has a push channel, so messages name it and are confirmed to the server
        String device = Backend.signIn(mLogin, "notification.configure notification.read");
        Backend.call("POST", "notifications/Device", device, "{\"name\":\"Phone\",\"deviceId\":\"x\"}");
        // The id the server assigned to the new device is read back so that a push channel can be
        // attached to it.
        long deviceId = Backend.call("GET", "notifications/Device", device, null).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
        Backend.call("POST", "notifications/Channel/" + deviceId, device, "{\"channelType\":\"2\",\"recipient\":\"t\"}");
        for (String name : new String[]{"Olga", "Ivan"}) {
            Backend.call("POST", "user/SharedAccount/" + mLogin, Backend.signIn(Sessions.newAccount(name), "accounts.update"), null);
            // Each share request makes the server push, and the push's id is the key for looking
            // up its delivery state.
            long id = Long.parseLong(deliver().get("id"));

            until("delivery confirmed", () -> "Received".equals(TestServer.get().getDeliveryState(id)));
            // Both rounds read id 0, so the second request's notification replaces the first.
            Notification n = notification(0);
            assertEquals("default", n.getChannelId());
            assertEquals("Friend request", text(n, Notification.EXTRA_TITLE));
            assertEquals(name + " Tester wants to share with you", text(n, Notification.EXTRA_TEXT));
            assertEquals(LauncherActivity.class.getName(), opens(n).getComponent().getClassName());
        }
        // Plain pushes post nothing on the bus.
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void payloadThatIsNoJsonGetsThePlainNotification() {
        Map<String, String> push = new HashMap<>();
        push.put("title", "Broken");
        // The message text is cut off in the middle of an array, so it is not valid JSON. The push
        // still yields a notification built from its title.
        push.put("messageFull", "{\"type\":\"alarmButton\",\"url\":\"com.lorbelia.alert\",\"payload\":[1");
        deliver(push);

        assertEquals("Broken", text(notification(0), Notification.EXTRA_TITLE));
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void alertButtonPushRaisesTheFullScreenAlertAndOpensTheAlertsMap() {
        String other = Backend.signIn(Sessions.newAccount("Otto"), "alarm.manage");
        String token = Backend.alertHandle(other, "{\"device\":\"phone\",\"receivers\":\"" + mUserId + "\"}");
        Backend.call("POST", "alert/api/Alarm", token, "{\"reason\":\"medical\"}");
        deliver();

        // The first bus event is the Alert read from the push, and it carries the device named
        // when the alert handle was made.
        assertEquals("phone", ((Alert) mEvents.get(0)).getDevice());
        Notification n = notification(102);
        assertEquals("alert", n.getChannelId());
        assertEquals("Otto Tester: medical", text(n, Notification.EXTRA_TITLE));
        // It rings with the app's alarm sound (its channel's, from Android O)
        assertEquals("android.resource://com.lorbelia/" + R.raw.alarm, nm().getNotificationChannel("alert").getSound().toString());
        // ... as an alarm, not a notification that notification volume or do-not-disturb mutes
        assertEquals(AudioAttributes.USAGE_ALARM, nm().getNotificationChannel("alert").getAudioAttributes().getUsage());
        // The alert push also starts the full-screen activity on the application, with a title and
        // with details equal to the notification title.
        Intent full = fullScreen();
        assertEquals(FullscreenAlertActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Alert", full.getStringExtra(FullscreenAlertActivity.sTITLE));
        assertEquals("Otto Tester: medical", full.getStringExtra(FullscreenAlertActivity.sDETAILS));
        assertEquals(AlertMapFragment.class, pageOpenedBy(n));

        // Cancelled: a quiet notification, no full-screen alert
        Backend.call("DELETE", "alert/api/Alarm", token, null);
        deliver();
        // The cancellation reaches the bus as a second Alert that is no longer active.
        assertFalse(((Alert) mEvents.get(1)).isActiveNow());
        // Id 102 is reused, so the cancellation replaces the alarm's notification, now on the
        // default channel.
        assertEquals("default", notification(102).getChannelId());
        assertEquals("Otto Tester: alert cancelled", text(notification(102), Notification.EXTRA_TITLE));
        assertNull(fullScreen());
    }

    @Test
    public void ownAlertRaisedFromThisDeviceShowsNoFullScreenAlert() {
        // The alert's device is the id this app creates for the signed-in login, and this user is
        // also its receiver.
        String token = Backend.alertHandle(Backend.signIn(mLogin, "alarm.manage"),
                "{\"device\":\"" + AlertService.createAlertID(mLogin) + "\",\"receivers\":\"" + mUserId + "\"}");
        Backend.call("POST", "alert/api/Alarm", token, "{\"reason\":\"fire\"}");
        deliver();

        assertEquals("alert", notification(102).getChannelId());
        // It still notifies on the alert channel but starts no full-screen activity.
        assertNull(fullScreen());
    }

    @Test
    public void groupAlarmPushOpensTheGroupsPage() {
        // An alarm with reason Flood is raised on a new group unit of this user, and the test
        // server pushes it.
        TestServer.get().addUnitAlarm(TestServer.get().addGroupUnit(mLogin, "Rescue", null), "Flood", "Cellar", "+100", 55.7, 37.6);
        deliver();

        assertEquals("Flood", ((GroupAlarm) mEvents.get(0)).alarmInfo.reason);
        Notification n = notification(102);
        assertEquals("alert", n.getChannelId());
        // The full-screen details carry the alarm's reason.
        assertEquals("Flood", fullScreen().getStringExtra(FullscreenAlertActivity.sDETAILS));
        assertEquals(GroupsFragment.class, pageOpenedBy(n));
    }

    @Test
    public void fleetAlarmPushNamesTheChildAndOpensTheKidsPage() {
        String owner = Backend.signIn(mLogin, "fleet.manage alarm.manage");
        String item = Backend.call("POST", "fleet/Fleet/app", owner, "{\"displayName\":\"Tim\"}").getAsString();
        // The alert handle links the alert to the fleet item just created, and the notification
        // text and full-screen title then show that item's display name.
        String token = Backend.alertHandle(owner, "{\"device\":\"tracker\",\"ownerLink\":\"FleetItem?" + item + "\"}");
        Backend.call("POST", "alert/api/Alarm", token, "{\"reason\":\"sos\"}");
        deliver();

        Alert alert = (Alert) mEvents.get(0);
        // The id is 30000 plus the geo id's hash modulo 1000. Java's remainder keeps the sign of
        // the hash, so a hash of 1234567 gives 30567 and a hash of -1234 gives 29766.
        Notification n = notification(30000 + alert.getGeoId().hashCode() % 1000);
        assertEquals("alert", n.getChannelId());
        assertEquals("Tim", text(n, Notification.EXTRA_TEXT));
        assertEquals("Tim", fullScreen().getStringExtra(FullscreenAlertActivity.sTITLE));
        // The routing data carries the alert's id for the kids page.
        assertEquals(alert.getId(), opens(n).getBundleExtra("RoutingData").getString("ARG_OBJECT_ID"));
        assertEquals(KidsFragment.class, pageOpenedBy(n));

        // A second child's alarm leaves the first notification opening the first alert
        String other = Backend.call("POST", "fleet/Fleet/app", owner, "{\"displayName\":\"Ada\"}").getAsString();
        Backend.call("POST", "alert/api/Alarm", Backend.alertHandle(owner,
                "{\"device\":\"tracker2\",\"ownerLink\":\"FleetItem?" + other + "\"}"), "{\"reason\":\"sos\"}");
        deliver();
        // The second alarm was posted as an Alert with a different id.
        assertNotEquals(alert.getId(), ((Alert) mEvents.get(mEvents.size() - 1)).getId());
        // The first notification's PendingIntent still holds the first alert id, so the second
        // alarm did not overwrite it.
        assertEquals(alert.getId(), opens(n).getBundleExtra("RoutingData").getString("ARG_OBJECT_ID"));
    }

    @Test
    public void securityEventPushIsDescribedAndOpensTheObject() {
        // The wait ensures the events dictionary is filled before the push is delivered.
        App.get().getSecurity().init(App.get().getAPIFactory());
        until("event dictionary", () -> !EventsDictionary.get().isEmpty());
        int object = TestServer.get().addSecurityObject(mLogin, "Dacha", "Lake road 1");
        TestServer.get().addSecurityEvent(object, System.currentTimeMillis(), 130, 1, 2);
        deliver();

        assertEquals(object, ((Event) mEvents.get(0)).ObjectId);
        // The id is 10000 + 1000 × object id + 130 + 1, so an object id of 3 gives 13131.
        Notification n = notification(10000 + 1000 * object + 130 + 1);
        assertEquals("default", n.getChannelId());
        assertEquals("Burglary alarm", text(n, Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_event_alert, n.getSmallIcon().getResId());
        // Security events use the default channel and start no full-screen activity.
        assertNull(fullScreen());
        assertEquals(object, opens(n).getBundleExtra("RoutingData").getInt("object_id"));
        assertEquals(SecurityObjectFragment.class, pageOpenedBy(n));

        // An event of a second object leaves the first notification opening the first object
        int second = TestServer.get().addSecurityObject(mLogin, "Garage", "Lake road 2");
        TestServer.get().addSecurityEvent(second, System.currentTimeMillis(), 130, 1, 2);
        deliver();
        assertEquals(second, ((Event) mEvents.get(mEvents.size() - 1)).ObjectId);
        // The first notification's PendingIntent still names the first object after the second
        // object's event.
        assertEquals(object, opens(n).getBundleExtra("RoutingData").getInt("object_id"));
    }

    @Test
    public void newPushTokenIsSentOnlyWithADeviceToken() {
        // The server keys the Firebase token by this device UUID.
        String device = CoreApp.getCore().getDeviceUUID();
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1");
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        // A NEW_TOKEN intent makes the service upload the token. The upload completes in the
        // background, so the test waits for it.
        until("token on the server", () -> "fcm-1".equals(TestServer.get().getFirebaseToken(mLogin, device)));

        DeviceToken.INSTANCE.delete();
        MessagingService.sendToken("fcm-2");
        pass(1);
        // With the device token deleted, sendToken does not reach the server: after pass(1) the
        // stored token is still fcm-1.
        assertEquals("fcm-1", TestServer.get().getFirebaseToken(mLogin, device));
    }
}
