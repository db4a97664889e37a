/*
 * Stores tokens in Preferences under a key and reads them back. A token whose expiry is still
 * ahead comes back with its access token, login and scopes, one already expired reads as absent,
 * and forgetting a key removes its token.
 */
package com.lorbelia.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.model.MasterToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorbelia.testing.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PreferencesTest {
    @Test
    public void storedTokenComesBackUntilItExpires() {
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // Expiry is a minute ahead of now, so the token is still valid when it is restored a
        // moment later.
        MasterToken token = new MasterToken("tk-1", System.currentTimeMillis() + 60000, new Scopes("geo.sendTracks offline"), "tracker");
        token.setLogin("anna");
        prefs.storeToken("GeoTrackService", token);

        MasterTokenEx restored = prefs.restoreToken("GeoTrackService");
        assertEquals("tk-1", restored.getAccessToken());
        assertEquals("anna", restored.getLogin());
        assertTrue(restored.getScopes().includes("offline"));
        assertTrue(prefs.hasToken("GeoTrackService"));

        // Expiry is one millisecond in the past: the token is stored, yet it restores as null and
        // is reported absent.
        prefs.storeToken("pinToken", new MasterToken("tk-2", System.currentTimeMillis() - 1, null, "pin"));
        assertNull(prefs.restoreToken("pinToken"));
        assertFalse(prefs.hasToken("pinToken"));

        prefs.forgetToken("GeoTrackService");
        assertNull(prefs.restoreToken("GeoTrackService"));
    }
}
