/*
 * Tests the Scopes that Scopes.fromClass builds from APIFactory.sServices, with and without an
 * access level, and the Retrofit services that APIFactory creates. The third case builds calls but
 * never runs them. It reads their URLs, their JSON bodies, and how Gson reads a generic answer
 * type.
 */
package com.lorbelia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.geo.ZoneAPI;
import com.lorbelia.api.geo.ZoneTriggersAPI;
import com.lorbelia.api.geo.model.GeoZoneTrigger;

import org.junit.Test;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okio.Buffer;

public class ScopesTest {
    @Test
    public void fromClassCollectsEveryScopeOfTheServices() {
        Scopes scopes = Scopes.fromClass(APIFactory.sServices);

        // Checks three scope names at once through a Scopes parsed from one space-separated
        // string.
        assertTrue(scopes.includes(new Scopes("accounts.read accounts.update session_token.create")));
        assertTrue(scopes.includes("notification.configure"));
        assertTrue(scopes.includes(com.lorbelia.api.security.Constants.SECURITY_READ));
    }

    @Test
    public void pinLevelLeavesOutPasswordOnlyScopes() {
        Scopes scopes = Scopes.fromClass(Security.Access.PIN, APIFactory.sServices);

        // notification.configure is missing at PIN level but present at PASS level, while its read
        // scope and accounts.update stay at PIN level.
        assertFalse(scopes.includes("notification.configure"));
        assertTrue(scopes.includes("notification.read"));
        assertTrue(scopes.includes("accounts.update"));
        assertTrue(Scopes.fromClass(Security.Access.PASS, APIFactory.sServices).includes("notification.configure"));
    }

    @Test
    public void servicesSendTheirArgumentsAndReadTheirAnswers() throws Exception {
        APIFactory factory = new APIFactory();
        // Nothing listens at this root. request() only builds the OkHttp request, so the test
        // reads the URL each service method produces with its argument as a query parameter.
        String root = "http://127.0.0.1/";
        assertEquals(root + "api/AlertHistory?type=all",
                factory.create(AlertAPI.class, root).getAlertHistory("all").request().url().toString());
        assertEquals(root + "Permissions?filter=fine",
                factory.create(GeoAPI.class, root).getPermission("fine").request().url().toString());
        assertEquals(root + "Zone?name=Home", factory.create(ZoneAPI.class, root).findZones("Home").request().url().toString());

        ZoneTriggersAPI triggers = factory.create(ZoneTriggersAPI.class, root);
        GeoZoneTrigger trigger = new GeoZoneTrigger();
        trigger.zoneId = "z1";
        // Both create and update must carry the trigger as JSON. writeTo copies each body into an
        // okio Buffer so that it can be read back as UTF-8 text.
        for (retrofit2.Call<?> call : new retrofit2.Call<?>[] {triggers.create(trigger), triggers.update(trigger)}) {
            Buffer body = new Buffer();
            call.request().body().writeTo(body);
            assertTrue(body.readUtf8().contains("\"zoneId\":\"z1\""));
        }

        // The permissions answer is read as Retrofit's Gson converter reads it
        Type permissions = ((ParameterizedType) GeoAPI.class.getMethod("getPermissions").getGenericReturnType()).getActualTypeArguments()[0];
        assertEquals("fine", ((Map<?, ?>) APIFactory.getGSON().fromJson("{\"u1\":\"fine\"}", permissions)).get("u1"));
    }
}
