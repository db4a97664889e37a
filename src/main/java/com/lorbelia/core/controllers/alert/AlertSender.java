/*
 * Raises an alert on the server after an optional countdown, tracking the phone's location
 * meanwhile and advertising a Bluetooth beacon once the alert is sent. start() starts the fused
 * location tracker and a dedicated thread whose run() waits in waitForTimeout until the deadline.
 * That thread sleeps on the mThread monitor, which positionUpdated, sendNow and cancel notify to
 * wake it early. While waiting, each new fix is reverse-geocoded and published as
 * AlertLocationUpdated; at the deadline send() makes a blocking raiseAlert call. After a
 * successful send, later fixes are pushed with updateAlertPosition and cancel() asks the server to
 * reset the alert.
 */
package com.lorbelia.core.controllers.alert;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.alert.model.RaiseAlert;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.alert.events.AlertLocationUpdated;
import com.lorbelia.core.controllers.alert.events.AlertSendingCancelled;
import com.lorbelia.core.controllers.alert.events.AlertSent;
import com.lorbelia.core.controllers.alert.events.AlertTriggered;
import com.lorbelia.core.controllers.geo.GeoLocationEx;
import com.lorbelia.core.controllers.geo.controllers.GeoCoder;
import com.lorbelia.core.controllers.geo.providers.FusedLocationProvider;
import com.lorbelia.core.controllers.geo.providers.ILocationTracker;
import com.lorbelia.core.utility.logging.Logger;
import com.google.android.gms.location.LocationRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

import org.greenrobot.eventbus.EventBus;

public class AlertSender implements Runnable, ILocationTracker.IListener {
    private final static String TAG = "AlertSender: ";

    /**
     * Updates are requested every 2 minutes and accepted at most once a minute; both values go to
     * the fused provider with high-accuracy priority.
     */
    private final static long UPDATE_INTERVAL_IN_MILLISECONDS = 120000L;
    private final static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 60000L;

    private final Context mContext;
    private final ILocationTracker mLocationTracker;
    private final AlertAPI mAPI;
    private final Thread mThread;

    /**
     * Latest fix, written by start() and positionUpdated and read by the sender thread; volatile
     * so the waiting thread sees each new reference.
     */
    private volatile GeoLocation mLocation;
    /**
     * Address resolved on the sender thread; null until the first fix has been geocoded.
     */
    private volatile String mAddress;
    /**
     * Absolute send deadline in epoch milliseconds; the Alert constructor leaves it 0, so
     * waitForTimeout returns at once for such a sender.
     */
    private volatile long mSendAt;
    private volatile String mReason = "";
    private volatile String mDetails = "";
    /**
     * True once the server holds the alert, either after a successful send or from
     * alert.isActiveNow(); it gates the position pushes and the reset in cancel.
     */
    private volatile boolean mSent;
    private volatile boolean mIsCancelled;
    private boolean mIsDisposed;
    private Beacon mBeacon;
    private BeaconTransmitter mBeaconTransmitter;

    /**
     * Wraps an alert that already exists: there is no deadline and no beacon, and mSent mirrors
     * whether the alert is active now.
     */
    public AlertSender(Context context, AlertAPI api, Alert alert) {
        mContext = context;
        mAPI = api;
        mReason = alert.getReason();
        mDetails = alert.getDetails();
        mLocationTracker = new FusedLocationProvider(
                context,
                this,
                UPDATE_INTERVAL_IN_MILLISECONDS,
                FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS,
                LocationRequest.PRIORITY_HIGH_ACCURACY);
        mThread = new Thread(this);
        mSent = alert.isActiveNow();
    }

    /**
     * Creates a sender that raises a new alert after delay milliseconds; for example, delay 30000
     * at time T gives mSendAt = T + 30000. The beacon is prepared here, before any send.
     */
    public AlertSender(Context context, AlertAPI api, String reason, long delay) {
        mContext = context;
        mAPI = api;
        mReason = reason;
        mSendAt = delay + System.currentTimeMillis();
        mLocationTracker = new FusedLocationProvider(
                context,
                this,
                UPDATE_INTERVAL_IN_MILLISECONDS,
                FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS,
                LocationRequest.PRIORITY_HIGH_ACCURACY);
        prepareBeacon();
        mThread = new Thread(this);
    }

    /**
     * Builds the text used by the toast and by AlertSent: the alert's toString, plus the resolved
     * address on a new line when one exists.
     */
    private String getAlertString(RaiseAlert alert) {
        StringBuilder sb = new StringBuilder(alert.toString());
        if (mAddress != null) {
            sb.append("\n").append(mAddress);
        }
        return sb.toString();
    }

