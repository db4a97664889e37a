/*
 * Gives typed access to a list-entry layout: a LinearLayout root holding an event image and date,
 * name and zone labels. Both inflate overloads create the view and pass it to bind. bind searches
 * the root's children for all four views in a fixed order and builds the binding only if each is
 * present. Otherwise it throws a NullPointerException naming the first missing resource.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ViewSecurityEventListEntryBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imgEvent;

    @NonNull
    public final TextView lblDate;

    @NonNull
    public final TextView lblName;

    @NonNull
    public final TextView lblZone;

    @NonNull
    public static ViewSecurityEventListEntryBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the entry is created detached and without parent-supplied layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewSecurityEventListEntryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation stays unattached so the method returns the entry root that bind expects.
        // addView then needs parent to be non-null whenever attachToParent is true.
        View view = inflater.inflate(R.layout.view_security_event_list_entry, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    private ViewSecurityEventListEntryBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imgEvent, @NonNull TextView lblDate, @NonNull TextView lblName,
            @NonNull TextView lblZone) {
        this.rootView = rootView;
        this.imgEvent = imgEvent;
        this.lblDate = lblDate;
        this.lblName = lblName;
        this.lblZone = lblZone;
    }

    @NonNull
    public static ViewSecurityEventListEntryBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        // Each id is stored before its search so a break reports the right view. If only lbl_name
        // and lbl_zone are missing, the search stops at lbl_name and that name appears in the
        // message.
        missingId: {
            id = R.id.img_event;
            ImageView imgEvent = ViewBindings.findChildViewById(rootView, id);
            if (imgEvent == null) {
                break missingId;
            }

            id = R.id.lbl_date;
            TextView lblDate = ViewBindings.findChildViewById(rootView, id);
            if (lblDate == null) {
                break missingId;
            }

            id = R.id.lbl_name;
            TextView lblName = ViewBindings.findChildViewById(rootView, id);
            if (lblName == null) {
                break missingId;
            }

            id = R.id.lbl_zone;
            TextView lblZone = ViewBindings.findChildViewById(rootView, id);
            if (lblZone == null) {
                break missingId;
            }

            return new ViewSecurityEventListEntryBinding((LinearLayout) rootView, imgEvent, lblDate,
                    lblName, lblZone);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
