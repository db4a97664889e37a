/*
 * Mirrors the geo controller's object list as map markers keyed by geo ID. Each time the live data
 * fires, markers for objects with a last position are moved or created, and markers whose IDs no
 * longer appear are removed. An update is requested on construction and on every resume of the
 * lifecycle owner. Clicking a marker tagged with an object shows that object's display name in a
 * toast.
 */
package com.lorbelia.ui.main.modules.geo.contollers;

import com.google.android.gms.maps.GoogleMap;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.lorbelia.App;
import com.lorbelia.api.geo.model.GeoObject;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.core.controllers.geo.model.GeoController;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeoObjectViewController implements GoogleMap.OnMarkerClickListener, LifecycleObserver
{
	private final GoogleMap            mMap;
	private final Context                    mContext;
	/**
	 * One marker per geo ID, and this key set seeds the delete pass in displayGeoObjects.
	 */
	private final Map<String, Marker> mMarkers = new HashMap<>();

	public GeoObjectViewController(LifecycleOwner owner, GoogleMap map, Context context)
	{
		mMap     = map;
		mContext = context;
		owner.getLifecycle().addObserver(this);
		getGeoController().getObjectsLD().observe(owner, v -> displayGeoObjects());
		requestUpdate();
	}

	@Override public boolean onMarkerClick(final Marker marker)
	{
		Object tag = marker.getTag();
		// Returning false for markers without an object tag leaves the map's default click
		// handling in place.
		if(!(tag instanceof GeoObject)) {return false;}

		GeoObject geoObject = (GeoObject)tag;
		Toast.makeText(mContext, geoObject.displayName, Toast.LENGTH_LONG).show();
		return true;
	}

	private void displayGeoObjects()
	{
		List<GeoObject> objects = getGeoController().getObjects();
		// Starts with every known ID, and each ID seen again is struck out, so the IDs that remain
		// are markers to remove.
		Set<String>     toDelete= new HashSet<>(mMarkers.keySet());


		for(GeoObject object : objects)
		{
			GeoLocation location = object.lastPosition;
			// Objects without a position get no marker, and an existing marker for such an object
			// stays in toDelete and is removed.
			if(location==null) {continue;}

			Marker marker = mMarkers.get(object.geoID);
			if(marker!=null)
			{
				marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
				toDelete.remove(object.geoID);           // Still exists
			}
			else
			{
				MarkerOptions opts = new MarkerOptions();
				opts.position(new LatLng(location.getLatitude(), location.getLongitude()));
				opts.title(object.displayName);
				marker = mMap.addMarker(opts);
				// The tag is what onMarkerClick reads to find the object's display name.
				marker.setTag(object);
				mMarkers.put(object.geoID, marker);
			}
		}

		// Delete all markers that weren't updated -> they don't exist anymore
		for(String id : toDelete) {mMarkers.remove(id).remove();}
	}

	private GeoController getGeoController()
	{
		return App.get().getGeoController();
	}

	private void requestUpdate()
	{
		getGeoController().requestGeoObjectsUpdate();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onResume(LifecycleOwner owner)
	{
		requestUpdate();
	}
}
