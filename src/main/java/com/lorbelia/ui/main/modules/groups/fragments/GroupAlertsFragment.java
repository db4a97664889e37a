/*
 * Shows the group's alerts as a list and turns each row action into a request or a navigation.
 * Accept, arrived, complete and reject each build a controller call that doCall runs, which
 * refreshes status on success or shows the error. Report opens the report screen through the
 * parent groups page, and navigate opens directions only when the alarm has a location. The
 * adapter is given this fragment as its listener, so every row event lands here.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.groups.model.UnitAlarm;
import com.lorbelia.core.model.RemoteData;
import com.lorbelia.ui.main.modules.groups.adapters.UnitAlertRecyclerViewAdapter;
import com.lorbelia.utility.UI;

import java.util.List;

public class GroupAlertsFragment
        extends GroupChildFragmentBase
        implements UnitAlertRecyclerViewAdapter.IListener
{
    @Override
    public void onAccept(UnitAlarm item)
    {
        doCall(getGroupsController().accept(item));
    }


    @Override
    public void onArrived(UnitAlarm item)
    {
        doCall(getGroupsController().arrived(item));
    }


    @Override
    public void onComplete(UnitAlarm item)
    {
        doCall(getGroupsController().complete(item));
    }

    @Override
    public void onReport(UnitAlarm item)
    {
        // The report screen is pushed by the parent GroupsFragment, not by this child page.
        getOwner().showReport(item);
    }


    @Override
    public void onReject(UnitAlarm item)
    {
        doCall(getGroupsController().reject(item));
    }


    public static GroupAlertsFragment newInstance()
    {
        return new GroupAlertsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_alert_list, container, false);
        RecyclerView rv = view.findViewById(R.id.list);
        // Only the layout manager is set here; the adapter is attached in onViewCreated once the
        // alerts LiveData is fetched.
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.list);

        LiveData<RemoteData<List<UnitAlarm>>> alerts = getGroupsController().getAlerts();
        // The adapter observes for as long as this view lives, so a view recreated on return from
        // the report screen leaves no adapter of the old view observing. This fragment is the
        // listener.
        rv.setAdapter(new UnitAlertRecyclerViewAdapter(getViewLifecycleOwner(), alerts, this));
    }


    @Override
    public void onNavigate(UnitAlarm alarm)
    {
        // Without a location nothing happens. With one, the location and alarmId are passed to the
        // directions helper.
        if (alarm.alarm.location != null) {
            App app = App.get();
            UI.showDirections(app, alarm.alarm.location, alarm.alarm.alarmId);
        }
    }
}
