package com.lorbelia.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScopesTest {
    @Test
    public void fromClassCollectsEveryScopeOfTheServices() {
        Scopes scopes = Scopes.fromClass(APIFactory.sServices);

        assertTrue(scopes.includes(new Scopes("accounts.read accounts.update session_token.create")));
        assertTrue(scopes.includes("notification.configure"));
        assertTrue(scopes.includes(com.lorbelia.api.security.Constants.SECURITY_READ));
    }

    @Test
    public void pinLevelLeavesOutPasswordOnlyScopes() {
        Scopes scopes = Scopes.fromClass(Security.Access.PIN, APIFactory.sServices);

        assertFalse(scopes.includes("notification.configure"));
        assertTrue(scopes.includes("notification.read"));
        assertTrue(scopes.includes("accounts.update"));
        assertTrue(Scopes.fromClass(Security.Access.PASS, APIFactory.sServices).includes("notification.configure"));
    }
}
