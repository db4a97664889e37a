// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services maps), which
// cannot be had here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
