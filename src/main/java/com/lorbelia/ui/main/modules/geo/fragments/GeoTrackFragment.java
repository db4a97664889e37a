/*
 * Draws one tracker's recorded path for a single chosen day. onCreate reads the tracker id and the
 * optional title from the arguments, and onCreateView labels the date button and requests the map.
 * onMapReady stores the map and loads that day through the geo service. The history is sorted by
 * time and consecutive repeats are dropped; the rest is drawn as a red polyline and the camera is
 * fitted to it. Picking a date in the dialog moves mDate, relabels the button, erases the old line
 * and reloads once a map is held.
 */
package com.lorbelia.ui.main.modules.geo.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.geo.Constants;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class GeoTrackFragment extends MainFragmentBase implements OnMapReadyCallback, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
    private static final String ARG_TRACKER = "tracker";
    private static final String ARG_TITLE = "title";

    private String mTracker;
    private String mTitle;
    private GeoAPI mGeo;
    private Button mBtnDate;
    private Polyline mTrack;
    private GoogleMap mMap;
    /**
     * Starts as now; the constructor cuts it to local midnight and onDateSet only changes the date
     * fields, so it always marks the start of a day.
     */
    private Calendar mDate = Calendar.getInstance();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        reloadTrack();
    }

    public GeoTrackFragment() {
        mDate.set(Calendar.HOUR_OF_DAY, 0);
        mDate.set(Calendar.MINUTE, 0);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }
    /**
     * The title is stored only when given; without it, getString returns null in onCreate and the
     * page title is left as it is.
     */
    public static GeoTrackFragment newInstance(String trackerId, String title) {
        GeoTrackFragment fragment = new GeoTrackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRACKER, trackerId);
        if (title != null)
            args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The window is the chosen local day: from mDate, its local midnight, to the next one.
     */
    private void reloadTrack() {
        long start = mDate.getTimeInMillis();
        Calendar next = (Calendar) mDate.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        // Adding one calendar day keeps local midnight across clock changes: on a day with a
        // one-hour daylight-saving shift the window is 23 or 25 hours rather than a fixed 24.
        long end = next.getTimeInMillis();

        callAsync(getGeoService().getHistory(mTracker, start, end), (call, response) -> {
            // Failed, null or empty responses return without touching the map, and the failure
            // callback does nothing, so the map stays as it was.
            if (!response.isSuccessful())
                return;

            List<GeoLocation> locations = response.body();

            if (null == locations)
                return;

            if (locations.isEmpty())
                return;

            // Sort locations by time
            Collections.sort(locations, (GeoLocation l, GeoLocation r) -> l.getTime().compareTo(r.getTime()));

            PolylineOptions pathLine =
                    new PolylineOptions()
                            .width(5)
                            .color(Color.RED)
                            .geodesic(true);
            LatLngBounds.Builder bounds = LatLngBounds.builder();
            LatLng lastPoint = null;

            for (GeoLocation loc : locations) {
                LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());

                // Only back-to-back repeats are skipped: points A, A, B, A give the path A, B, A.
                if ((lastPoint != null) && lastPoint.equals(point))
                    continue;

                lastPoint = point;
                pathLine.add(point);
                bounds.include(point);
            }

            // The drawn line is kept so removeTrack can erase it before another day is drawn.
            mTrack = mMap.addPolyline(pathLine);

            try {
                // The bounds hold at least one point here because the list was non-empty, and the
                // 100 pixel padding insets the fitted track. If the camera move throws, for
                // instance before the map has been laid out, the exception is swallowed: the line
                // stays drawn and the camera does not move.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
            }
            catch (Exception e) {

            }
        }, (call, e) -> {

        });
    }


    /**
     * With no line drawn it only clears the field, so it can be called at any time.
     */
    private void removeTrack() {
        if (null != mTrack)
            mTrack.remove();

        mTrack = null;
    }

    private void showPicker() {
        // The dialog opens on the current mDate; Calendar months are zero-based, which is what
        // DatePickerDialog expects.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                R.style.AlertDialogTheme,
                this,
                mDate.get(Calendar.YEAR),
                mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDismissListener(this);
        DatePicker datePicker = dialog.getDatePicker();
        // The latest selectable moment is now plus 86,400,000 ms, that is, one day ahead.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis() + 24 * 60 * 60 * 1000);
        dialog.show();
    }

    /**
     * Built on first use from the app's API factory and reused afterwards.
     */
    public GeoAPI getGeoService() {
        if (mGeo == null) {
            mGeo = App.get().getAPIFactory().create(GeoAPI.class, Constants.Geo.getGeoApi());
        }
        return mGeo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTracker = getArguments().getString(ARG_TRACKER);
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geo_track, container, false);

        this.setProgressView(view, R.id.shield);

        mBtnDate = view.findViewById(R.id.btn_date);
        String date = DateUtils.formatDateTime(App.get(), mDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
        mBtnDate.setText(date);
        mBtnDate.setOnClickListener((View v) -> showPicker());

        SupportMapFragment supportMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        // The track loads from onMapReady, so each new view draws the day held in mDate.
        supportMapFragment.getMapAsync(this);

        if (mTitle != null)
            this.setTitle(mTitle);

        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Hours and smaller fields stay at midnight, so reloadTrack still covers the whole chosen
        // day.
        mDate.set(year, month, dayOfMonth);
        String date = DateUtils.formatDateTime(App.get(), mDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
        mBtnDate.setText(date);

        // The old track is removed first so that two days are never drawn on top of each other.
        // Before the map is ready, onMapReady loads the chosen day.
        removeTrack();
        if (mMap != null)
            reloadTrack();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
