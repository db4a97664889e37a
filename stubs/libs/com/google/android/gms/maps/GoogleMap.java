// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps), which cannot be
// had here. A map that draws nothing: it keeps the markers, polygons, lines and camera the app
// sets, calls the listeners the app sets, and lets a test act as the user (click, drag, pan).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private boolean mLoaded;

    private OnCameraMoveStartedListener mCameraMoveStartedListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMarkerDragListener mMarkerDragListener;
    private OnPolygonClickListener mPolygonClickListener;

    /**
     * @param view the map's view; its size is the size of the map
     */
    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, mMarkers);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, mPolygons);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, mPolylines);
    }

    /**
     * Nothing is drawn, so the camera gets there at once.
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * @throws SecurityException when turned on without a location permission
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /**
     * The callback runs once, when the map has its size; if it has it already, soon after this
     * call.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
        if (mLoaded && callback != null) {
            mView.post(this::fireLoaded);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        mPolygonClickListener = listener;
    }

    // region What the user does (called by tests in place of touches)

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** The polygons on the map, oldest first. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    /** The lines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /**
     * A tap on a marker. Unless the click listener takes it, the marker's info window opens and
     * the camera moves to it.
     */
    public void clickMarker(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        changeCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom),
                OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /**
     * A tap on the map where no marker is: the top clickable polygon holding the point gets it,
     * else the map. Open info windows close.
     */
    public void clickMap(LatLng point) {
        for (Marker m : mMarkers) {
            m.hideInfoWindow();
        }
        for (int i = mPolygons.size() - 1; i >= 0; --i) {
            Polygon polygon = mPolygons.get(i);
            if (polygon.isClickable() && contains(polygon.getPoints(), point)) {
                if (mPolygonClickListener != null) {
                    mPolygonClickListener.onPolygonClick(polygon);
                }
                return;
            }
        }
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    /**
     * A long press on a draggable marker, a drag and a release at the given point.
     */
    public void dragMarker(Marker marker, LatLng to) {
        if (!mMarkers.contains(marker) || !marker.isDraggable()) {
            return;
        }
        if (mMarkerDragListener != null) {
            mMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mMarkerDragListener != null) {
            mMarkerDragListener.onMarkerDrag(marker);
            mMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    /**
     * The user pans or zooms the map.
     */
    public void moveCameraByGesture(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_GESTURE);
    }

    // endregion

    /**
     * Called by SupportMapFragment when the view is laid out. The first time it has a size the map
     * counts as loaded.
     */
    void onLayout() {
        if (!mLoaded && mView.getWidth() > 0 && mView.getHeight() > 0) {
            mLoaded = true;
            fireLoaded();
        }
    }

    private void fireLoaded() {
        OnMapLoadedCallback callback = mMapLoadedCallback;
        mMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    private void changeCamera(CameraUpdate update, int reason) {
        CameraPosition next = update.mChange.apply(mCamera, mView.getWidth(), mView.getHeight(), density());
        if (mCameraMoveStartedListener != null) {
            mCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        mCamera = CameraPosition.fromLatLngZoom(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    private boolean hasPermission(String permission) {
        Context context = mView.getContext();
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Even-odd rule on the Mercator plane. */
    private static boolean contains(List<LatLng> ring, LatLng point) {
        double px = Projection.worldX(point);
        double py = Projection.worldY(point);
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = Projection.worldX(ring.get(i));
            double yi = Projection.worldY(ring.get(i));
            double xj = Projection.worldX(ring.get(j));
            double yj = Projection.worldY(ring.get(j));
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
