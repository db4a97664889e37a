/*
 * Shows the security events of one object for one chosen day, as a list grouped under sticky day
 * headers. The object id comes from the fragment arguments. Each resume, swipe refresh or closing
 * of the date picker calls reloadEvents, which empties the list, asks the events service for that
 * day and, when the reply arrives, stores the events in reverse order and loads the object. The
 * adapter reads the shared mEvents, mObject and mDescs fields directly and shows no rows until
 * mObject is loaded. The date picker only edits mDate; the reload waits until the dialog is
 * dismissed.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.security.Constants;
import com.lorbelia.api.security.Events;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.api.security.model.EventDesc;
import com.lorbelia.api.security.model.SecObject;
import com.lorbelia.core.controllers.security.Security;
import com.lorbelia.core.controllers.security.model.EventsDictionary;
import com.lorbelia.ui.main.modules.security.model.VisualStates;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Locale;

public class SecurityEventsFragment extends SecurityFragmentBase
    implements DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
  private static final String ARG_OBJECT_ID = "objectID";
  /**
   * Day whose events are listed. It starts at the current moment, and the picker changes only its
   * year, month and day.
   */
  private final Calendar mDate = Calendar.getInstance();
  private EventsDictionary mDescs;
  private int mObjectID;
  private SecObject mObject;
  /**
   * Each response replaces this list object, so the adapter always reads the field rather than
   * holding its own reference.
   */
  private List<Event> mEvents = new ArrayList<>();
  private final EventRecyclerViewAdapter mAdapter = new EventRecyclerViewAdapter();
  private Security mSecurity;
  private SwipeRefreshLayout mSwipe;
  private TextView mLblDate;

  public SecurityEventsFragment() {
    /* no-op */
  }

  /**
   * The id is stored in the arguments bundle so that it survives re-creation of the fragment;
   * onCreate reads it back.
   */
  public static SecurityEventsFragment newInstance(int objectID) {
    SecurityEventsFragment fragment = new SecurityEventsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_OBJECT_ID, objectID);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments, mObjectID keeps its default of 0.
    if (getArguments() != null) {
      mObjectID = getArguments().getInt(ARG_OBJECT_ID);
    }

    mSecurity = App.get().getSecurity();
    mDescs = EventsDictionary.get();
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_security_event_list, container, false);
    View rvView = view.findViewById(R.id.list);
    // The adapter is attached only when the view with id list really is a RecyclerView.
    if (rvView instanceof RecyclerView) {
      Context context = view.getContext();
      RecyclerView recyclerView = (RecyclerView) rvView;
      recyclerView.setAdapter(mAdapter);
      recyclerView.setHasFixedSize(true);
      // The sticky header decoration asks this same adapter for header ids and header views, which
      // is why the adapter also implements the headers interface.
      recyclerView.addItemDecoration(new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(mAdapter));
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    mSwipe = view.findViewById(R.id.swipe);
    mSwipe.setOnRefreshListener(mUpdateTrigger);

    mLblDate = view.findViewById(R.id.lbl_date);

    setProgressView(view, R.id.scan_bar);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    setHasOptionsMenu(true);

    // Reloading on every resume also refetches after returning from the token prompt that onNoAPI
    // opens.
    reloadEvents();
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_events, menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (R.id.menu_date_range == item.getItemId()) {
      showDatePicker();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDateSet(final DatePicker view, final int year, final int month,
      final int dayOfMonth) {
    // Only the day is recorded here. onDismiss runs on both set and cancel, so a cancelled dialog
    // still reloads the unchanged day.
    mDate.set(year, month, dayOfMonth);
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    reloadEvents();
  }

  private final SwipeRefreshLayout.OnRefreshListener mUpdateTrigger =
      new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // The spinner is turned off at once. The emptied list, refilled when the reply arrives,
          // shows progress instead.
          mSwipe.setRefreshing(false);
          reloadEvents();
        }
      };

  private void reloadEvents() {
    final String date =
        DateUtils.formatDateTime(App.get(), mDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
    String dateText = getString(R.string.lbl_events_from_date_s, date);
    mLblDate.setText(dateText);
    // Clearing before the request means the previous day's rows never appear under the new date
    // label while the call is in flight.
    mEvents.clear(); //Clear old content on list right now.
    mAdapter.notifyDataSetChanged();
    try {
      Events service = App.get().getAPIFactory()
          .create(Events.class, Constants.SecurityApi);
      // A null service means no security API can be built, and onNoAPI replaces this page with the
      // token prompt.
      if (service == null) {
        onNoAPI();
        return;
      }
      // The API expects month/day/year without leading zeros, with the English locale fixing the
      // digits; for example, the fifth day of March becomes "3/5/" followed by the four-digit
      // year.
      String apiDate = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH).format(mDate.getTime());
      // A null response body becomes an empty list. No failure callback is passed, so a failed
      // call leaves the list empty.
      callAsync(service.getEvents(mObjectID, apiDate, true, true, true), (call, response) -> {
        mEvents = response.body();
        if (mEvents == null) {
          mEvents = new ArrayList<>();
        }

        Collections.reverse(mEvents);

        // When the fragment is not visible, the new list is kept but not shown; the next resume
        // reloads it anyway.
        if (isVisible()) {
          updateUI();
        }
      }, null);
    } catch (Exception ex) {
      // Failures while building the request are only printed, and the list stays empty.
      ex.printStackTrace();
    }
  }

  private void showDatePicker() {
    Context wrapper = new ContextWrapper(getActivity()) {
      private Resources wrappedResources;

      /**
       * @return wrapped resources that recover from a
       * {@link java.util.IllegalFormatConversionException} when formatting strings
       */
      @Override
      public Resources getResources() {
        Resources resources = super.getResources();

        // The wrapped Resources is built on first use and reused for the rest of this wrapper's
        // life.
        if (wrappedResources == null) {
          wrappedResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(),
              resources.getConfiguration()) {
            @Override
            public String getString(int id, Object... formatArgs) {

              try {
                return super.getString(id, formatArgs);
              } catch (IllegalFormatConversionException ifce) {
                Log.e("DatePickerDialogFix", "IllegalFormatConversionException Fixed!", ifce);
                // Example: if a template holds %d but receives a String, getConversion() gives
                // 'd', every "%d" becomes "%s", and the string is formatted again in the
                // configuration locale.
                String template = super.getString(id).replaceAll("%" + ifce.getConversion(), "%s");
                return String.format(getConfiguration().locale, template, formatArgs);
              }
            }
          };
        }

        return wrappedResources;
      }
    };

    DatePickerDialog dialog =
        new DatePickerDialog(wrapper, R.style.AlertDialogTheme, this, mDate.get(Calendar.YEAR),
            mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));

    // This listener is what triggers the reload, so a new day takes effect only after the dialog
    // closes.
    dialog.setOnDismissListener(this);

    DatePicker picker = dialog.getDatePicker();
    final long now = new Date().getTime();
    picker.setMaxDate(now);
    // 2592000000 ms is 30 × 86,400,000 ms, so only days from thirty days ago up to today can be
    // picked.
    picker.setMinDate(now - 2592000000L); //Last 30 days of events
    dialog.show();
  }

  private void updateUI() {
    // Until this returns a non-null object, getItemCount reports zero rows.
    mObject = mSecurity.getObject(mObjectID);
    mAdapter.notifyDataSetChanged();
  }

  public class EventRecyclerViewAdapter
      extends RecyclerView.Adapter<EventRecyclerViewAdapter.ViewHolder>
      implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<EventRecyclerViewAdapter.HeaderHolder> {
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.view_security_event_list_entry, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public long getHeaderId(final int position) {
      Event event = mEvents.get(position);
      // getTimezoneOffset gives minutes to add to local time to reach UTC, for example -120 at
      // UTC+2. Subtracting it shifts the instant to local wall-clock milliseconds.
      final int offset = event.DateTimeUtc.getTimezoneOffset();
      long timestamp = event.DateTimeUtc.getTime() - offset * 60 * 1000;
      // Integer division by 86,400,000 gives the local day number since the epoch. For example,
      // 23:30 UTC viewed at UTC+2 is 01:30 the next day, so it groups under that day. Rows with
      // equal numbers share one header.
      long day = timestamp / (24 * 60 * 60 * 1000);
      return day;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(final ViewGroup parent) {
      View header =
          getLayoutInflater().inflate(R.layout.view_event_list_date_header, parent, false);
      return new HeaderHolder(header);
    }

    @Override
    public void onBindHeaderViewHolder(final HeaderHolder holder, final int position) {
      // The header text comes from the row at this position, formatted as a date in the device
      // time zone.
      Event event = mEvents.get(position);

      final Date date = event.DateTimeUtc;
      String dateString = DateUtils.formatDateTime(App.get(), date.getTime(),
          DateUtils.FORMAT_SHOW_DATE);
      holder.header.setText(dateString);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
      Event event = mEvents.get(position);
      holder.mItem = event;

      // Until descriptions and the object are both available, binding stops after recording the
      // event on the holder.
      if (mDescs.isEmpty() || mObject == null) {
        return;
      }

      String zoneName = mObject.getZoneName(event.Zone);
      EventDesc desc = mDescs.getEventDesc(event);
      int flags = 0;

      // Events from today show only the time; other days add the abbreviated month and the day.
      if (!DateUtils.isToday(event.DateTimeUtc.getTime())) {
        flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
      }

      String dateTime =
          DateUtils.formatDateTime(getActivity(), event.DateTimeUtc.getTime(), flags | DateUtils.FORMAT_SHOW_TIME);

      holder.mName.setText(desc.Name);
      // The zone label is blanked when it only repeats the event name.
      if (zoneName.equals(desc.Name)) zoneName = "";

      holder.mZone.setText(zoneName);
      holder.mTime.setText(dateTime);
      holder.mIcon.setImageResource(VisualStates.getEventIcon(desc));
    }

    @Override
    public int getItemCount() {
      if (mObject == null) {
        return 0;
      }

      return mEvents.size();
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
      public TextView header;

      public HeaderHolder(final View itemView) {
        super(itemView);
        // The header layout's root view must itself be a TextView, or this cast fails.
        header = (TextView) itemView;
      }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      public final View mView;
      public final TextView mName;
      public final TextView mTime;
      public final TextView mZone;
      public final ImageView mIcon;
      public Event mItem;

      public ViewHolder(View view) {
        super(view);
        mView = view;
        mName = view.findViewById(R.id.lbl_name);
        // The row's time label uses the id lbl_date; the lookup is scoped to the row view, so it
        // never finds the fragment's date label.
        mTime = view.findViewById(R.id.lbl_date);
        mZone = view.findViewById(R.id.lbl_zone);
        mIcon = view.findViewById(R.id.img_event);
      }
    }
  }
}
