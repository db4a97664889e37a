/*
 * Shows the fleet items as a list and as map markers, switching between them through a bottom
 * navigation bar and a view switcher, and replaces both with a web promo page while the fleet is
 * empty. updateItems fetches the fleet, merges positions into the mGeoObjects cache, refreshes the
 * adapter, then triggers position reloads, marker placement and an alert fetch. Two
 * self-rescheduling runnables, started in onResume, repeat the item and position refreshes.
 * Markers live in mMarkers keyed by item id and are reconciled on each displayGeoObjects pass. The
 * camera fits all markers unless mAutoZoomTimeout lies in the future after a gesture, a marker
 * click or an explicit zoom.
 */
package com.lorbelia.ui.main.modules.kids.fragmends;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.fleet.FleetAPI;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.api.fleet.model.FleetItemCreateError;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.utility.Permissions;
import com.lorbelia.ui.imageupload.PhotoUploadActivity;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.geo.contollers.CreateGeoZoneController;
import com.lorbelia.ui.main.modules.geo.contollers.GeoZoneViewController;
import com.lorbelia.ui.main.modules.geo.fragments.GeoTrackFragment;
import com.lorbelia.ui.main.modules.geo.utility.GeoZoneActionsMenu;
import com.lorbelia.ui.main.modules.kids.activities.FleetShareActivity;
import com.lorbelia.ui.main.modules.kids.adapters.FleetItemRecyclerViewAdapter;
import com.lorbelia.ui.main.modules.kids.utility.FleetUtility;
import com.lorbelia.ui.main.modules.kids.utility.MapMarkerImages;
import com.lorbelia.ui.main.modules.kids.views.BottomSheetHolder;
import com.lorbelia.ui.main.modules.kids.views.FleetItemEditor;
import com.lorbelia.utility.DataCache;
import com.lorbelia.utility.WebViewHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.rits.cloning.Cloner;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KidsFragment extends MainFragmentBase implements FleetItemRecyclerViewAdapter.IListener,
		OnMapReadyCallback {

	public static final String ARG_OBJECT_ID = "ARG_OBJECT_ID";
	/**
	 * Request code that ties the PhotoUploadActivity result back to onActivityResult.
	 */
	private static final int SELECT_PHOTO_CODE = 1;
	/**
	 * Refresh periods for mItemsUpdater (every 60 000 ms) and mGeoUpdater (every 10 000 ms).
	 */
	private static final int sITEMS_UPDATE_MS = 60 * 1000;
	private static final int sGEO_UPDATE_MS = 10000;
	/**
	 * Avatar size handed to PhotoUploadActivity.makeIntent.
	 */
	private static final int s_avatarDimensions = 128;
	private List<FleetItem> mFleet = new ArrayList<>();
	/**
	 * Alerts keyed by owner link, so isAlert can match them against an item's getLink().
	 */
	private HashMap<String, Alert> mAlerts = new HashMap<>();
	/**
	 * Positions keyed by geo id, filled both from fleet responses and from batch position
	 * requests.
	 */
	private DataCache<String, GeoLocation> mGeoObjects = new DataCache<>();
	private MapMarkerImages mMapPinImages;
	private BottomNavigationView mNavigationView;
	private WebView mWebView;
	private ViewSwitcher mFlipper;
	private GoogleMap mMap;
	private GeoAPI mGeoAPI;
	private AlertAPI mAlertAPI;
	private FleetAPI mFleetAPI;
	private FleetItemRecyclerViewAdapter mAdapter;
	private GeoZoneViewController mGeoZoneViewController;
	// Auto-zoom to all markers is suppressed until this time (ms)
	private long mAutoZoomTimeout;
	private View mBottomSheet;
	private BottomSheetBehavior mBottomSheetBeh;

	/**
	 * Batch loader given to the cache: it requests all queued ids in one positions call and takes
	 * them off the cache's queue on both success and failure.
	 */
	private DataCache.IBatchLoader<String, GeoLocation> mGeoLoader = (ids, geos) -> {

		// An empty batch makes no network call.
		if (ids.isEmpty()) {
			return;
		}
		callAsync(getGeo().getPositions(ids.toArray(new String[]{})), (call, resp) -> {

			mGeoObjects.removeFromQueue(ids);

			if (checkInvisibleOrFailed(resp)) {
				return;
			}
			Map<String, GeoLocation> lst = resp.body();
			// A null or empty answer leaves both the cache and the view untouched.
			if (null == lst || lst.isEmpty()) {
				return;
			}
			mGeoObjects.putAll(lst);
			// Copies the new positions onto the items, then rebinds the list and redraws the
			// markers.
			updateFleetItemsLocations();
		}, (call, t) -> {
			mGeoObjects.removeFromQueue(ids);
		});
	};

	/**
	 * Returns true when the fragment is no longer added, in which case the result is dropped
	 * without a message, or when resp.isSuccessful() is false, in which case the error is shown. Callers stop
	 * on true.
	 */
	private <T> boolean checkInvisibleOrFailed(Response<T> resp) {

		if (!isAdded()) {
			return true;
		}
		if (!resp.isSuccessful()) {
			showRequestError(resp);
			return true;
		}
		return false;
	}

	/**
	 * Stores the map, draws the markers once the map has loaded, and pauses auto-fit for 10 s
	 * whenever the camera moves because of a user gesture. My-location is shown only when GPS
	 * permission is granted. The zone controller is subclassed so that leaving zone edit mode puts
	 * this fragment's marker and polygon listeners back in place.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;

		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.setOnMapLoadedCallback(this::displayGeoObjects);

		reattachListeners();

		mMap.setOnCameraMoveStartedListener(reason -> {
			// camera move started by user gesture
			if (GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE == reason) {
				pauseAutoZoom();
			}
		});

		FragmentActivity ctx = getActivity();

		if (Permissions.canGPS(ctx)) {
			mMap.setMyLocationEnabled(true);
		}

		mGeoZoneViewController = new GeoZoneViewController(getViewLifecycleOwner(), googleMap, ctx) {
			@Override
			protected void exitEditMode(GeoZone geo) {
				super.exitEditMode(geo);
				reattachListeners();
			}
		};
	}

	/**
	 * Builds a default item with active, alert and tracking set, named from the base tracker name
	 * plus a space and a name not yet in the fleet. The editor dialog calls createItem on confirm.
	 * While mFleetAPI is null, which happens when onAttach found no factory, the button does
	 * nothing.
	 */
	private void addItem(View view) {

		if (null == mFleetAPI) {
			return;
		}

		List<String> usedNames = getUsedNames();

		FleetItem item = new FleetItem();
		item.displayName = FleetUtility.findFreeName(getString(R.string.kids_tracker_base_name) + " ", usedNames);
		item.active = true;
		item.alertEnabled = true;
		item.geoTrackingEnabled = true;
		FleetItemEditor.showAsDialog(getActivity(), item, usedNames, this::createItem);
	}

	// Shows the promo page instead of navigation while the fleet is empty
	private void checkPromo() {

		// The visibility checks mean the promo URL is loaded only when switching to the promo, not
		// on every refresh.
		if (mFleet.isEmpty()) {

			if (View.VISIBLE == mWebView.getVisibility()){
				return;
			}
			mNavigationView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl("https://tracker.example/mobilev1/deti.html");
			// Also resets the switcher to the list page, so the next fleet starts on the list.
			mFlipper.setDisplayedChild(0);
		} else {

			if (View.VISIBLE != mWebView.getVisibility()){
				return;
			}
			mWebView.setVisibility(View.GONE);
			mNavigationView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the new item, then shows its QR dialog and reloads the fleet.
	 */
	private void createItem(FleetItem item) {

		callAsync(mFleetAPI.create(Defines.APPLICATION_ID, item), (call, res) -> {

			if (!isAdded()) {
				return;
			}
			if (!res.isSuccessful()) {

				// An "Insufficient funds" error body gets its own message, and any other failure
				// the generic request error.
				FleetItemCreateError data = RetrofitErrorHandler.getError(res, FleetItemCreateError.class);

				if (null != data && "Insufficient funds".equals(data.error)) {
					showError(R.string.msg_insufficient_funds);
				} else {
					showRequestError(res);
				}
				return;
			}
			// The response body is the server-assigned id, which the QR dialog needs.
			item.id = res.body();
			onShowQR(item);
			updateItems();
		}, null);
	}

	/**
	 * Reconciles markers with the fleet, and runs only once the map is ready and the map page
	 * (child 1) is shown. Example: with markers for A, B and C, a fleet of A and B, and B without
	 * any known position, unused starts as {A, B, C}. A's marker is moved and A is dropped from
	 * unused, B is skipped, so the markers for B and C are removed.
	 */
	private void displayGeoObjects() {

		if (null == mMap) {
			return;
		}

		if (1 != mFlipper.getDisplayedChild()) {
			return;
		}

		Set<String> unused = new HashSet<>(mMarkers.keySet());

		for (FleetItem item : mFleet) {

			String id = item.getId();
			GeoLocation geo = item.location;
			// Items without their own position take the cached one. getOrQuery goes to the cache,
			// and the batchLoad call at the end runs mGeoLoader for queued ids.
			if (null == geo) {

				String geoId = item.getGeoId();
				geo = mGeoObjects.getOrQuery(geoId, null);
				if (null == geo) {
					continue;
				}
				item.location = geo;
			}

			LatLng pos = new LatLng(geo.getLatitude(), geo.getLongitude());
			Marker marker = mMarkers.get(id);

			if (null == marker) {
				marker = mMap.addMarker(new MarkerOptions().position(pos));
				// Puts the bottom centre of the pin icon on the position.
				marker.setAnchor(0.5f, 1.0f);
				mMarkers.put(id, marker);
			} else {
				marker.setPosition(pos);
				unused.remove(id);
			}

			marker.setTag(item);
			// The icon may be set later, through onMarkerLoaded in onAttach.
			mMapPinImages.setupIcon(item, marker);
			marker.setTitle(item.getDisplayName());
		}

		for (String id : unused) {
			Marker marker = mMarkers.remove(id);
			marker.remove();
		}

		// Fits all markers with 100 px padding, unless auto-fit is paused, there are no markers,
		// or a zone is being edited. Any exception from building or animating is ignored, and the
		// camera stays where it is.
		if (mAutoZoomTimeout < System.currentTimeMillis() && !mMarkers.isEmpty() && !mGeoZoneViewController.isInEdit()) try {
			LatLngBounds.Builder bld = LatLngBounds.builder();
			for (Marker m : mMarkers.values()) {
				bld.include(m.getPosition());
			}
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bld.build(), 100));
		} catch (Exception ignored) {

		}
		mGeoObjects.batchLoad(mGeoLoader);
	}

	/**
	 * Both services are created lazily on first use and then reused.
	 */
	private AlertAPI getAlertService() {

		if (null == mAlertAPI) {
			mAlertAPI = App.get().getAPIFactory().create(AlertAPI.class, Constants.getAlertApi());
		}
		return mAlertAPI;
	}

	private GeoAPI getGeo() {

		if (null == mGeoAPI) {
			APIFactory api = App.get().getAPIFactory();
			mGeoAPI = api.create(GeoAPI.class, com.lorbelia.api.geo.Constants.Geo.getGeoApi());
		}
		return mGeoAPI;
	}

	/**
	 * Display names of the current fleet, duplicates kept, used to keep new and edited names
	 * distinct.
	 */
	private List<String> getUsedNames() {

		List<String> usedNames = new ArrayList<>();

		for (FleetItem item : mFleet) {
			usedNames.add(item.displayName);
		}
		return usedNames;
	}

	public static KidsFragment newInstance() {
		KidsFragment fragment = new KidsFragment();
		return fragment;
	}

	/**
	 * Gives the user 10 s before auto-fit may move the camera again.
	 */
	private void pauseAutoZoom() {
		mAutoZoomTimeout = System.currentTimeMillis() + 10000;
	}

	private void reattachListeners() {
		mMap.setOnMarkerClickListener(mMarkerListener);
		mMap.setOnPolygonClickListener(mPolyListener);
	}

	/**
	 * Replaces mAlerts only when a body arrives. If two alerts share an owner link, the later one
	 * wins.
	 */
	private void updateAlerts() {

		AlertAPI api = getAlertService();
		if (null == api) {
			return;
		}
		callAsync(api.getAlerts("activeforme"), (call, res) -> {

			if (checkInvisibleOrFailed(res)) {
				return;
			}
			List<Alert> alerts = res.body();
			if (null != alerts) {
				mAlerts.clear();

				for (Alert alert : alerts) {
					String link = alert.getOwnerLink();
					mAlerts.put(link, alert);
				}
			}
			// The rows show the alert state, so they are bound again.
			mAdapter.notifyDataSetChanged();
			// Redraw runs setupIcon again on every marker.
			displayGeoObjects();
		}, null);
	}

	private void updateAllGeos() {
		mGeoObjects.batchUpdate(mGeoLoader);
	}

	private void updateFleetItemsLocations() {

		for (FleetItem item : mFleet) {
			GeoLocation location = mGeoObjects.get(item.geoId);
			FleetUtility.updateFleetItemLocation(item, location);
		}
		mAdapter.notifyDataSetChanged();

		displayGeoObjects();
	}

	/**
	 * Sends the edited item, then reloads the whole fleet instead of patching the local list.
	 */
	private void updateItem(FleetItem item) {
		callAsync(mFleetAPI.update(Defines.APPLICATION_ID, item), (call, res) -> {
			if (checkInvisibleOrFailed(res)) {
				return;
			}
			updateItems();
		}, null);
	}

	/**
	 * Markers keyed by item id. Both displayGeoObjects and the icon loader read this map.
	 */
	private Map<String, Marker> mMarkers = new HashMap<>();

	/**
	 * Each run reschedules itself, so one callDelayed in onResume keeps the refresh going.
	 */
	private Runnable mItemsUpdater = new Runnable() {

		@Override
		public void run() {
			updateItems();
			callDelayed(mItemsUpdater, sITEMS_UPDATE_MS);
		}
	};

	private Runnable mGeoUpdater = new Runnable() {

		@Override
		public void run() {
			updateAllGeos();
			callDelayed(mGeoUpdater, sGEO_UPDATE_MS);
		}
	};

	/**
	 * Fetches the fleet and drives the rest of the refresh: list, promo check, position reload,
	 * markers and then alerts.
	 */
	private void updateItems() {

		if (null == mFleetAPI) {
			return;
		}
		callAsync(mFleetAPI.getFleet(Defines.APPLICATION_ID), (call, resp) -> {

			if (checkInvisibleOrFailed(resp)) {
				return;
			}
			List<FleetItem> items = resp.body();

			if (null == items) {
				return;
			}

			// Positions sent with the fleet seed the cache. Items sent without one take the cached
			// position.
			for (FleetItem item : items) {
				GeoLocation location = item.location;
				if (null == location) {
					item.location = mGeoObjects.get(item.geoId);
				} else {
					mGeoObjects.put(item.geoId, location);
				}
			}

			// Switches the progress indicator when the first non-empty fleet replaces an empty
			// one.
			if (mFleet.isEmpty() && !items.isEmpty()) {
				setProgressView(getView(), R.id.scan_bar);
			}

			// Contents are replaced in place because the adapter was built over this same list.
			mFleet.clear();
			mFleet.addAll(items);
			mAdapter.notifyDataSetChanged();

			checkPromo();

			updateAllGeos();
			displayGeoObjects();

			updateAlerts();
		}, null);
	}

	/**
	 * Centres on the item at zoom 16 and keeps auto-fit off for 20 s, so the refresh doesn't zoom
	 * straight back out.
	 */
	private void zoom(FleetItem fleetItem) {

		LatLng pos = new LatLng(fleetItem.location.getLatitude(), fleetItem.location.getLongitude());
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 16));
		mAutoZoomTimeout = System.currentTimeMillis() + 20000;
	}

	/**
	 * Consumes back only while the promo page is visible and has history to go back to.
	 */
	@Override
	public boolean goBack() {

		if (View.VISIBLE != mWebView.getVisibility()) {
			return false;
		}
		if (!mWebView.canGoBack()) {
			return false;
		}
		mWebView.goBack();
		return true;
	}

	@Override
	public boolean isAlert(FleetItem data) {
		return mAlerts.containsKey(data.getLink());
	}

	/**
	 * Finds the item by the "itemId" extra set in onChangeImage, stores the uploaded image id as
	 * its avatar, and sends the update. Results with no image id are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (SELECT_PHOTO_CODE == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				String id = data.getStringExtra("imageId");
				if (null != id && !id.isEmpty()) {
					String target = data.getStringExtra("itemId");

					for (FleetItem item : mFleet) {
						if (item.id.equals(target)) {
							item.avatarId = id;
							updateItem(item);
							break;
						}
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Without an API factory the method returns early, which leaves mFleetAPI and mMapPinImages
	 * null. The pin loader sets an icon only if the item still has a marker when loading finishes.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		CoreApp core = CoreApp.getCore();
		APIFactory factory = core.getAPIFactory();
		if (null == factory) {
			return;
		}
		mFleetAPI = factory.create(FleetAPI.class, com.lorbelia.api.fleet.Constants.getFleetAPI());
		mMapPinImages = new MapMarkerImages(context) {
			@Override
			protected void onMarkerLoaded(BitmapDescriptor bitmapDescriptor, FleetItem fleetItem) {
				Marker marker = mMarkers.get(fleetItem.id);
				if (null != marker) {
					marker.setIcon(bitmapDescriptor);
				}
			}
		};
	}

	@Override
	public void onChangeImage(FleetItem data) {

		Intent intent = PhotoUploadActivity.makeIntent(this, s_avatarDimensions, true);
		intent.putExtra("itemId", data.id);
		startActivityForResult(intent, SELECT_PHOTO_CODE);
	}

	/**
	 * Builds the list (switcher child 0) and map (child 1) pages, the bottom sheet, the promo web
	 * view and the zone-creation button, then requests the map asynchronously.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_kids_list, container, false);

		view.findViewById(R.id.fab).setOnClickListener(this::addItem);

		setProgressView(view, R.id.shield);

		RecyclerView list = view.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(list.getContext()));
		list.setAdapter(mAdapter = new FleetItemRecyclerViewAdapter(mFleet, this));

		mNavigationView = view.findViewById(R.id.navigation);

		mNavigationView.setOnNavigationItemSelectedListener(item -> {

			int id = item.getItemId();
			// The list tab reloads the fleet and the map tab redraws the markers.
			if (R.id.navigation_list == id) {
				mFlipper.setDisplayedChild(0);
				updateItems();
				return true;
			} else if (R.id.navigation_map == id) {
				mFlipper.setDisplayedChild(1);
				displayGeoObjects();
				return true;
			}
			return false;
		});

		mFlipper = view.findViewById(R.id.cnt_flipper);

		mBottomSheet = view.findViewById(R.id.cnt_details);

		mBottomSheetBeh = BottomSheetBehavior.from(mBottomSheet);
		// The details sheet stays hidden until a marker is clicked.
		mBottomSheetBeh.setState(BottomSheetBehavior.STATE_HIDDEN);

		mWebView = view.findViewById(R.id.webView);
		WebViewHelper.attach(mWebView);

		ViewGroup mask = view.findViewById(R.id.cnt_zone_mask);
		SpeedDialView btn = view.findViewById(R.id.btn_speed_dial);

		btn.addActionItem(new SpeedDialActionItem.Builder(R.string.btn_create_geozone, R.drawable.ic_add)
				.setLabel(R.string.btn_create_geozone)
				.create());

		btn.setOnActionSelectedListener(actionItem -> {

			// Turns auto-fit off while a zone is drawn. It stays off until a gesture, a marker
			// click or a zoom sets a new timeout. The controller's callback shows the button
			// again.
			if (R.string.btn_create_geozone == actionItem.getId()) {
				btn.setVisibility(View.GONE);
				mAutoZoomTimeout = Long.MAX_VALUE;
				new CreateGeoZoneController(mGeoZoneViewController, mask, () -> btn.setVisibility(View.VISIBLE));
				btn.close(true);
				return true;
			}
			return false;
		});

		((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

		setTitle(R.string.page_kids);

		return view;
	}

	/**
	 * Markers whose tag is not a fleet item return false, so the map falls back to its default
	 * click handling. Fleet markers open the details sheet expanded.
	 */
	private GoogleMap.OnMarkerClickListener mMarkerListener = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			pauseAutoZoom();
			Object tag = marker.getTag();
			if (!(tag instanceof FleetItem)) {
				return false;
			}
			marker.showInfoWindow();
			BottomSheetHolder.from(mBottomSheet).show((FleetItem) tag);
			mBottomSheetBeh.setState(BottomSheetBehavior.STATE_EXPANDED);
			return true;
		}
	};

	/**
	 * Polygons tagged with a zone open the zone actions menu.
	 */
	private GoogleMap.OnPolygonClickListener mPolyListener = new GoogleMap.OnPolygonClickListener() {
		@Override
		public void onPolygonClick(Polygon polygon) {
			GeoZone geo = (GeoZone) polygon.getTag();
			if (null != geo) {
				new GeoZoneActionsMenu(getActivity(), mGeoZoneViewController, geo);
			}
		}
	};

	/**
	 * Edits go to a deep clone, so the listed item changes only after the server update and the
	 * reload that follows.
	 */
	@Override
	public void onEdit(FleetItem data) {

		FleetItem item = Cloner.standard().deepClone(data);

		FleetItemEditor.showAsDialog(getActivity(), item, getUsedNames(), this::updateItem);
	}

	/**
	 * An alert posted on the event bus triggers an alert refresh on the main thread.
	 */
	@Subscribe (threadMode = ThreadMode.MAIN)
	public void onEvent(Alert event) {
		updateAlerts();
	}

	/**
	 * Unregisters from the bus, paired with the register at the end of onResume.
	 */
	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	/**
	 * Reloads the fleet, schedules both periodic refreshes and subscribes to alert events.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateItems();
		if (!mFleet.isEmpty()) {
			setProgressView(getView(), R.id.scan_bar);
		}
		callDelayed(mItemsUpdater, sITEMS_UPDATE_MS);
		callDelayed(mGeoUpdater, sGEO_UPDATE_MS);
		EventBus.getDefault().register(this);
	}

	/**
	 * Selecting the map tab runs the navigation listener, which switches pages and draws the
	 * markers. The zoom waits 500 ms, and any exception it throws is ignored.
	 */
	@Override
	public void onShowOnMap(FleetItem data) {

		if (null == mMap) {
			return;
		}

		mNavigationView.setSelectedItemId(R.id.navigation_map);

		callDelayed(() -> {

			try {
				zoom(data);
			} catch (Exception ignored) {

			}
		}, 500);
	}

	@Override
	public void onShowQR(FleetItem data) {
		BarcodeDlg.show(this, data);
	}

	@Override
	public void onShowShare(FleetItem data) {
		FleetShareActivity.start(getActivity(), data.id);
	}

	@Override
	public void onShowTrack(FleetItem data) {

		// Opens the track view for the item's geo id, under the tag "track".
		pushFragment(GeoTrackFragment.newInstance(data.geoId, data.displayName), "track");
	}

}
