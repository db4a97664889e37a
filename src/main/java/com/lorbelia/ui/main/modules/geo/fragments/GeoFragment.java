/*
 * Shows a map page with geo zones and geo objects drawn by two controllers. onCreateView inflates
 * a layout holding a map child fragment, and onResume finds that fragment and asks it for the map.
 * onMapReady stores the map and turns on the my-location layer when Permissions.canGPS allows. It
 * then builds both controllers on the view's lifecycle owner and sends marker clicks to the object
 * controller. The options menu adds a settings entry that opens SettingsActivity straight on
 * GeoPreferenceFragment.
 */
package com.lorbelia.ui.main.modules.geo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.core.utility.Permissions;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.geo.contollers.GeoObjectViewController;
import com.lorbelia.ui.main.modules.geo.contollers.GeoZoneViewController;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.ui.settings.fragments.GeoPreferenceFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class GeoFragment extends MainFragmentBase implements OnMapReadyCallback {
    private String sTAG = "GeoFragment";

    private GoogleMap mMap;
    private GeoZoneViewController mGeoZoneViewController;
    private GeoObjectViewController mGeoObjectViewController;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        FragmentActivity parent = getActivity();

        // Enabling the my-location layer without location permission makes the Maps SDK throw a
        // SecurityException, so the layer stays off unless the check passes.
        if (Permissions.canGPS(parent))
            mMap.setMyLocationEnabled(true);

        // Both controllers get the view's lifecycle owner, so anything they observe stops with
        // this view; the map callback arrives after the request in onResume, when the view exists.
        mGeoZoneViewController = new GeoZoneViewController(getViewLifecycleOwner(), mMap, parent);

        mGeoObjectViewController = new GeoObjectViewController(getViewLifecycleOwner(), mMap, parent);
        // Only the object controller receives marker clicks; the zone controller gets none from
        // here.
        mMap.setOnMarkerClickListener(mGeoObjectViewController);
    }

    public static GeoFragment newInstance() {
        return new GeoFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_geo, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_geo, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed here; every other item goes to the base class.
        if (R.id.menu_settings == item.getItemId()) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, GeoPreferenceFragment.class.getName());
            // These extras make SettingsActivity show only the geo preference screen, named by its
            // class name, without its header list.
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        this.setHasOptionsMenu(true);
        this.setTitle(R.string.page_geo);
        SupportMapFragment supportMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);

        // The map is requested only while none is held. mMap is assigned in onMapReady and
        // cleared with the view, so the controllers are built once per view. A layout without
        // the map fragment skips this step.
        if ((mMap == null) && (supportMapFragment != null))
            supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map and its controllers go with the view; a new view gets its own.
        mMap = null;
    }
}
