// Stand-in for org.altbeacon.beacon.BeaconTransmitter (AltBeacon android-beacon-library), which
// cannot be had here. The device's Bluetooth is not driven: the transmitter checks the beacon
// against its layout and keeps whether it is advertising.
package org.altbeacon.beacon;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BeaconTransmitter {
    public static final int SUPPORTED = 0;
    public static final int NOT_SUPPORTED_MIN_SDK = 1;
    public static final int NOT_SUPPORTED_BLE = 2;

    private final BeaconParser mParser;
    private boolean mStarted;

    public BeaconTransmitter(Context context, BeaconParser parser) {
        mParser = parser;
    }

    /**
     * {@link #SUPPORTED} (0) when the device can advertise: Android 5.0 or later with Bluetooth LE.
     */
    public static int checkTransmissionSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return NOT_SUPPORTED_MIN_SDK;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return NOT_SUPPORTED_BLE;
        }
        return SUPPORTED;
    }

    /**
     * @throws IllegalArgumentException when the beacon's ids or data fields do not fit the layout
     */
    public void startAdvertising(Beacon beacon, AdvertiseCallback callback) {
        if (beacon.mIdentifiers.size() != mParser.mIdentifierLengths.size()) {
            throw new IllegalArgumentException("Beacon has " + beacon.mIdentifiers.size()
                    + " identifiers but the layout has " + mParser.mIdentifierLengths.size());
        }
        for (int i = 0; i < beacon.mIdentifiers.size(); ++i) {
            if (beacon.mIdentifiers.get(i).getByteCount() != mParser.mIdentifierLengths.get(i)) {
                throw new IllegalArgumentException("Identifier " + (i + 1) + " of the beacon does not fill "
                        + mParser.mIdentifierLengths.get(i) + " bytes");
            }
        }
        if (beacon.mDataFields.size() != mParser.mDataLengths.size()) {
            throw new IllegalArgumentException("Beacon has " + beacon.mDataFields.size()
                    + " data fields but the layout has " + mParser.mDataLengths.size());
        }
        mStarted = true;
        if (callback != null) {
            callback.onStartSuccess(new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(false)
                    .build());
        }
    }

    public void stopAdvertising() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
