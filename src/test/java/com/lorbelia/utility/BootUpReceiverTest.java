/*
 * Checks what a BOOT_COMPLETED broadcast does for a signed-in account. With an alert token stored,
 * boot recreates the app's notification channels and starts AlertService, which logs that it found
 * the token. Without a token, boot starts no service. Services started before boot are drained
 * from Robolectric's queue first, so only those started by the broadcast are compared.
 */
package com.lorbelia.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.util.Log;

import com.lorbelia.App;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.testing.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.util.*;

@RunWith(AppTestRunner.class)
public class BootUpReceiverTest {
    /**
     * All four are deleted before boot, so their presence afterwards shows the boot path created
     * them.
     */
    private static final String[] CHANNELS = {"default", "alert_toggle", "alert", "low"};

    /**
     * Each getNextStartedService call removes that intent from the shadow's queue, so this both
     * lists and clears the services started so far.
     */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf((Application) App.get()).getNextStartedService()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    private static void boot() {
        App.get().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
    }

    @Test
    public void bootStartsTheAlertServiceWithTheLogLevelAndChannelsSetFirst() throws Exception {
        String login = Sessions.newAccount("Rita");
        Sessions.signIn(login);
        // Gets a real alert token from the backend for this login and stores it under the key
        // AlertService looks for.
        Token token = App.get().getAPIFactory().create(AlertAPI.class, com.lorbelia.api.alert.Constants.getAlertApi())
                .getToken(new AlertHandleState("alertapp.example", AlertService.createAlertID(login))).execute().body();
        App.get().getPreferences().storeToken(AlertService.ALERT_TOKEN_KEY, new MasterTokenEx(token));
        App.get().getPreferences().setLogLevel(Log.DEBUG);
        NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String channel : CHANNELS)
            nm.deleteNotificationChannel(channel);
        // Drops the services started during sign-in, so the later comparison sees only the boot's.
        startedServices();

        boot();

        for (String channel : CHANNELS)
            assertNotNull(channel, nm.getNotificationChannel(channel));
        assertEquals(List.of(AlertService.class.getName()), startedServices());
        String log = new String(Files.readAllBytes(Logger.getLogFile().toPath()));
        // The log file is read whole. On failure the assertion message shows its full text.
        assertTrue(log, log.contains("AlertService: Found stored token"));
    }

    @Test
    public void bootWithoutATokenStartsNoService() {
        Sessions.signIn(Sessions.newAccount("Ruth"));
        startedServices();

        boot();

        assertEquals(List.of(), startedServices());
        // Boot started nothing and did not create a token on its own either.
        assertNull(App.get().getPreferences().restoreToken(AlertService.ALERT_TOKEN_KEY));
    }
}
