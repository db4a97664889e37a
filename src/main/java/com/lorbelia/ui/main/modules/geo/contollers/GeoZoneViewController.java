/*
 * Draws the geo controller's zones as filled, clickable polygons keyed by zone ID. Each time the
 * live data fires, it updates existing polygons, adds new ones and removes those whose IDs are
 * gone. Zone creation and deletion go straight to the geo controller. enterEditMode attaches a
 * polygon editor to a zone's polygon, and each edit writes the new vertices into the zone tagged
 * on that polygon. Completing the edit clears the editor and sends the zone for update, with a
 * toast if the screen is still resumed.
 */
package com.lorbelia.ui.main.modules.geo.contollers;

import com.google.android.gms.maps.GoogleMap;

import android.content.Context;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.geo.model.GeoVertex;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.core.controllers.geo.model.GeoController;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.modules.geo.utility.Utility;
import com.lorbelia.utility.UI;
import com.torririx.polyeditor.PolyEditor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeoZoneViewController implements LifecycleObserver
{
	private final GoogleMap             mMap;
	private final Context               mContext;
	/**
	 * The primary light color at alpha 128 of 255, roughly half transparent.
	 */
	private final int                    mFillColor;
	private final Map<String, Polygon>   mZones = new HashMap<>();
	/**
	 * The owner's lifecycle, used both to observe resume events and to check visibility before
	 * showing a toast.
	 */
	private final Lifecycle              mOwner;

	/**
	 * Non-null from enterEditMode until the editor completes, and isInEdit reads it.
	 */
	private PolyEditor polygonEditor;

	private final Callback<Void> mUpdateZoneCallback = new Callback<Void>() {
		@Override public void onFailure(Call<Void> call, Throwable error)
		{
			// Failures are only logged, and no toast is shown.
			Logger.e("UpdateZoneCallback", error);
		}

		@Override public void onResponse(Call<Void> call, Response<Void> response)
		{
			if(isVisible())
			{
				Toast toast = Toast.makeText(mContext, response.isSuccessful() ? "Updated" : "Failed", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};

	public GeoZoneViewController(LifecycleOwner owner, GoogleMap map, Context context)
	{
		mMap  = map;
		mContext = context;
		mOwner = owner.getLifecycle();
		int color = context.getResources().getColor(R.color.colorPrimaryLight);
		mFillColor = ColorUtils.setAlphaComponent(color, 128);
		mOwner.addObserver(this);
		getGeoController().getZonesLD().observe(owner, v -> displayGeoZones());
		requestUpdate();
	}

	public GoogleMap getMap() {return mMap;}

	private void displayGeoZones()
	{
		List<GeoZone> zones  = getGeoController().getZones();
		// IDs not seen in this pass stay here, and their polygons are removed below.
		Set<String>   toDelete= new HashSet<>(mZones.keySet());

		for(GeoZone zone : zones)
		{
			Polygon polygon = mZones.get(zone.id);
			if(polygon!=null)
			{
				polygon.setPoints(Utility.toPoly(zone.vertexes));
				toDelete.remove(zone.id);           // Still exists
			}
			else
			{
				PolygonOptions opts = new PolygonOptions()
					.clickable(true)
					.fillColor(mFillColor)
					.addAll(Utility.toPoly(zone.vertexes));
				polygon = mMap.addPolygon(opts);
				// onPolyUpdated reads this tag later to find which zone an edited polygon belongs
				// to.
				polygon.setTag(zone);
				mZones.put(zone.id, polygon);
			}
		}

		// Delete all polygons that weren't updated -> they don't exist anymore
		for(String id : toDelete) {mZones.remove(id).remove();}
	}

	private GeoController getGeoController()
	{
		return App.get().getGeoController();
	}

	private boolean isVisible() {return mOwner.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onResume(LifecycleOwner owner)
	{
		requestUpdate();
	}

	private void requestUpdate()
	{
		getGeoController().requestZonesUpdate(null);
	}

	public void addZone(GeoZone zone) {getGeoController().addZone(zone);}
	public void deleteZone(GeoZone zone) {getGeoController().deleteZone(zone);}

	public void enterEditMode(final GeoZone zone)
	{
		BitmapDescriptor descriptor = UI.getBitmapDescriptor(mContext, R.drawable.ic_map_pin);
		Polygon poly = mZones.get(zone.id);
		// No editor is created for a zone without a drawn polygon.
		if(poly==null) {return;}

		polygonEditor = new PolyEditor(mMap, poly, descriptor)
		{
			@Override protected void onPolyUpdated(Polygon poly)
			{
				super.onPolyUpdated(poly);
				// The editor's own handling runs first, and then the vertices are written back to
				// the zone.
				GeoZoneViewController.this.onPolyUpdated(poly);
			}

			@Override protected void onComplete()
			{
				super.onComplete();
				GeoZoneViewController.this.exitEditMode(zone);
			}
		};
	}

	private void onPolyUpdated(Polygon poly)
	{
		Object tag = poly.getTag();
		if(!(tag instanceof GeoZone)) {return;}

		List<GeoVertex> vertexes = Utility.toVertexes(poly);
		// A null vertex list from toVertexes leaves the zone's previous vertices in place.
		if(vertexes==null) {return;}

		((GeoZone)tag).vertexes = vertexes;
	}

	protected void exitEditMode(GeoZone zone)
	{
		polygonEditor = null;
		// Sends the zone given to enterEditMode, while onPolyUpdated wrote the edits into the
		// polygon's tagged zone object.
		getGeoController().updateGeoZone(zone, mUpdateZoneCallback);
	}

	public boolean isInEdit()
	{
		return polygonEditor!=null;
	}
}
