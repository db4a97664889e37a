/*
 * Binds the fragment_security_event_list layout. The root is a LinearLayout, and below it the code
 * expects a FrameLayout, a TextView, a RecyclerView, a ProgressBar and a SwipeRefreshLayout.
 * Inflation always goes through bind, which finds each child by ID in a fixed order. bind either
 * returns an immutable binding or throws a NullPointerException that names the first absent ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class FragmentSecurityEventListBinding {
    /**
     * bind casts its argument to this type, so inflating a layout with a different top element
     * fails with ClassCastException.
     */
    private final LinearLayout rootView;

    public final FrameLayout frameList;

    public final TextView lblDate;

    /**
     * Declared as RecyclerView, so the view under R.id.list must be a RecyclerView or a subclass
     * for the typed assignment in bind to succeed.
     */
    public final RecyclerView list;

    public final ProgressBar scanBar;

    /**
     * The lookup returns null unless a view with R.id.swipe exists below the root, and bind then
     * throws.
     */
    public final SwipeRefreshLayout swipe;

    private FragmentSecurityEventListBinding(LinearLayout rootView, FrameLayout frameList, TextView lblDate,
            RecyclerView list, ProgressBar scanBar, SwipeRefreshLayout swipe) {
        this.rootView = rootView;
        this.frameList = frameList;
        this.lblDate = lblDate;
        this.list = list;
        this.scanBar = scanBar;
        this.swipe = swipe;
    }

    public static FragmentSecurityEventListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSecurityEventListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from attaching the root; the parent still shapes its
        // LayoutParams, and the addView below attaches it only on request.
        View root = inflater.inflate(R.layout.fragment_security_event_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSecurityEventListBinding bind(@NonNull View rootView) {
        int id;
        // Each step records the ID before searching, so the ID left in id after a break is exactly
        // the view that was missing.
        missingId: {
            id = R.id.frame_list;
            FrameLayout frameList = ViewBindings.findChildViewById(rootView, id);
            if (frameList == null) {
                break missingId;
            }

            id = R.id.lbl_date;
            TextView lblDate = ViewBindings.findChildViewById(rootView, id);
            if (lblDate == null) {
                break missingId;
            }

            // R.id.list is searched for only after frame_list and lbl_date are found, so a layout
            // missing several views reports only the earliest one in this order.
            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.scan_bar;
            ProgressBar scanBar = ViewBindings.findChildViewById(rootView, id);
            if (scanBar == null) {
                break missingId;
            }

            id = R.id.swipe;
            SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
            if (swipe == null) {
                break missingId;
            }

            return new FragmentSecurityEventListBinding((LinearLayout) rootView, frameList, lblDate, list, scanBar,
                    swipe);
        }
        // If scan_bar is the first view not found, the message names the resource entry, ending
        // with id/scan_bar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
