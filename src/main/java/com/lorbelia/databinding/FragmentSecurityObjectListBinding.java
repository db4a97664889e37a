/*
 * Binds the fragment_security_object_list layout. The root is a FrameLayout holding a ListView, a
 * ProgressBar, a SwipeRefreshLayout and a WebView. The inflate overloads produce the root view and
 * delegate to bind. bind resolves the four IDs in a fixed order and builds an immutable binding
 * only when all of them are present.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class FragmentSecurityObjectListBinding {
    private final FrameLayout rootView;

    /**
     * Declared as ListView, unlike the RecyclerView in the event-list binding, so adapter code for
     * the two lists is not interchangeable.
     */
    public final ListView listObjects;

    public final ProgressBar scanBar;

    public final SwipeRefreshLayout swipe;

    public final WebView webView;

    private FragmentSecurityObjectListBinding(FrameLayout rootView, ListView listObjects, ProgressBar scanBar,
            SwipeRefreshLayout swipe, WebView webView) {
        this.rootView = rootView;
        this.listObjects = listObjects;
        this.scanBar = scanBar;
        this.swipe = swipe;
        this.webView = webView;
    }

    public static FragmentSecurityObjectListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSecurityObjectListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, the inflater only uses parent for LayoutParams; attaching
        // happens below and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_security_object_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSecurityObjectListBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives one failure exit: the first null result breaks out with id
        // naming that view, and later IDs are not searched.
        missingId: {
            id = R.id.list_objects;
            ListView listObjects = ViewBindings.findChildViewById(rootView, id);
            if (listObjects == null) {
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

            // This ID is spelled as it stands in the resources, so a missing view is reported with
            // a name ending with id/webView.
            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root cast runs after all four lookups succeed, so a non-FrameLayout root throws
            // ClassCastException rather than the missing-view error.
            return new FragmentSecurityObjectListBinding((FrameLayout) rootView, listObjects, scanBar, swipe, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