    /**
     * When transmission is not supported, mBeacon and mBeaconTransmitter stay null, so send and
     * startBeacon skip all beacon work.
     */
    private void prepareBeacon() {
        int checked = BeaconTransmitter.checkTransmissionSupported(mContext);
        if (checked != BeaconTransmitter.SUPPORTED)
            return;

        // Fixed identifiers, power and data field for the advertised beacon; its id1 is also sent
        // with the alert as RaiseAlert.beacon.
        mBeacon = new Beacon.Builder()
                .setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2("1").setId3("2")
                .setManufacturer(0x0118)
                .setTxPower(-59)
                .setDataFields(Collections.singletonList(0L))
                .build();

        // The transmitter encodes mBeacon into advertisement bytes using this layout.
        BeaconParser parser = new BeaconParser().setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25");
        mBeaconTransmitter = new BeaconTransmitter(mContext.getApplicationContext(), parser);
    }

    /**
     * Returns false when response.isSuccessful() is false or on IOException. The beacon, toast and AlertSent
     * follow only a success.
     */
    private synchronized boolean send() {
        // Runs on the sender thread; the fields are copied under this object's lock, which sendNow
        // also takes when it sets mDetails.
        final RaiseAlert alert = new RaiseAlert();
        alert.details = mDetails;
        alert.reason = mReason;

        // Beacon data
        if (mBeacon != null) {
            alert.beacon = mBeacon.getId1().toString();
        }

        // Location info
        if (mLocation != null) {
            alert.location = mLocation;
        }

        // Send the alert
        try {
            // execute() is synchronous and blocks the sender thread until the server answers or an
            // IOException is thrown.
            Call<Void> call = mAPI.raiseAlert(alert);
            Response<Void> response = call.execute();
            if (!response.isSuccessful()) {
                toast(Logger.e("AlertSender", response));
                return false;
            }
            Logger.d("AlertSender", "Alert was sent");
        } catch (IOException e) {
            e.printStackTrace();
            toast(e.getLocalizedMessage());
            return false;
        }

        // Advertising starts only after the server accepted the alert; without a transmitter this
        // does nothing.
        startBeacon();

        final String alertString = getAlertString(alert);
        toast(alertString);
        mSent = true;
        EventBus.getDefault().post(new AlertSent(alertString));

        return true;
    }

