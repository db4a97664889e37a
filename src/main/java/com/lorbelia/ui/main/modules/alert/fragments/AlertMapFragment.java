/*
 * Shows the alerts returned by getAlerts as markers on a map, and the details of a tapped marker
 * in a bottom sheet. requestUpdate fetches the alerts, the callback stores them in mAlerts, and
 * displayGeoObjects syncs the markers. Each run hands mUpdateCB to callDelayed so another request
 * follows one second later, and a posted Alert event also triggers one. Owner accounts for marker
 * titles are fetched lazily into mUsers, with mAwaitedIds holding ids still in flight, and each
 * arrival redraws the markers. On every resume the markers are dropped and the map is requested
 * again; its ready callback starts the requests.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.ui.settings.fragments.GeoPreferenceFragment;
import com.lorbelia.utility.UI;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertMapFragment extends MainFragmentBase implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

	private String sTAG		= "AlertMapFragment";
	private View mBottomSheet;
	private BottomSheetBehavior mBottomSheetBeh;
	private UserAPI mUserAPI;
	private AlertAPI mAlert;
	private Runnable mUpdateCB;
	private GoogleMap mMap;
	/**
	 * Markers are keyed by the alert's owner link, so one owner has at most one marker, showing
	 * the last of its alerts in the list.
	 */
	private Map<String, Marker> mMarkers	= new HashMap<>();
	private List<Alert> mAlerts			= new ArrayList<>();
	/**
	 * Owner accounts keyed by owner id; a null value counts as missing and is requested again.
	 */
	private HashMap<String, Account> mUsers = new HashMap<>();
	/**
	 * Owner ids whose account request is still pending, so repeated redraws don't request them
	 * twice.
	 */
	private Set<String> mAwaitedIds		= new HashSet<>();
	private BitmapDescriptor mIconAlertActive;
	private BitmapDescriptor mIconAlertOff;

	private synchronized void displayGeoObjects() {

		if (mMap == null)
			return;

		// Starts as every existing key and loses each one still backed by an alert, so what
		// remains is stale. For example, markers A and B with alerts for A and C move A, add C and
		// remove B.
		Set<String> markersRemoveTmp	= new HashSet<>(mMarkers.keySet());
		Set<String> usersRequestTmp		= new HashSet<>();

		for (Alert alert : mAlerts) {
			GeoLocation loc		= alert.getLocation();
			if (loc == null)
				continue;

			String id = alert.getOwnerLink();
			// Only alerts with a location and an owner link containing "Account" get a marker.
			if (Strings.isNullOrEmpty(id) || !id.contains("Account"))
				continue;

			String userId	= alert.getOwnerId();
			Account account	= mUsers.get(userId);
			if (account == null)
				usersRequestTmp.add(userId);

			Marker marker	= mMarkers.get(id);
			if (marker != null) {
				marker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
				markersRemoveTmp.remove(id);
			}
			else {
				MarkerOptions options	= new MarkerOptions();
				options.position(new LatLng(loc.getLatitude(), loc.getLongitude()));
				marker = mMap.addMarker(options);
				// Anchors the icon at its bottom centre so the point rests on the location.
				marker.setAnchor(0.5f, 1.0f);
				mMarkers.put(id, marker);
			}

			// The tag, icon and title are refreshed on every pass, so a reused marker shows its
			// owner's current alert.
			marker.setTag(alert);
			setupIcon(alert, marker);
			marker.setTitle(account != null? UI.getDisplayName(account, null) : id);
		}

		// Removes each stale entry from the cache and its marker from the map in one step.
		for (String oldMarker : markersRemoveTmp)
			mMarkers.remove(oldMarker).remove();

		requestUserInfo(usersRequestTmp);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		Context context	= getActivity();
		mMap = googleMap;
		mMap.setOnMarkerClickListener(this);
		mMap.getUiSettings().setMapToolbarEnabled(false);

		boolean coarsePerm	= ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean finePerm	= ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		// The my-location layer is turned on only when a location permission is granted, since the
		// Maps API rejects it otherwise.
		if (coarsePerm || finePerm)
			mMap.setMyLocationEnabled(true);

		requestUpdate();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Object tag	= marker.getTag();
		// Markers without an Alert tag return false, leaving the map's default click handling.
		if (!(tag instanceof Alert))
			return false;

		Alert alert	= (Alert) tag;
		Account account	= mUsers.get(alert.getOwnerId());
		marker.showInfoWindow();

		TextView lbl	= mBottomSheet.findViewById(R.id.lbl_title);
		// The account can still be missing when its request hasn't returned.
		final String displayName = UI.getDisplayName(account, null);
		lbl.setText(displayName);

		lbl	= mBottomSheet.findViewById(R.id.lbl_details);
		StringBuilder sb	= new StringBuilder();
		// Null parts become empty strings, so a reason of "Fall" with no details yields "Fall "
		// with a trailing space.
		String details		= Joiner.on(" ").join(
				alert.getReason() == null ? "" : alert.getReason(),
				alert.getDetails() == null ? "" : alert.getDetails())
				;

		sb.append(details);
		// The raise time is added on a second line only while the alert is active now.
		if (alert.isActiveNow()) {
			sb.append('\n');
			sb.append(alert.getRaisedAt().toString());
		}
		lbl.setText(sb.toString());

		View directionsBtn	= mBottomSheet.findViewById(R.id.btn_directions);
		// The directions button shows only for an alert with a location. Otherwise its listener is
		// cleared, so a previous alert's route can't be opened.
		if (alert.getLocation() != null) {
			directionsBtn.setOnClickListener(v -> {
				GeoLocation loc	= alert.getLocation();
				UI.showDirections(v.getContext(), loc, displayName);
			});
			directionsBtn.setVisibility(View.VISIBLE);
		}
		else {
			directionsBtn.setOnClickListener(null);
			directionsBtn.setVisibility(View.GONE);
		}

		mBottomSheetBeh.setState(BottomSheetBehavior.STATE_EXPANDED);
		return true;
	}

	private void setupIcon(Alert alert, Marker marker) {

		// Each of the two icons is built on first use and then reused for all later markers.
		marker.setIcon(alert.isActiveNow() ?
				mIconAlertActive != null ? mIconAlertActive : (mIconAlertActive = UI.getBitmapDescriptor(getContext(), R.drawable.ic_protection_alert_small))
				:
				mIconAlertOff	 != null ? mIconAlertOff :	  (mIconAlertOff = UI.getBitmapDescriptor(getContext(), R.drawable.ic_protection_on_small))
		);

	}


	public static AlertMapFragment newInstance() {
		AlertMapFragment fragment = new AlertMapFragment();
		return fragment;
	}

	public AlertMapFragment() {
		mUpdateCB = () -> {
			requestUpdate();
		};
	}


	private void requestUpdate() {
		getAlertService().getAlerts("activeforme").enqueue(mReloadObjectsCallback);

		callDelayed(mUpdateCB, 1000);
	}

	private final Callback<List<Alert>> mReloadObjectsCallback = new Callback<List<Alert>>() {
		@Override
		public void onResponse(Call<List<Alert>> call, Response<List<Alert>> response) {

			// Responses that arrive while the fragment is not visible are dropped, leaving the
			// markers as they were.
			if (!isVisible())
				return;

			if (!response.isSuccessful()) {
				Logger.e("ReloadObjectsCallback", response);
				return;
			}

			List<Alert> alerts	= response.body();
			mAlerts	= alerts;
			displayGeoObjects();
		}

		@Override
		public void onFailure(Call<List<Alert>> call, Throwable t) {
		}
	};


	private void requestUserInfo(Set<String> idList) {
		if (idList.isEmpty())
			return;

		// Removes ids already in flight from the caller's set, which displayGeoObjects builds
		// fresh on each pass.
		idList.removeAll(mAwaitedIds);
		if (idList.isEmpty())
			return;

		mAwaitedIds.addAll(idList);
		UserAPI service	= getUsersService();
		for (String id : idList) {
			service.getAccount(id).enqueue(new Callback<Account>() {
				@Override
				public void onResponse(Call<Account> call, Response<Account> response) {

					// The id is released on every outcome, so a failed or unsuccessful lookup is
					// retried on the next redraw that still lacks the account.
					mAwaitedIds.remove(id);

					if (!response.isSuccessful())
						return;

					Account user	= response.body();
					// A stored account makes the next pass title its markers with the owner's
					// name.
					mUsers.put(id, user);
					displayGeoObjects();
				}

				@Override
				public void onFailure(Call<Account> call, Throwable t) {
					mAwaitedIds.remove(id);
				}
			});

		}
	}

	public AlertAPI getAlertService() {
		// Both API clients are built once on first use and kept for the fragment's lifetime.
		if (mAlert == null)
			mAlert = App.get().getAPIFactory().create(AlertAPI.class, Constants.getAlertApi());

		return mAlert;
	}

	public UserAPI getUsersService() {
		if (mUserAPI == null)
			mUserAPI = App.get().getAPIFactory().create(UserAPI.class, com.lorbelia.api.user.Constants.getAPI());

		return mUserAPI;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_alert_map, container, false);
		mBottomSheet	= root.findViewById(R.id.cnt_details);
		mBottomSheetBeh	= BottomSheetBehavior.from(mBottomSheet);
		mBottomSheetBeh.setState(BottomSheetBehavior.STATE_HIDDEN);
		mBottomSheetBeh.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {

			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {

			}
		});

		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {

		if (R.id.menu_settings == item.getItemId()) {
			Intent intent	= new Intent(getActivity(), SettingsActivity.class);
			// Opens settings straight on the geo preference page, with the header list hidden.
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, GeoPreferenceFragment.class.getName());
			intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);
		setTitle(R.string.page_my_alerts);
		// The map is requested again on every resume, and the markers are taken off it with the
		// cache, so they are rebuilt once it arrives.
		for (Marker marker : mMarkers.values())
			marker.remove();
		mMarkers.clear();
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		// Registered here and unregistered in onPause, so Alert events only trigger updates while
		// the fragment is resumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Alert obj) {
		requestUpdate();
	}
}
