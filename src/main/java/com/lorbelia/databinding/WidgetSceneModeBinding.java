/*
 * Wraps a layout whose root is a LinearLayout with no child views exposed. Both inflate overloads
 * end in bind, which only checks for null and casts, so the binding holds nothing but the root.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

public final class WidgetSceneModeBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public static WidgetSceneModeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static WidgetSceneModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.widget_scene_mode, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    private WidgetSceneModeBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static WidgetSceneModeBinding bind(@NonNull View rootView) {
        // Nothing else is looked up, so this null test and the LinearLayout cast are the only
        // checks. A root of another type throws ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new WidgetSceneModeBinding((LinearLayout) rootView);
    }
}
