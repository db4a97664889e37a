/*
 * Checks the notifications history page. Events older than thirty days are left out, and the rest
 * are listed newest first with the object's name as the title, under one sticky header per day. A
 * pull to refresh brings a newer event to the top. The test server is seeded with times counted
 * from the start of today so the day grouping is fixed; the page is then opened from the drawer
 * and polled until its rows are laid out.
 */
package com.lorbelia.ui.main.modules.notifications.fragments;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelia.*;
import com.lorbelia.testing.*;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.*;
import java.util.*;

/**
 * The tall screen qualifier lets every row be laid out as a child, so counting children counts
 * rows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class NotificationsHistoryFragmentTest {
    private static final long HOUR = 3600_000L;

    /**
     * Reads one text view from each laid-out row, in screen order.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** The headers shown above the rows that start a group, as they read. */
    @SuppressWarnings("unchecked")
    private static List<String> headers(RecyclerView list) {
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> adapter = (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> days = new ArrayList<>();
        // Sticky headers add top decoration only to rows that begin a new group. For each such row
        // a fresh header holder is created and bound at that row's adapter position, which gives
        // the text a user would see.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)) > 0) {
                RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(list);
                adapter.onBindHeaderViewHolder(header, list.getChildAdapterPosition(list.getChildAt(i)));
                days.add(((TextView) header.itemView).getText().toString());
            }
        return days;
    }

    private static String day(long time) {
        return DateUtils.formatDateTime(App.get(), time, DateUtils.FORMAT_SHOW_DATE);
    }

    @Test
    public void showsTheLastThirtyDaysNewestFirstUnderDayHeadersAndRefreshes() throws Exception {
        String login = Sessions.newAccount("Hana");
        Sessions.signIn(login);
        int home = TestServer.get().addSecurityObject(login, "Home", "Elm street 1");
        long now = System.currentTimeMillis();
        // Midnight at the start of the local day, in milliseconds; the seeded times are counted
        // back from it.
        long today = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // This event is forty days back, outside the thirty-day window, so only four of the five
        // events show.
        TestServer.get().addSecurityEvent(home, today - 40 * 24 * HOUR, 110, 1, 1);
        TestServer.get().addSecurityEvent(home, today - 50 * HOUR, 301, 1, 0);
        TestServer.get().addSecurityEvent(home, today - 20 * HOUR, 400, 3, 0);
        TestServer.get().addSecurityEvent(home, today - 19 * HOUR, 400, 1, 0);
        TestServer.get().addSecurityEvent(home, now - 1000, 130, 1, 2);

        Activity main = Screens.launch(null);
        openDrawer(main);
        tap(main, main.getString(R.string.page_notifications));
        RecyclerView list = page(main).getView().findViewById(R.id.list);
        until("history", () -> list.getChildCount() == 4);

        assertEquals(List.of("Burglary alarm", "Disarmed", "Armed", "Mains power lost"), rows(list, R.id.lbl_details));
        // Every row is titled with the object's name. Below, the events at today minus 19 h and
        // minus 20 h both fall on yesterday. The LinkedHashSet drops that duplicate date and keeps
        // the order, leaving three headers: today, yesterday, and the day before yesterday (today
        // minus 50 h, at 22:00).
        assertEquals(List.of("Home", "Home", "Home", "Home"), rows(list, R.id.lbl_title));
        // One header per day (today, yesterday, two days before)
        assertEquals(new ArrayList<>(new LinkedHashSet<>(List.of(day(now - 1000), day(today - 19 * HOUR),
                day(today - 20 * HOUR), day(today - 50 * HOUR)))), headers(list));

        TestServer.get().addSecurityEvent(home, System.currentTimeMillis(), 130, 3, 2);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, doing what a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page(main).getView().findViewById(R.id.swipe))).onRefresh();
        until("refreshed", () -> list.getChildCount() == 5);
        // The event just added is the newest, so it heads the list.
        assertEquals("Burglary alarm restored", rows(list, R.id.lbl_details).get(0));
    }
}
