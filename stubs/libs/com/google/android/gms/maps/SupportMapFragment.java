// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps), which
// cannot be had here. An androidx Fragment whose view is a plain, empty View; it hands its
// GoogleMap stand-in to each OnMapReadyCallback once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        mMap = new GoogleMap(view);
        final GoogleMap map = mMap;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> map.onLayout());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
    }

    @Override
    public void onDestroyView() {
        mMap = null;
        super.onDestroyView();
    }

    /**
     * The callback runs on the main thread after this call returns, once the map's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mPending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        mHandler.post(() -> {
            if (map == mMap) {
                callback.onMapReady(map);
            } else {
                // The view was destroyed meanwhile; wait for the next one.
                getMapAsync(callback);
            }
        });
    }
}
