// Stand-in for org.altbeacon.beacon.Beacon (AltBeacon android-beacon-library), which cannot be had
// here: the ids and fields a BeaconTransmitter sends.
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Beacon {
    final List<Identifier> mIdentifiers;
    final List<Long> mDataFields;
    final int mManufacturer;
    final int mTxPower;

    private Beacon(Builder builder) {
        List<Identifier> ids = new ArrayList<>();
        for (Identifier id : new Identifier[] {builder.mId1, builder.mId2, builder.mId3}) {
            if (id == null) {
                break;
            }
            ids.add(id);
        }
        mIdentifiers = Collections.unmodifiableList(ids);
        mDataFields = Collections.unmodifiableList(new ArrayList<>(builder.mDataFields));
        mManufacturer = builder.mManufacturer;
        mTxPower = builder.mTxPower;
    }

    public Identifier getId1() {
        return mIdentifiers.isEmpty() ? null : mIdentifiers.get(0);
    }

    public static class Builder {
        private Identifier mId1;
        private Identifier mId2;
        private Identifier mId3;
        private List<Long> mDataFields = Collections.emptyList();
        private int mManufacturer;
        private int mTxPower;

        public Builder setId1(String id) {
            mId1 = Identifier.parse(id);
            return this;
        }

        public Builder setId2(String id) {
            mId2 = Identifier.parse(id);
            return this;
        }

        public Builder setId3(String id) {
            mId3 = Identifier.parse(id);
            return this;
        }

        /** The Bluetooth SIG company code the advertisement is sent under. */
        public Builder setManufacturer(int manufacturer) {
            mManufacturer = manufacturer;
            return this;
        }

        /** The calibrated signal strength at 1 m, in dBm. */
        public Builder setTxPower(int txPower) {
            mTxPower = txPower;
            return this;
        }

        public Builder setDataFields(List<Long> dataFields) {
            mDataFields = dataFields;
            return this;
        }

        public Beacon build() {
            return new Beacon(this);
        }
    }
}
