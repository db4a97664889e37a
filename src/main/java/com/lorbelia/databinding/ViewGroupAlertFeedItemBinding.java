/*
 * Wraps the view tree of the alert feed item layout, whose root is a LinearLayout holding three
 * required TextViews. Both inflate overloads build the tree and pass it to bind, which finds each
 * child by ID, then stores the root and children in a holder whose view fields cannot be
 * reassigned, or throws if a child is absent.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

import androidx.viewbinding.ViewBindings;

/**
 * The holder is final and has only a private constructor, so instances come only from bind,
 * directly or through inflate.
 */
public final class ViewGroupAlertFeedItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblEventType;

  @NonNull
  public final TextView lblText;

  @NonNull
  public final TextView lblTime;

  private ViewGroupAlertFeedItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lblEventType, @NonNull TextView lblText, @NonNull TextView lblTime) {
    this.rootView = rootView;
    this.lblEventType = lblEventType;
    this.lblText = lblText;
    this.lblTime = lblTime;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGroupAlertFeedItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root, and the
    // view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGroupAlertFeedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Passing parent still lets it build layout params
    // that fit that container. Because the view is added by hand afterwards, attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_group_alert_feed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGroupAlertFeedItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching, so breaking out of this block leaves id
    // naming the first view not found. If lbl_text and lbl_time are both absent, the error names
    // lbl_text.
    missingId: {
      id = R.id.lbl_event_type;
      TextView lblEventType = ViewBindings.findChildViewById(rootView, id);
      if (lblEventType == null) {
        break missingId;
      }

      id = R.id.lbl_text;
      TextView lblText = ViewBindings.findChildViewById(rootView, id);
      if (lblText == null) {
        break missingId;
      }

      id = R.id.lbl_time;
      TextView lblTime = ViewBindings.findChildViewById(rootView, id);
      if (lblTime == null) {
        break missingId;
      }

      // The cast requires the bound view to be the layout's LinearLayout root; any other view type
      // throws ClassCastException here.
      return new ViewGroupAlertFeedItemBinding((LinearLayout) rootView, lblEventType, lblText,
          lblTime);
    }
    // The full resource name of the first absent ID is looked up only to build the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
