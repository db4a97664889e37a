/*
 * Displays unit statuses as rows, each with an organization name, an active switch, a device label
 * and a mini map. The adapter observes a LiveData of remote status lists. The constructor reads
 * the value present at construction, and each later emission replaces the list, sorts it by id and
 * redraws every row. Row events go to the status fragment: a switch toggle calls changeStatus and
 * a tap on the device label calls associateWithCurrentDevice. The LiveData must already hold a
 * value with data when the adapter is built, since the constructor dereferences
 * getValue().getData() directly.
 */
package com.lorbelia.ui.main.modules.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.groups.model.UnitStatus;
import com.lorbelia.core.model.RemoteData;
import com.lorbelia.ui.main.modules.groups.fragments.GroupUnitStatusFragment;
import com.lorbelia.utility.UI;

import java.util.Collections;
import java.util.List;

public class UnitStatusRecyclerViewAdapter
        extends RecyclerView.Adapter<UnitStatusRecyclerViewAdapter.ViewHolder>
        implements Observer<RemoteData<List<UnitStatus>>>
{

    private List<UnitStatus> mData;
    private final GroupUnitStatusFragment mListener;


    @Override
    public void onChanged(RemoteData<List<UnitStatus>> response)
    {
        mData = response.getData();
        // Sorting by the natural order of id keeps rows in the same order across emissions; for
        // example, ids "b", "a" become "a", "b".
        Collections.sort(mData, (m1, m2) -> m1.id.compareTo(m2.id));
        // The whole list is replaced, so every row is rebound rather than items being diffed.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount()
    {
        return mData.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        UnitStatus unit = mData.get(position);
        holder.bind(unit);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.view_group_unit_item, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
    {
        private final TextView mLblOrganization;
        private final CompoundButton mStatus;
        private final TextView mLblWrongDevice;
        private final ImageView mMap;

        private UnitStatus mUnit;


        public ViewHolder(View view) {
            super(view);
            mLblOrganization = view.findViewById(R.id.lbl_organisation);
            mLblWrongDevice = view.findViewById(R.id.lbl_wrong_device);
            mStatus = view.findViewById(R.id.cb_status);
            mMap = view.findViewById(R.id.mini_map);

            // Listeners are set once per holder. Because mUnit is swapped on each bind, callbacks
            // act on whichever unit the row currently shows.
            mStatus.setOnCheckedChangeListener(this);
            mLblWrongDevice.setOnClickListener(this);
        }


        public void bind(UnitStatus unit) {
            mUnit = unit;
            mLblOrganization.setText(unit.organization);
            // Set without the listener, so binding a recycled row sends no status change.
            mStatus.setOnCheckedChangeListener(null);
            mStatus.setChecked(unit.isActive);
            mStatus.setOnCheckedChangeListener(this);
            // Calling equals on this device's UUID means a null deviceId simply gives false. When
            // the ids match the label is hidden; otherwise it shows the no-device text when
            // deviceId is null and the wrong-device text when it names another device.
            boolean check = App.get().getDeviceUUID().equals(unit.deviceId);
            mLblWrongDevice.setVisibility(check ? View.GONE : View.VISIBLE);
            if (!check)
                mLblWrongDevice.setText(unit.deviceId == null
                        ? R.string.lbl_group_status_no_device
                        : R.string.lbl_wrong_device);

            UI.displayMiniMap(unit.location, mMap, null);
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Only user toggles arrive here, since bind detaches this listener while it sets the
            // checked state.
            mListener.changeStatus(mUnit, isChecked);
        }


        @Override
        public void onClick(View v)
        {
            mListener.associateWithCurrentDevice(mUnit);
        }


        @Override
        public String toString()
        {
            return super.toString() + " '" + mLblOrganization.getText() + "'";
        }
    }


    public UnitStatusRecyclerViewAdapter(LifecycleOwner owner, LiveData<RemoteData<List<UnitStatus>>> data, GroupUnitStatusFragment listener)
    {
        data.observe(owner, this);
        mData = data.getValue().getData();
        Collections.sort(mData, (m1, m2) -> m1.id.compareTo(m2.id));
        mListener = listener;
    }
}
