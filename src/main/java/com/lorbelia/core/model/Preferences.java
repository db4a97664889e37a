/*
 * Typed accessors over the "global" SharedPreferences file for app settings and stored tokens.
 * Settings use fixed keys; some of them are public so that preference screens can refer to them.
 * Several values are kept as strings and parsed on read. Tokens are stored under a caller-chosen
 * prefix, with five keys per token: "<prefix>.token", ".expires", ".scope", ".login" and ".name".
 * storeToken, restoreToken and forgetToken must agree on these keys. Every write uses apply(), so
 * it is visible in memory at once and written to disk asynchronously.
 */
package com.lorbelia.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.core.utility.logging.Logger;

public class Preferences extends StoredData {
    private static final String sTag = "Preferences";

    private static final String debug_log_level = "debug_log_level";
    public static final String alert_send_delay = "alert_send_delay";
    public static final String alert_show_notification = "alert_show_notification";
    public static final String geo_track_this_device = "geo_track_this_device";
    public static final String alert_power_button_trigger = "alert_power_button_trigger";
    public static final String alert_power_button_trigger_count = "alert_power_button_trigger_count";

    /**
     * Removes the same five keys that storeToken writes, so restoreToken returns null for this
     * prefix afterward.
     */
    public void forgetToken(String prefix) {
        getPrefs()
                .edit()
                .remove(prefix + ".token")
                .remove(prefix + ".expires")
                .remove(prefix + ".scope")
                .remove(prefix + ".login")
                .remove(prefix + ".name")
                .apply();
    }

    /**
     * The delay is stored as a string of seconds and returned in milliseconds. For example, "30"
     * gives 30000. A missing value gives 0, and a non-numeric string is logged and also gives 0.
     */
    public long getAlertDelay() {
        try {
            String delay = getPrefs().getString(alert_send_delay, null);

            if (null != delay) {
                return Long.parseLong(delay) * 1000;
            }
        } catch (NumberFormatException e) {
            Logger.e(sTag, e);
        }

        return 0L;
    }

    public boolean getAlertEnablePowerButton() {
        return getPrefs().getBoolean(alert_power_button_trigger, false);
    }

    /**
     * The default "3" applies only when the key is absent; a stored non-numeric string makes
     * parseInt throw.
     */
    public int getAlertPowerButtonCount() {
        return Integer.parseInt(getPrefs().getString(alert_power_button_trigger_count, "3"));
    }

    public boolean getAlertShowNotification() {
        return getPrefs().getBoolean(alert_show_notification, false);
    }

    /**
     * If no level has been set, only error-level logging applies by default.
     */
    public int getLogLevel() {
        return getPrefs().getInt(debug_log_level, android.util.Log.ERROR);
    }

    public String getLogin() {
        return getPrefs().getString("login", "");
    }

    public String getPin() {
        return getPrefs().getString("pin_code", null);
    }

    public boolean getTrackThisDevice() {
        return getPrefs().getBoolean(geo_track_this_device, false);
    }

    /**
     * A true result means a token for this prefix exists and has not expired.
     */
    public boolean hasToken(@NonNull String name) {
        MasterToken token = restoreToken(name);

        return (null != token && token.isValid());
    }

    /**
     * The token string gates everything: without it, null is returned. A missing expiry reads as
     * -1, and a missing scope yields a token with no Scopes. An expired or otherwise invalid token
     * is reported as null rather than returned.
     */
    public MasterTokenEx restoreToken(String prefix) {
        String token = getPrefs().getString(prefix + ".token", null);

        if (null == token) {
            return null;
        }

        long expires = getPrefs().getLong(prefix + ".expires", -1);
        String scope = getPrefs().getString(prefix + ".scope", null);
        String login = getPrefs().getString(prefix + ".login", null);
        String name = getPrefs().getString(prefix + ".name", null);

        MasterTokenEx masterToken;

        if (null == scope) {
            masterToken = new MasterTokenEx(token, expires, null, name);
        } else {
            masterToken = new MasterTokenEx(token, expires, new Scopes(scope), name);
        }

        masterToken.setLogin(login);

        return masterToken.isValid() ? masterToken : null;
    }

    /**
     * Written as a string because getAlertDelay parses a string. setAlertDelay(30) stores "30",
     * which reads back as 30000 ms.
     */
    public void setAlertDelay(long value) {
        getPrefs()
                .edit()
                .putString(alert_send_delay, "" + (value))
                .apply();
    }

    public void setAlertEnablePowerButton(boolean value) {
        getPrefs()
                .edit()
                .putBoolean(alert_power_button_trigger, value)
                .apply();
    }

    public void setAlertShowNotification(boolean value) {
        getPrefs()
                .edit()
                .putBoolean(alert_show_notification, value)
                .apply();
    }

    public void setLogLevel(int logLevel) {
        getPrefs()
                .edit()
                .putInt(debug_log_level, logLevel)
                .apply();
    }

    public void setLogin(String login) {
        getPrefs().edit().putString("login", login).apply();
    }

    public void setPin(String pin) {
        getPrefs().edit().putString("pin_code", pin).apply();
    }

    public void setTrackThisDevice(boolean value) {
        getPrefs()
                .edit()
                .putBoolean(geo_track_this_device, value)
                .apply();
    }

    /**
     * Writes the five keys that restoreToken reads back. The public id is not stored, so a
     * restored token lacks it.
     */
    public void storeToken(String prefix, MasterToken token) {
        getPrefs()
                .edit()
                .putString(prefix + ".token", token.getAccessToken())
                .putLong(prefix + ".expires", token.getExpireTime())
                .putString(prefix + ".scope", token.getScopeString())
                .putString(prefix + ".login", token.getLogin())
                .putString(prefix + ".name", token.getName())
                .apply();
    }

    /**
     * Called from the StoredData constructor, so it must return a constant that does not depend on
     * instance fields.
     */
    @Override
    protected String getStoreName() {
        return "global";
    }

    public Preferences(Context context) {
        super(context);
    }
}
