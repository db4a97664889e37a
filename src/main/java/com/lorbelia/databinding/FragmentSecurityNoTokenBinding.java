/*
 * Binds the fragment_security_no_token layout: a LinearLayout root with one required Button. Both
 * inflate overloads hand the inflated root to bind. bind finds the button by ID and either returns
 * the binding or throws naming the missing ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class FragmentSecurityNoTokenBinding {
    private final LinearLayout rootView;

    /**
     * Never null on a returned binding, since bind throws instead of building one without it.
     */
    public final Button btnRefresh;

    private FragmentSecurityNoTokenBinding(LinearLayout rootView, Button btnRefresh) {
        this.rootView = rootView;
        this.btnRefresh = btnRefresh;
    }

    public static FragmentSecurityNoTokenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSecurityNoTokenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is always inflated detached; with attachToParent true, addView attaches it and
        // parent must not be null.
        View root = inflater.inflate(R.layout.fragment_security_no_token, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSecurityNoTokenBinding bind(@NonNull View rootView) {
        int id;
        // Although there is only one lookup, the same labeled-break shape keeps the failed ID in
        // id for the error message below.
        missingId: {
            id = R.id.btn_refresh;
            Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
            if (btnRefresh == null) {
                break missingId;
            }

            // ClassCastException is thrown here if the layout's root is not a LinearLayout.
            return new FragmentSecurityNoTokenBinding((LinearLayout) rootView, btnRefresh);
        }
        // A missing button gives a message ending with id/btn_refresh.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
