/*
 * Singleton that stores, reads, checks and removes a single token in the app preferences under the
 * key "deviceToken". On store, the token is wrapped as a MasterTokenEx.
 */
package com.lorbelia.app.model;

import com.lorbelia.App;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.model.MasterTokenEx;

public final class DeviceToken {
    private static final String deviceTokenKey = "deviceToken";

    /**
     * The private constructor leaves INSTANCE as the only object. Every method goes through
     * App.get(), so the app must exist before any call.
     */
    public static final DeviceToken INSTANCE = new DeviceToken();

    private DeviceToken() {}

    public final void delete() {
        App.get().getPreferences().forgetToken(deviceTokenKey);
    }

    public final MasterTokenEx get() {
        return App.get().getPreferences().restoreToken(deviceTokenKey);
    }

    public final boolean has() {
        return App.get().getPreferences().hasToken(deviceTokenKey);
    }

    public final void set(Token token) {
        App.get().getPreferences().storeToken(deviceTokenKey, new MasterTokenEx(token));
    }
}
