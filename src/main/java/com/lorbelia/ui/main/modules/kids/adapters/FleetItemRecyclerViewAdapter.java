/*
 * Binds a list of fleet items to rows of the kids list. Each row shows the item's name, then its
 * PIN or a shared-item label, the last update time, an alert background, an avatar image and a
 * mini map. The edit button, QR button, share button and avatar change are offered only for items
 * whose ownerId matches the current account. Every click is passed to IListener together with the
 * item the row currently shows.
 */
package com.lorbelia.ui.main.modules.kids.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.utility.UI;
import com.squareup.picasso.Picasso;

import java.util.List;

import android.text.TextUtils;

public class FleetItemRecyclerViewAdapter extends RecyclerView.Adapter<FleetItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is kept as passed in, not copied, so item count and binding read the caller's list
     * directly.
     */
    private final List<FleetItem> mValues;
    private final IListener mListener;
    /**
     * The current account id is read once, at construction, and bind compares each item's ownerId
     * with it.
     */
    private final String mSelfOwnerId;

    public FleetItemRecyclerViewAdapter(List<FleetItem> items, IListener listener) {
        mValues = items;
        mListener = listener;
        mSelfOwnerId = App.get().getAccount().getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_kids_list_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bind(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface IListener {
        boolean isAlert(FleetItem item);
        void onChangeImage(FleetItem item);
        void onEdit(FleetItem item);
        void onShowOnMap(FleetItem item);
        void onShowQR(FleetItem item);
        void onShowShare(FleetItem fleetItem);
        void onShowTrack(FleetItem item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView mTitle;
        private final TextView mPin;
        private final TextView mLastUpdate;
        private final ImageView mMap;
        private final ImageView mAvatar;
        private final View mShare;
        private final View mQR;
        private final View mEdit;
        /**
         * Set by bind; the click lambdas created once in the constructor read it when clicked, so
         * a recycled holder reports the item it now shows.
         */
        private FleetItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.title);
            mPin = view.findViewById(R.id.pin);
            mLastUpdate = view.findViewById(R.id.lbl_last_update);
            mMap = view.findViewById(R.id.mini_map);
            mAvatar = view.findViewById(R.id.img_avatar);
            mShare = view.findViewById(R.id.btn_share);
            mQR = view.findViewById(R.id.btn_qr);
            mEdit = view.findViewById(R.id.btn_edit);
            View btnHistory = view.findViewById(R.id.btn_history);

            mQR.setOnClickListener(v -> mListener.onShowQR(mItem));
            mEdit.setOnClickListener(v -> mListener.onEdit(mItem));
            mShare.setOnClickListener(v -> mListener.onShowShare(mItem));
            // bind replaces this avatar listener on every call, so it only lasts until the first
            // bind.
            mAvatar.setOnClickListener(v -> mListener.onChangeImage(mItem));
            btnHistory.setOnClickListener(v -> mListener.onShowTrack(mItem));
        }

        private void bind(FleetItem item) {
            mItem = item;
            // Equality is tested on the account id, so an item with a null ownerId counts as
            // shared and not owned.
            boolean isMine = mSelfOwnerId.equals(mItem.ownerId);

            mTitle.setText(mItem.displayName);
            if (isMine) {
                mPin.setText("PIN:" + mItem.getPin());
            } else {
                mPin.setText(R.string.lbl_shared_item);
            }

            mEdit.setVisibility(isMine ? View.VISIBLE : View.GONE);
            mQR.setVisibility(isMine ? View.VISIBLE : View.GONE);
            // A null listener takes away the avatar click for shared items; owned items get it set
            // again, because holders are recycled.
            mAvatar.setOnClickListener(isMine
                    ? v -> mListener.onChangeImage(mItem)
                    : null);

            Long lastUpdate = mItem.getLastUpdate();
            // The time is formatted with date and time in the device locale; without one the text
            // is cleared, so a recycled row doesn't keep the last item's time.
            if (lastUpdate != null) {
                mLastUpdate.setText(DateUtils.formatDateTime(
                        mLastUpdate.getContext(),
                        lastUpdate,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
            } else {
                mLastUpdate.setText("");
            }

            // The transparent case resets the background explicitly, since a recycled row may
            // still be red from an alert item.
            int color = mListener.isAlert(mItem) ? R.color.red_light : android.R.color.transparent;
            mView.setBackgroundColor(mView.getResources().getColor(color));

            if (TextUtils.isEmpty(mItem.avatarId)) {
                mAvatar.setImageResource(R.drawable.ic_camera_24dp);
            } else {
                String imgURL = com.lorbelia.api.file.Constants.getFileURL(mItem.avatarId);
                // The placeholder is the image currently in the view, so a recycled row shows its
                // previous avatar until the new one loads.
                Picasso.get().load(imgURL)
                        .placeholder(mAvatar.getDrawable())
                        .into(mAvatar);
            }

            mShare.setVisibility(isMine? View.VISIBLE : View.GONE);

            // The tap callback on the mini map opens the item on the full map through the
            // listener.
            UI.displayMiniMap(mItem.location, mMap,
                    () -> mListener.onShowOnMap(mItem));
        }

        @Override
        public String toString() {
            // Adds the shown title for readable debug output.
            return super.toString() + " '" + mTitle.getText() + "'";
        }
    }
}
