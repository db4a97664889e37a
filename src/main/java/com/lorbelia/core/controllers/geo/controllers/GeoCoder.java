package com.lorbelia.core.controllers.geo.controllers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.lorbelia.core.utility.logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a position into a postal address. Blocks, so call it off the main thread.
 */
public class GeoCoder {
    /**
     * One line with the address lines joined by ", ", or null when none is known.
     */
    public static String resolveFormat(Context context, double latitude, double longitude) {
        if (!Geocoder.isPresent())
            return null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty())
                return null;

            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(address.getAddressLine(i));
            }
            return sb.length() > 0 ? sb.toString() : null;
        } catch (IOException | IllegalArgumentException e) {
            Logger.e("GeoCoder", e);
            return null;
        }
    }
}