    /**
     * Advertising results arrive asynchronously in the callback and are only logged; a start
     * failure leaves mSent unchanged.
     */
    private void startBeacon() {
        if (mBeaconTransmitter == null)
            return;

        mBeaconTransmitter.startAdvertising(mBeacon, new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                Logger.e(TAG, "Advertisement start failed with code: " + errorCode);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Logger.i(TAG, "Advertisement start succeeded.");
            }
        });
    }

    private void stopBeacon() {
        if (mBeaconTransmitter != null) {
            mBeaconTransmitter.stopAdvertising();
        }
    }

    /**
     * Posts to the main looper because send and run call this from the sender thread, and a toast
     * is shown from the main thread.
     */
    private void toast(final String text) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Loops until mSendAt passes and returns early when cancelled or disposed; an interrupt also
     * ends the wait, after which run goes on to its checks.
     */
    private void waitForTimeout() {
        GeoLocation location = null;

        try {
            while (mSendAt > System.currentTimeMillis()) {
                if (mIsCancelled || mIsDisposed) {
                    return;
                }

                // If location updated, reverse-geocode the address
                if (mLocation != null && (location == null || location != mLocation)) {
                    location = mLocation;
                    mAddress = GeoCoder.resolveFormat(
                            mContext, location.getLatitude(),
                            location.getLongitude());
                    EventBus.getDefault().post(new AlertLocationUpdated(location, mAddress));
                }

                // Recomputed after geocoding, which may take time; with mSendAt 10000 ms ahead and
                // 1500 ms spent geocoding, the wait is 8500 ms.
                long delay = mSendAt - System.currentTimeMillis();
                if (delay <= 0) {
                    break;
                }
                // wait needs the mThread monitor; a notify from positionUpdated, sendNow or cancel
                // ends it early so the loop re-checks its conditions.
                synchronized (mThread) {
                    mThread.wait(delay);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // ---- Public methods -----------------------------------------------------------------

    public synchronized void cancel() {
        // The flag is set before the notify, so the woken thread sees it and returns from
        // waitForTimeout.
        mIsCancelled = true;
        synchronized (mThread) {
            mThread.notify();
        }
        // Only an alert already on the server needs a reset; the result of the asynchronous call
        // is only logged.
        if (mSent) {
            mAPI.resetAlert().enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        Logger.e("AlertSender", response);
                        return;
                    }
                    Logger.d("AlertSender", "Alert reset successful");
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Logger.e("AlertSender", t);
                }
            });
        }
        dispose();
    }

    /**
     * Stops the beacon and location updates and flags the waiting thread to end without sending;
     * it does not reset an alert held by the server.
     */
    public void dispose() {
        stopBeacon();
        mLocationTracker.stop();
        mIsDisposed = true;
    }

    /**
     * Returns the remaining wait in ms and never a negative value: with mSendAt 4000 ms ahead it
     * returns 4000, and once the deadline has passed it returns 0.
     */
    public synchronized long getDelay() {
        long delay = mSendAt - System.currentTimeMillis();
        if (delay <= 0)
            return 0;
        return delay;
    }

    /**
     * Null before the first fix; the address may still be null when the fix has not been geocoded
     * yet.
     */
    public synchronized AlertLocationUpdated getExtendedLocation() {
        if (mLocation == null)
            return null;
        return new AlertLocationUpdated(mLocation, mAddress);
    }

    /**
     * True once a send succeeded, failed or cancel was called.
     */
    public synchronized boolean isComplete() {
        return mSent || mIsCancelled;
    }

    /**
     * True once a send succeeded. A complete sender that is not sent failed or was cancelled.
     */
    public synchronized boolean isSent() {
        return mSent;
    }

    @Override
    public void locationProviderUpdated() {
    }

    @Override
    public void positionUpdated(Location location) {
        // A fresh object each time, which waitForTimeout relies on to notice a new fix.
        mLocation = new GeoLocationEx(location);

        // Wakes the waiting thread so the new fix is geocoded without waiting for the deadline.
        synchronized (mThread) {
            mThread.notify();
        }

        // After a send, each fix is also pushed to the server; failures are logged and toasted but
        // do not stop later updates.
        if (mSent) {
            mAPI.updateAlertPosition(new GeoLocationEx(location)).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        Logger.e("AlertSender", response);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Logger.e("AlertSender", t);
                    toast(t.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    public void run() {
        // Gives the sender thread its own Looper before anything else in run executes.
        Looper.prepare();

        // Blocks until the deadline passes, cancel is called or the sender is disposed.
        waitForTimeout();

        if (mIsCancelled) {
            dispose();
            EventBus.getDefault().post(new AlertSendingCancelled());
            toast("Sending cancelled");
            return;
        }

        // Checked after cancellation (cancel disposes too), so a plain dispose ends quietly, with
        // no event or toast.
        if (mIsDisposed) {
            dispose();
            return;
        }

        // Send the alert
        mSent = send();
        // A failed send raises the same AlertSendingCancelled as a cancel, but with a different
        // toast, stops the location updates and counts as complete as a cancel does, so the next
        // trigger starts a new sender.
        if (!mSent) {
            mIsCancelled = true;
            dispose();
            EventBus.getDefault().post(new AlertSendingCancelled());
            toast("Could not send the alert");
        }
    }

    /**
     * Sends alert immediately.
     */
    public void sendNow(String details) {
        // Takes the object lock so the details cannot change while the synchronized send is
        // copying them.
        synchronized (this) {
            mDetails = details;
        }
        // Moving the deadline to now makes the waiting loop exit on its next check, and the notify
        // below triggers that check at once.
        mSendAt = System.currentTimeMillis();
        synchronized (mThread) {
            mThread.notify();
        }
    }

    /**
     * Starts the process.
     */
    public void start() {
        // The tracker starts first, so updates may arrive while the fallback fix below is chosen.
        mLocationTracker.start();

        // The app-wide last location comes first and the tracker's own last fix is the fallback;
        // either gives send a location even if no update arrives before the deadline.
        mLocation = CoreApp.getCore().getGeo().getLastLocation();
        if (mLocation == null) {
            Location location = mLocationTracker.getLastLocation();
            if (location != null) {
                mLocation = new GeoLocationEx(location);
            }
        }

        // Call at most once: starting the same Thread a second time throws
        // IllegalThreadStateException.
        mThread.start();
        EventBus.getDefault().post(new AlertTriggered());
    }
}
