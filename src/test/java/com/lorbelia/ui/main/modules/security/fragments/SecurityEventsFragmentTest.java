/*
 * Checks the events page of one security object. Opened from the object's menu, the page lists
 * that object's events for a single day, newest first, with a name and an icon on each row, and
 * shows the day in a label and in the list header. The date picker keeps the day when cancelled,
 * allows only the last thirty days, and on confirm reloads the list for the chosen day. Events are
 * seeded at times relative to now so they fall on the same days on every run.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import static com.lorbelia.ui.main.modules.security.SecurityScreens.clickDialogButton;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.dialog;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.launchMain;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.page;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.R;
import com.lorbelia.core.controllers.security.model.EventsDictionary;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(AppTestRunner.class)
public class SecurityEventsFragmentTest {
    private final ReplacementServer mServer = TestServer.get();

    @Test
    public void showsTheEventsOfOneDayNewestFirst() {
        String login = Sessions.newAccount("Zoya");
        int house = mServer.addSecurityObject(login, "House", "Hill 8");
        int barn = mServer.addSecurityObject(login, "Barn", "Hill 9");
        // House gets three events today at 9, 10 and 11 and one yesterday. Barn's event today must
        // not show on House's page.
        mServer.addSecurityEvent(house, at(0, 9), 130, 1, 2);
        mServer.addSecurityEvent(house, at(0, 10), 400, 3, 0);
        mServer.addSecurityEvent(house, at(0, 11), 301, 3, 0);
        mServer.addSecurityEvent(house, at(-1, 12), 110, 1, 0);
        mServer.addSecurityEvent(barn, at(0, 9), 400, 1, 0);
        Sessions.signIn(login);

        FragmentActivity screen = openEvents(house);
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor("the events", () -> list.getChildCount() == 3);
        // Newest first means the 11:00 event heads the list and the 9:00 one ends it; the icons
        // follow the same row order.
        assertEquals(Arrays.asList("Mains power restored", "Armed", "Burglary alarm"), names(list));
        assertEquals(Arrays.asList(R.drawable.ic_event_info, R.drawable.ic_event_warning, R.drawable.ic_event_alert), icons(list));
        String today = DateUtils.formatDateTime(screen, at(0, 9), DateUtils.FORMAT_SHOW_DATE);
        assertEquals(screen.getString(R.string.lbl_events_from_date_s, today), label(screen));
        assertEquals(today, header(list, 0));

        // A cancelled picker keeps the day.
        shadowOf(screen).clickMenuItem(R.id.menu_date_range);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the same events", () -> list.getChildCount() == 3);
        assertEquals(screen.getString(R.string.lbl_events_from_date_s, today), label(screen));

        // The picker offers the last 30 days; yesterday has its own events.
        shadowOf(screen).clickMenuItem(R.id.menu_date_range);
        DatePicker picker = ((DatePickerDialog) dialog()).getDatePicker();
        long now = System.currentTimeMillis();
        // The latest date the picker allows is within a minute of the present, and the earliest is
        // exactly 30 days before it.
        assertTrue(picker.getMaxDate() >= now - 60_000 && picker.getMaxDate() <= now);
        assertEquals(30 * DateUtils.DAY_IN_MILLIS, picker.getMaxDate() - picker.getMinDate());
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(at(-1, 12));
        // Calendar months are zero-based, as are the months updateDate takes, so they pass
        // straight through.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only House's event from yesterday at noon remains.
        waitFor("yesterday's events", () -> list.getChildCount() == 1 && names(list).equals(Arrays.asList("Fire alarm")));
        assertEquals(DateUtils.formatDateTime(screen, at(-1, 12), DateUtils.FORMAT_SHOW_DATE), header(list, 0));
    }

    /** The object's page, then its events page from the menu. */
    private static FragmentActivity openEvents(int objectId) {
        // Launches straight into the object's page, using the route helper from the object page's
        // test.
        FragmentActivity screen = launchMain(SecurityObjectFragmentTest.route(objectId));
        TextView address = screen.findViewById(R.id.lbl_address);
        // Waits for the object's address and the event name dictionary to load before the events
        // page is opened from the menu.
        waitFor("the object and the event names", () -> address.getText().length() > 0 && !EventsDictionary.get().isEmpty());
        shadowOf(screen).clickMenuItem(R.id.menu_events);
        assertTrue(page(screen) instanceof SecurityEventsFragment);
        return screen;
    }

    /** A time of the day so many days from today. */
    private static long at(int days, int hour) {
        // Works in the local calendar, and add rolls over month and year ends. Only the hour and
        // minute are set, so the seconds and milliseconds stay those of the call time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    private static String label(FragmentActivity screen) {
        return ((TextView) screen.findViewById(R.id.lbl_date)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.lbl_name)).getText().toString());
        return names;
    }

    private static List<Integer> icons(RecyclerView list) {
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.img_event);
            // Robolectric's drawable shadow reports the resource a drawable was created from, so
            // the icons compare as resource ids.
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /** The day header the list shows above the row at that position. */
    private static String header(RecyclerView list, int position) {
        // Creates and binds a header holder at the given position, outside the list, to read the
        // day header's text.
        SecurityEventsFragment.EventRecyclerViewAdapter adapter = (SecurityEventsFragment.EventRecyclerViewAdapter) list.getAdapter();
        SecurityEventsFragment.EventRecyclerViewAdapter.HeaderHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, position);
        return holder.header.getText().toString();
    }
}
