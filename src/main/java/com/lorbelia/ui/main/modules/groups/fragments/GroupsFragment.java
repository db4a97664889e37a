/*
 * Hosts the groups screen and switches its single child page between the unit status list and the
 * alerts list. It observes the controller's status and alerts. A non-empty alerts list swaps in
 * the alerts page. A status emission swaps in the status page unless the controller reports
 * candidate alerts, and when the overall status is true it also makes sure the geo tracker has a
 * token and calls lookAround. Each swap is skipped when the wanted page is already the primary
 * navigation fragment, so repeated emissions keep the shown page. Data is refreshed on each resume
 * and every 5 seconds while the view lives, and child pages call showReport to open a report.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.groups.model.UnitAlarm;
import com.lorbelia.api.groups.model.UnitStatus;
import com.lorbelia.api.token.Constants;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.controllers.groups.GroupUnitGeoTrackerDelegate;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.core.controllers.groups.GroupsController;
import com.lorbelia.core.model.RemoteData;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.utility.Updater;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;

/**Экран групп. В этом экране честно говоря содержится два: unit status and unit alerts */
public class GroupsFragment extends MainFragmentBase
{
    private static final String ARG_ALERT_ID = "alert_id";

    private String mAlertId;
    private Updater mUpdater;
    private GroupsController mController;

    /**
     * Each observer casts the raw emission to its list type and hands it to the typed handler for
     * this page.
     */
    private Observer mStatusObserver = data -> onStatusChanged(this, (RemoteData<List<UnitStatus>>) data);
    private Observer mAlertsObserver = data -> onAlertsChanged(this, (RemoteData<List<UnitAlarm>>) data);

    private static void onStatusChanged(GroupsFragment page, RemoteData<List<UnitStatus>> response)
    {
        page.displayStatus(response);
    }


    private static void onAlertsChanged(GroupsFragment page, RemoteData<List<UnitAlarm>> response)
    {
        page.displayAlerts(response);
    }


    /**
     * Requests a token for the "group.updateInfo" and "offline" scopes only when the tracker holds
     * none. Only a successful response with a non-null token enables tracking. A failure leaves
     * tracking unchanged.
     */
    private void checkGeoTracker() {
        // When a token is already held no request is made, so each status emission starts at most
        // one exchange until a token arrives.
        if (GroupUnitGeoTrackerDelegate.hasToken())
            return;

        App app = App.get();
        TokensAPI api = app.getAPIFactory().create(TokensAPI.class, Constants.getTokenAPI());
        // The string form of the scopes object is sent under the "scopes" key of the exchange
        // request.
        Scopes scopes = new Scopes("group.updateInfo", "offline");
        api.exchange(new HashMap<String,String>() {{ put("scopes", scopes.toString()); }})
                .enqueue(new Callback<Token>()
                {
                    @Override
                    public void onResponse(Call<Token> call, Response<Token> response)
                    {
                        // An error response or an empty body also leaves tracking unchanged.
                        // hasToken then stays false, so the next status emission with an overall
                        // status of true asks again.
                        if (response.isSuccessful()) {
                            Token token = response.body();
                            if (token != null)
                                GroupUnitGeoTrackerDelegate.enable(token);
                        }
                    }


                    @Override
                    public void onFailure(Call<Token> call, Throwable t)
                    {
                    }
                });
    }


    private void displayAlerts(RemoteData<List<UnitAlarm>> response)
    {
        // An empty alert list never changes the shown page.
        if (response.getData().isEmpty())
            return;

        FragmentManager fm = getChildFragmentManager();
        Fragment cf = fm.getPrimaryNavigationFragment();
        // When the alerts page is already shown, no new fragment is created for each 5-second
        // poll.
        if (cf instanceof GroupAlertsFragment) {
            return;
        }

        GroupAlertsFragment alertsFragment = GroupAlertsFragment.newInstance();
        // Marking the new page as primary is what the instanceof check above reads on the next
        // emission.
        fm.beginTransaction().replace(R.id.page_root, alertsFragment).setPrimaryNavigationFragment(alertsFragment).commit();
    }


    private void displayStatus(RemoteData<List<UnitStatus>> response)
    {
        // The overall status may be null; only an explicit true starts the tracker steps.
        Boolean isActive = mController.getOverallStatus();

        if (isActive != null && isActive) {
            checkGeoTracker();
            GeoTrackService.lookAround(App.get());
        }

        // While candidate alerts exist the status page is not switched in, so whatever page is
        // shown stays in place.
        if (mController.hasCandidateAlerts())
            return;

        FragmentManager fm = getChildFragmentManager();
        Fragment cf = fm.getPrimaryNavigationFragment();
        if (cf instanceof GroupUnitStatusFragment) {
            return;
        }

        GroupUnitStatusFragment statusFragment = GroupUnitStatusFragment.newInstance();
        fm.beginTransaction().replace(R.id.page_root, statusFragment).setPrimaryNavigationFragment(statusFragment).commit();
    }


    public static GroupsFragment newInstance(String alertId)
    {
        GroupsFragment fragment = new GroupsFragment();
        // A null alertId leaves no arguments, so onCreate keeps mAlertId null.
        if (alertId != null) {
            Bundle args = new Bundle();
            args.putString(ARG_ALERT_ID, alertId);
            fragment.setArguments(args);
        }

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mAlertId = getArguments().getString(ARG_ALERT_ID);

        App app = App.get();
        mController = app.getGroupsController();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        setProgressView(view, R.id.progress);
        return view;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshing on each resume means that returning from the report screen shows current data
        // without waiting for the next poll.
        mController.updateAll();

        setTitle(R.string.page_groups);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The observers are the same field instances on every view creation, and LiveData accepts
        // re-adding an observer under the same owner.
        mController.getStatus().observe(this, mStatusObserver);
        mController.getAlerts().observe(this, mAlertsObserver);

        // The Updater follows the view, so a recreated view never leaves a second poller; it
        // refreshes everything every 5 seconds.
        mUpdater = new Updater(getViewLifecycleOwner(), () -> mController.updateAll(), 5 * 1000);
    }


    public void showReport(UnitAlarm alert)
    {
        // The report page reads only the alert's alarm id and unit id.
        pushFragment(GroupReportFragment.newInstance(alert), "report");
    }
}
