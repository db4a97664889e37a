/*
 * Gives typed access to a layout with a FrameLayout root around one CircleImageView, img. The
 * inflate overloads create the view and pass it to bind. bind returns a binding only when img is
 * found among the root's children, and otherwise throws naming img's resource.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ViewUserMapMarkerBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CircleImageView img;

    @NonNull
    public static ViewUserMapMarkerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewUserMapMarkerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached makes the call return the FrameLayout root itself, which bind
        // casts. Attachment happens afterwards and needs a non-null parent if requested.
        View view = inflater.inflate(R.layout.view_user_map_marker, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    private ViewUserMapMarkerBinding(@NonNull FrameLayout rootView, @NonNull CircleImageView img) {
        this.rootView = rootView;
        this.img = img;
    }

    @NonNull
    public static ViewUserMapMarkerBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        missingId: {
            id = R.id.img;
            CircleImageView img = ViewBindings.findChildViewById(rootView, id);
            if (img == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the layout root is not a FrameLayout, even
            // when img was found.
            return new ViewUserMapMarkerBinding((FrameLayout) rootView, img);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
