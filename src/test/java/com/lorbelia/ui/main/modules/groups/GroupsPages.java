package com.lorbelia.ui.main.modules.groups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.R;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.main.modules.MainPages;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The groups page as a response unit's member sees it: the page shown inside it, its rows, and
 * the passing of its five-second poll.
 */
public final class GroupsPages {
    /** The child page (unit status or unit alarms) the groups page shows. */
    public static Fragment shown(FragmentActivity screen) {
        return MainPages.page(screen).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Lets five seconds pass, so the page polls the server once more. */
    public static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(FragmentActivity screen, String text) {
        MainPages.waitFor(() -> Screens.visibleTexts(screen).contains(text));
    }

    /** The row of the child page's list that shows the text. */
    public static View row(FragmentActivity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.page_root).findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError("No row shows " + text);
    }

    /** The shown texts of a view and its children, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        String text = MainPages.text(view);
        if (!(view instanceof ViewGroup)) {
            if (text != null)
                texts.add(text);
            return texts;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
