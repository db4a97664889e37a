/*
 * Wraps the include_progress_shield layout, whose root LinearLayout is also the only view it
 * exposes. bind does no child lookup: it null-checks and casts the root, so rootView and
 * viewProgress are one object. FragmentRegisterBinding.bind passes in the view it finds under
 * R.id.shield.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

public final class IncludeProgressShieldBinding {
    private final LinearLayout rootView;

    /**
     * Same reference as rootView and getRoot(), so changing this view's visibility or contents
     * affects the whole included layout.
     */
    public final LinearLayout viewProgress;

    private IncludeProgressShieldBinding(LinearLayout rootView, LinearLayout viewProgress) {
        this.rootView = rootView;
        this.viewProgress = viewProgress;
    }

    public static IncludeProgressShieldBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeProgressShieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated detached; addView attaches it only when attachToParent is true, and
        // then parent must be non-null.
        View root = inflater.inflate(R.layout.include_progress_shield, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeProgressShieldBinding bind(@NonNull View rootView) {
        // An explicit null check makes a null argument fail with the message rootView, before the
        // casts below are attempted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root layout itself is the progress view.
        return new IncludeProgressShieldBinding((LinearLayout) rootView, (LinearLayout) rootView);
    }
}
