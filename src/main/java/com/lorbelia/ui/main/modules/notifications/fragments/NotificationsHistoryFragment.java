/*
 * Lists notification messages from the last 30 days, grouped under sticky date headers. onCreate
 * builds the NotificationAPI client, and onCreateView wires the RecyclerView to the inner adapter,
 * the sticky header decoration and the swipe-to-refresh listener. onResume and each swipe call
 * reloadEvents, which clears the list, fetches the history asynchronously and replaces mItems. The
 * adapter reads mItems straight from the enclosing fragment, so each change to that list is
 * followed by notifyDataSetChanged.
 */
package com.lorbelia.ui.main.modules.notifications.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.notifications.Constants;
import com.lorbelia.api.notifications.NotificationAPI;
import com.lorbelia.api.notifications.model.Message;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Container for event history.
 */
public class NotificationsHistoryFragment extends MainFragmentBase {
    private NotificationAPI mAPI;
    private SwipeRefreshLayout mSwipe;
    /**
     * Shared with the adapter. A successful load replaces this reference instead of filling the
     * existing list.
     */
    private List<Message> mItems = new ArrayList<>();

    private MessageRecyclerViewAdapter mAdapter = new MessageRecyclerViewAdapter();

    /**
     * Stops the swipe spinner at once, then starts the reload. mSwipe is assigned in onCreateView,
     * which must run before a refresh can fire.
     */
    private SwipeRefreshLayout.OnRefreshListener mUpdateTrigger = () -> {
        mSwipe.setRefreshing(false);
        reloadEvents();
    };

    //region Private Methods

    public static NotificationsHistoryFragment newInstance() {
        return new NotificationsHistoryFragment();
    }

    private void reloadEvents() {
        // Clearing the list and then notifying keeps the adapter consistent, because getItemCount
        // reads mItems.size() directly.
        mItems.clear();
        mAdapter.notifyDataSetChanged();

        try {
            final long date = (new Date()).getTime();
            // Thirty days is 1000*3600*24*30 = 2,592,000,000 ms, which is more than an int can
            // hold. The 1000L makes the multiplication run in long, so the value does not
            // overflow.
            final long startDate = date - 1000L * 3600 * 24 * 30;

            callAsync(mAPI.getHistory(startDate, date), (c, r) -> {
                // On an unsuccessful response the logged error is shown and the list stays empty.
                if (!r.isSuccessful()) {
                    showError(Logger.e(NotificationsHistoryFragment.class.getName(), r));
                    return;
                }

                mItems = r.body();
                // A null body is treated as an empty list, so that getItemCount and get never see
                // null.
                if (null == mItems) {
                    mItems = new ArrayList<>();
                }

                // The adapter is notified only while the fragment is visible.
                if (isVisible()) {
                    updateUI();
                }
            }, (c, t) -> {
                Logger.e(NotificationsHistoryFragment.class.getName(), t);
                showError(t.getMessage());
            });
        }
        catch (Exception e) {
            // Exceptions thrown while building or starting the call are printed, not shown to the
            // user.
            e.printStackTrace();
        }
    }

    private void updateUI() {
        mAdapter.notifyDataSetChanged();
    }

    //endregion

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final APIFactory factory = App.get().getAPIFactory();
        // One client is created per fragment instance and reused by each reload.
        mAPI = factory.create(NotificationAPI.class, Constants.getNotificationsApi());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_notifications_list, container, false);

        // Set the adapter
        final View view = result.findViewById(R.id.list);
        // The list is configured only when the view with that id is a RecyclerView.
        if (view instanceof RecyclerView) {
            final Context context = result.getContext();
            final RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setAdapter(mAdapter);
            recyclerView.setHasFixedSize(true);
            // The decoration calls the adapter's getHeaderId and header-holder methods to draw a
            // date header above each group.
            recyclerView.addItemDecoration(new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(mAdapter));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        mSwipe = result.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(mUpdateTrigger);

        setProgressView(result, R.id.scan_bar);
        setTitle(R.string.page_notifications);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning to the page always fetches fresh history.
        reloadEvents();
    }

    public class MessageRecyclerViewAdapter
            extends RecyclerView.Adapter<MessageRecyclerViewAdapter.ViewHolder>
            implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<MessageRecyclerViewAdapter.HeaderHolder>
    {
        /**
         * Returns a local-time day number. Adjacent messages with the same number share one
         * header. getTimezoneOffset is in minutes and equals UTC minus local time. Example: in
         * UTC+2 the offset is -120, so a message sent at 23:30 UTC gains 7,200,000 ms and lands at
         * 01:30 on the next day. Dividing by 86,400,000 ms per day then gives that next day's
         * number.
         */
        @Override
        public long getHeaderId(int position) {
            final Message item = mItems.get(position);
            final long result = (item.sentDate - 60000 * (long) (new Date()).getTimezoneOffset())
                    / (long) (1000 * 60 * 60 * 24);

            return result;
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(final ViewGroup parent) {
            // HeaderHolder casts the inflated root to TextView, so this layout's root must be a
            // TextView.
            final View view = getLayoutInflater()
                    .inflate(R.layout.view_event_list_date_header, parent, false);
            return new HeaderHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
            final Message item = mItems.get(position);
            // The header shows only the date. The time of each message appears in its row instead.
            String date = DateUtils.formatDateTime(
                    App.get(), item.sentDate, DateUtils.FORMAT_SHOW_DATE);

            holder.header.setText(date);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_notification_list_entry, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        private class HeaderHolder extends RecyclerView.ViewHolder {
            public TextView header;

            public HeaderHolder(View itemView) {
                super(itemView);
                header = (TextView) itemView;
            }
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTitle;
            private final TextView mDetails;
            private final TextView mTime;
            private final ImageView mIcon;

            public ViewHolder(View view) {
                super(view);

                mTitle = view.findViewById(R.id.lbl_title);
                mDetails = view.findViewById(R.id.lbl_details);
                mTime = view.findViewById(R.id.lbl_date);
                mIcon = view.findViewById(R.id.img_event);
            }

            public void bind(final Message item) {
                // Messages from today show only the time. Older ones show the time, the date and
                // an abbreviated month.
                int mask = (DateUtils.isToday(item.sentDate))
                        ? DateUtils.FORMAT_SHOW_TIME
                        : DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;

                final String date = DateUtils.formatDateTime(
                        getActivity(),
                        item.sentDate,
                        mask);

                mTitle.setText(item.title);
                // The details line is left blank when it only repeats the title. messageShort must
                // be non-null, since equals is called on it.
                if (item.messageShort.equals(item.title)) {
                    mDetails.setText("");
                }
                else {
                    mDetails.setText(item.messageShort);
                }

                mTime.setText(date);
            }
        }
    }
}
