/*
 * Runs the panel for creating a geozone. It shows the root view, proposes a free default name and
 * keeps Save enabled only while the name passes the uniqueness validator. On Save it projects the
 * viewfinder's four screen corners to map coordinates and hands the resulting four-vertex zone to
 * the zone view controller, then hides the panel and notifies the listener. Cancel hides the panel
 * the same way without creating anything.
 */
package com.lorbelia.ui.main.modules.geo.contollers;

import com.google.android.gms.maps.GoogleMap;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.geo.model.GeoVertex;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.ui.main.modules.kids.utility.FleetUtility;
import com.lorbelia.utility.forms.UniqueTextValidator;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CreateGeoZoneController
{
	/**
	 * Called once the panel hides, whether by Save or by Cancel.
	 */
	public interface IListener
	{
		void onClosed();
	}

	private final ViewGroup        mRoot;
	private final GeoZoneViewController mController;
	private final GoogleMap                  mMap;
	private final IListener        mListener;
	private final View             mViewfinder;
	private final View             mBtnSave;
	private final EditText         mEdName;
	/**
	 * Captured before the validator is attached, so either way of closing can put the field's
	 * starting background back.
	 */
	private final Drawable         mOriginalFieldBackground;

	public CreateGeoZoneController(GeoZoneViewController controller, ViewGroup root, IListener listener)
	{
		mController = controller;
		mMap        = controller.getMap();
		mListener   = listener;
		mRoot       = root;
		root.setVisibility(View.VISIBLE);
		mViewfinder = root.findViewById(R.id.cnt_mask);
		mEdName     = root.findViewById(R.id.ed_zone_name);
		mBtnSave    = root.findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(v -> addZone());
		root.findViewById(R.id.btn_cancel).setOnClickListener(v -> close());

		UniqueTextValidator validator = new UniqueTextValidator(mEdName, true, getNames())
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					super.afterTextChanged(s);
					mBtnSave.setEnabled(isValid());
				}
			};

		// The base name plus a space is passed to findFreeName together with all current zone
		// names, so the proposal avoids names already taken.
		String defaultName = root.getContext().getString(R.string.geozone_base_name) + " ";
		defaultName = FleetUtility.findFreeName(defaultName, getNames());
		mOriginalFieldBackground = mEdName.getBackground();
		mEdName.setText(defaultName);
		mEdName.setSelection(defaultName.length());
		// Attached after setText, so filling in the default name does not trigger the validator's
		// callback.
		mEdName.addTextChangedListener(validator);
	}

	private void addZone()
	{
		Rect rect = new Rect();
		mViewfinder.getGlobalVisibleRect(rect);
		mViewfinder.getDrawingRect(rect);
		// Moves the rectangle into the root's coordinate space before its corners are projected to
		// latitude and longitude.
		mRoot.offsetDescendantRectToMyCoords(mViewfinder, rect);
		LatLng topLeft     = mMap.getProjection().fromScreenLocation(new Point(rect.left,  rect.top));
		LatLng topRight    = mMap.getProjection().fromScreenLocation(new Point(rect.right, rect.top));
		LatLng bottomRight = mMap.getProjection().fromScreenLocation(new Point(rect.right, rect.bottom));
		LatLng bottomLeft  = mMap.getProjection().fromScreenLocation(new Point(rect.left,  rect.bottom));

		GeoZone zone = new GeoZone();
		zone.metadata = "Fleet";
		zone.name = mEdName.getText().toString();
		// Vertices go clockwise from the top-left corner on screen, so the zone matches the
		// rectangle seen through the viewfinder.
		zone.vertexes.add(new GeoVertex(topLeft.latitude,     topLeft.longitude));
		zone.vertexes.add(new GeoVertex(topRight.latitude,    topRight.longitude));
		zone.vertexes.add(new GeoVertex(bottomRight.latitude, bottomRight.longitude));
		zone.vertexes.add(new GeoVertex(bottomLeft.latitude,  bottomLeft.longitude));

		mController.addZone(zone);

		mRoot.setVisibility(View.GONE);
		mEdName.setBackground(mOriginalFieldBackground);

		if(mListener!=null) {mListener.onClosed();}
	}

	private void close()
	{
		mEdName.setBackground(mOriginalFieldBackground);
		mRoot.setVisibility(View.GONE);
		if(mListener!=null) {mListener.onClosed();}
	}

	private List<String> getNames()
	{
		// Names are read fresh from the app's geo controller on each call, so they reflect the
		// zones loaded at that moment.
		List<GeoZone> content = App.get().getGeoController().getZones();
		List<String>  names   = new ArrayList<>(content.size());
		for(GeoZone dev : content) {names.add(dev.name);}
		return names;
	}
}
