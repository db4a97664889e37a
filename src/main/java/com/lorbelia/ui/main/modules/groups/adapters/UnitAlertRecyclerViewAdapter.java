/*
 * Lists a unit's alarms and lets the user act on them. The adapter observes LiveData of RemoteData
 * holding UnitAlarm items, and both the constructor and onChanged take the list and sort it by id;
 * onChanged also redraws every row. Each ViewHolder tags its row with its alarm and fills in the
 * time, organisation, alert details, flow buttons for the alarm's state and a mini map. It then
 * loads the alarm's feed asynchronously. Clicks and the phone label read the alarm back from that
 * tag, so a recycled row always acts on the alarm it now shows.
 */
package com.lorbelia.ui.main.modules.groups.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.groups.Constants;
import com.lorbelia.api.groups.GroupsAPI;
import com.lorbelia.api.groups.model.AlarmFeed;
import com.lorbelia.api.groups.model.AlarmFeedEntry;
import com.lorbelia.api.groups.model.AlarmFeedEntryData;
import com.lorbelia.api.groups.model.AlarmInfo;
import com.lorbelia.api.groups.model.UnitAlarm;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.model.RemoteData;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.databinding.ViewGroupAlertFeedItemBinding;
import com.lorbelia.utility.UI;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.primitives.Ints;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnitAlertRecyclerViewAdapter extends RecyclerView.Adapter<UnitAlertRecyclerViewAdapter.ViewHolder> implements Observer<RemoteData<List<UnitAlarm>>> {

    /**
     * May be null; then onClick ignores every button.
     */
    private final IListener mListener;

    /**
     * The list returned by RemoteData.getData, sorted by id; adapter positions index into it.
     */
    private List<UnitAlarm> mData;

    /**
     * Each callback receives the alarm bound to the clicked row.
     */
    public interface IListener {
        void onComplete(UnitAlarm alarm);
        void onAccept(UnitAlarm alarm);
        void onReject(UnitAlarm alarm);
        void onReport(UnitAlarm alarm);
        void onArrived(UnitAlarm alarm);
        void onNavigate(UnitAlarm alarm);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mLblName;
        private final TextView mLblDetails;
        private final TextView mLblRaisedTime;
        private final CircleImageView mIcon;
        private final TextView mLblOrganization;
        private final TextView mLblAlertPhone;
        private final TextView mLblAlertName;
        private final ImageView mMap;
        private final View mCntAlertDetails;
        private final LinearLayout mFeed;
        private final View mNavigateButton;

        /**
         * Maps each flow button id to its view, filled from sControls; bindFlowButtons walks it by
         * index to show or hide each button.
         */
        private final SparseArray<View> mControls = new SparseArray<>();

        public ViewHolder(View view) {
            super(view);

            mLblName = view.findViewById(R.id.lbl_name);
            mMap = view.findViewById(R.id.mini_map);
            mLblDetails = view.findViewById(R.id.lbl_details);

            mLblRaisedTime = view.findViewById(R.id.lbl_raised_time);

            mIcon = view.findViewById(R.id.alert_img);

            mLblAlertName = view.findViewById(R.id.lbl_alert_name);
            mLblAlertPhone = view.findViewById(R.id.lbl_alert_phone);
            mCntAlertDetails = view.findViewById(R.id.cnt_details);
            mLblOrganization = view.findViewById(R.id.lbl_organisation);

            mNavigateButton = view.findViewById(R.id.btn_navigate);
            // The navigate button shares onClick but is not in mControls, so alarm state never
            // hides it; bind makes it match the mini map instead.
            mNavigateButton.setOnClickListener(this);

            for (int id: sControls) {
                View controlView = view.findViewById(id);
                mControls.put(id, controlView);
                // Every id in sControls must exist in the item layout, since the view found for it
                // is used directly.
                controlView.setOnClickListener(this);
            }

            // The phone label dials the alarm's number rather than going through the listener.
            mLblAlertPhone.setOnClickListener(view1 -> ViewHolder.this.dial());

            mFeed = view.findViewById(R.id.cnt_feed);
        }

        private void bindAlertDetails(AlarmInfo alertInfo) {
            if (null == alertInfo) {
                mCntAlertDetails.setVisibility(View.GONE);
                return;
            }

            // Without a photo the default icon is set directly. Otherwise Picasso loads the photo,
            // showing the placeholder meanwhile and not keeping the image in its memory cache.
            if ((null == alertInfo.photoUri) || alertInfo.photoUri.isEmpty())
                mIcon.setImageResource(R.drawable.ic_account_circle_24dp);
            else
                Picasso.get()
                        .load(alertInfo.photoUri)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.ic_account_circle_24dp)
                        .into(mIcon);

            UI.setText(alertInfo.reason, mLblName);
            UI.setText(alertInfo.details, mLblDetails);

            UI.setText(alertInfo.phone, mLblAlertPhone);
            UI.setText(alertInfo.getDisplayName(), mLblAlertName);

            // Shown again here because a recycled row may have hidden it for an alarm with no
            // info.
            mCntAlertDetails.setVisibility(View.VISIBLE);
        }

        private void bindFlowButtons(UnitAlarm alarm) {
            // A state with no entry in sStateControl hides every flow button.
            final int[] ids = sStateControl.get(alarm.state);

            // For example, Accepted shows arrived and reject and hides accept and report.
            if (null != ids) {
                for (int n = 0; mControls.size() != n; ++n) {
                    int id = mControls.keyAt(n);
                    mControls.valueAt(n).setVisibility(Ints.contains(ids, id) ? View.VISIBLE : View.GONE);
                }
            }
            else {
                for (int n = 0; mControls.size() != n; ++n)
                    mControls.valueAt(n).setVisibility(View.GONE);
            }
        }

        private void bindTime(UnitAlarm alarm) {
            // A missing raise time shows as empty text.
            String timeText = null == alarm.alarm.raisedAt ? "" : formatTime(mLblRaisedTime.getContext(), alarm.alarm.raisedAt);
            UI.setText(timeText, mLblRaisedTime);
        }

        private void dial() {
            UnitAlarm item = (UnitAlarm)itemView.getTag();

            if (item == null)
                return;

            // Nothing happens if the alarm has no phone; ACTION_DIAL only opens the dialer with
            // the number filled in.
            String phone = item.alarm.alarmInfo.phone;

            if ((null == phone) || phone.isEmpty())
                return;

            itemView.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
        }

        private void displayFeed(AlarmFeed feed) {
            // Cleared first so a recycled row does not keep the previous alarm's entries.
            this.mFeed.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(mFeed.getContext());

            for (AlarmFeedEntry entry: feed.entries) {
                // Each entry's data is a JSON string; only its message is shown, next to the raw
                // type value and the entry time.
                AlarmFeedEntryData data = APIFactory.getGSON().fromJson(entry.data, AlarmFeedEntryData.class);

                // Attaching to mFeed appends the rows in the order of feed.entries.
                ViewGroupAlertFeedItemBinding binding = ViewGroupAlertFeedItemBinding.inflate(inflater, mFeed, true);
                binding.lblEventType.setText(String.valueOf(entry.type));
                binding.lblText.setText(data.message);
                binding.lblTime.setText(formatTime(mFeed.getContext(), entry.timestamp));
            }
        }

        private String formatTime(Context context, Date time) {
            int style = DateUtils.FORMAT_SHOW_TIME;

            // Times from today show only the clock time; older ones add the date with a short
            // month.
            if (!DateUtils.isToday(time.getTime()))
                style = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH;

            return DateUtils.formatDateTime(context, time.getTime(), style);
        }

        private void loadFeed(UnitAlarm unitAlarm) {
            // Each bind creates a GroupsAPI client and starts one request for this alarm's feed.
            CoreApp.getCore().getAPIFactory().create(GroupsAPI.class, Constants.getGroupAPI())
                    .getAlarmFeed(unitAlarm.alarm.alarmId)
                    .enqueue(new Callback<AlarmFeed>() {
                        @Override
                        public void onFailure(Call<AlarmFeed> call, Throwable t) {
                            Logger.e("Failed to load alarm feed for " + unitAlarm.alarm.alarmId, t);
                        }

                        @Override
                        public void onResponse(Call<AlarmFeed> call, Response<AlarmFeed> response) {
                            if (!response.isSuccessful()) {
                                Logger.e("Failed to load alarm feed for " + unitAlarm.alarm.alarmId, response);
                                return;
                            }

                            UnitAlarm decoratedAlarm = (UnitAlarm)itemView.getTag();

                            // The response is dropped if the row was rebound to another alarm
                            // meanwhile, compared by id, so a slow reply never fills the wrong
                            // row.
                            if ((decoratedAlarm == null) || !decoratedAlarm.id.equals(unitAlarm.id))
                                return;

                            ViewHolder.this.displayFeed(response.body());
                        }
                    });
        }

        public void bind(UnitAlarm alarm) {
            // The tag is set first; dial, onClick and the feed reply all read the alarm from it.
            itemView.setTag(alarm);

            bindTime(alarm);

            UI.setText(alarm.alarm.organizationName, mLblOrganization);
            bindAlertDetails(alarm.alarm.alarmInfo);
            bindFlowButtons(alarm);

            UI.displayMiniMap(alarm.alarm.location, mMap, null);
            // Copies whatever visibility displayMiniMap left on the map view.
            this.mNavigateButton.setVisibility(this.mMap.getVisibility());

            loadFeed(alarm);
        }

        @Override
        public void onClick(View view) {
            if (UnitAlertRecyclerViewAdapter.this.mListener == null)
                return;

            UnitAlarm item = (UnitAlarm)itemView.getTag();

            if (item == null)
                return;

            if (R.id.btn_accept == view.getId())
                UnitAlertRecyclerViewAdapter.this.mListener.onAccept(item);
            else if (R.id.btn_reject == view.getId())
                UnitAlertRecyclerViewAdapter.this.mListener.onReject(item);
            else if (R.id.btn_report == view.getId())
                UnitAlertRecyclerViewAdapter.this.mListener.onReport(item);
            else if (R.id.btn_arrived == view.getId())
                UnitAlertRecyclerViewAdapter.this.mListener.onArrived(item);
            else if (R.id.btn_navigate == view.getId()) {
                UnitAlertRecyclerViewAdapter.this.mListener.onNavigate(item);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mLblName.getText() + "'";
        }
    }

    /**
     * The four state-driven flow buttons; each row gives every one a click listener and an
     * mControls entry.
     */
    private static final int sControls[] = {
            R.id.btn_accept,
            R.id.btn_reject,
            R.id.btn_arrived,
            R.id.btn_report,
    };

    /**
     * Reject shows in all three listed states; any state not in this map hides all four buttons.
     */
    private static final Map<UnitAlarm.UnitAlarmState, int[]> sStateControl = new HashMap<UnitAlarm.UnitAlarmState, int[]>() {{
        put(UnitAlarm.UnitAlarmState.Pending, new int[]{
                R.id.btn_accept,
                R.id.btn_reject });

        put(UnitAlarm.UnitAlarmState.Accepted, new int[]{
                R.id.btn_arrived,
                R.id.btn_reject });

        put(UnitAlarm.UnitAlarmState.Arrived, new int[]{
                R.id.btn_report,
                R.id.btn_reject });
    }};

    /**
     * data must already hold a value with a list when this runs, since getValue().getData() is
     * used at once. LiveData also delivers the current value to a new observer once the owner is
     * started, so onChanged runs soon after with the same data.
     */
    public UnitAlertRecyclerViewAdapter(LifecycleOwner owner, LiveData<RemoteData<List<UnitAlarm>>> data, IListener listener) {
        data.observe(owner, this);

        mListener = listener;

        mData = data.getValue().getData();
        Collections.sort(mData, (UnitAlarm alarm, UnitAlarm alarm1) -> alarm.id.compareTo(alarm1.id));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_alert_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onChanged(RemoteData<List<UnitAlarm>> listRemoteData) {
        mData = listRemoteData.getData();
        Collections.sort(mData, (UnitAlarm alarm, UnitAlarm alarm1) -> alarm.id.compareTo(alarm1.id));

        // A full refresh rebinds every visible row, and each rebind requests its feed again.
        notifyDataSetChanged();
    }
}
