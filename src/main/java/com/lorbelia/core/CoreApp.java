/*
 * Abstract base application that keeps itself in a static field from onCreate until onTerminate,
 * so getCore returns null outside that span. Subclasses supply notifications, the API factory and
 * preferences. getGeo returns null here, and the callback hooks do nothing unless overridden.
 */
package com.lorbelia.core;

import android.app.Notification;

import androidx.multidex.MultiDexApplication;

import com.lorbelia.api.APIFactory;
import com.lorbelia.core.controllers.geo.model.GeoState;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.DeviceUuidFactory;

public abstract class CoreApp extends MultiDexApplication
{
    private static CoreApp gApp = null;

    public static CoreApp getCore()
    {
        return gApp;
    }

    private DeviceUuidFactory mDeviceUuidFactory = null;

    public abstract Notification buildAlertNotification();
    public abstract Notification buildGeoNotification();
    public abstract APIFactory getAPIFactory();

    /**
     * Goes through getCore rather than this, so it relies on onCreate having run.
     */
    public String getDeviceUUID()
    {
        // Получить UUID устройства

        return CoreApp.getCore().getDeviceUuidFactory().getDeviceUuid().toString();
    }

    /**
     * Builds the factory on first call and returns the same instance on later calls.
     */
    public DeviceUuidFactory getDeviceUuidFactory()
    {
        if(mDeviceUuidFactory == null)
            mDeviceUuidFactory = new DeviceUuidFactory(this);

        return mDeviceUuidFactory;
    }

    public GeoState getGeo()
    {
        return null;
    }

    public abstract Preferences getPreferences();

    @Override
    public void onCreate()
    {
        super.onCreate();

         gApp = this;
    }

    public void onHeartBeatFail(String reason)
    {
    }

    public void onTokenInvalidated(String source)
    {
    }

    public void onWatchDog()
    {
    }
    @Override
    public void onTerminate()
    {
        super.onTerminate();

        gApp = null;
    }

}
