// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps),
// which cannot be had here: the image of a marker. Nothing is drawn, so it only holds the bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
