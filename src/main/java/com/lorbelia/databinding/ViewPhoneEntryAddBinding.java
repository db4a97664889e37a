/*
 * Wraps a layout whose root is a single TextView and has no child views to look up. Inflating and
 * binding both yield a binding whose only reference is that root, reached as a View through
 * getRoot or as a TextView through getRootView.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

public final class ViewPhoneEntryAddBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public static ViewPhoneEntryAddBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewPhoneEntryAddBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.view_phone_entry_add, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public TextView getRootView() {
        return rootView;
    }

    private ViewPhoneEntryAddBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ViewPhoneEntryAddBinding bind(@NonNull View rootView) {
        // The annotation alone does not stop a null argument at run time, so it is checked here.
        // With no children there is nothing else to verify before the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ViewPhoneEntryAddBinding((TextView) rootView);
    }
}
