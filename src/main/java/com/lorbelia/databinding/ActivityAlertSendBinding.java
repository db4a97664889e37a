/*
 * Holds typed references to the views of activity_alert_send: a ConstraintLayout root with a
 * fragment container and a hint label. inflate builds the layout and passes it to bind. bind looks
 * up each required child by id and throws if one is absent, so a constructed binding always has
 * every field set.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ActivityAlertSendBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView lblNotEnabledHint;

  /**
   * Private, so instances come only from bind, which has already found every view.
   */
  private ActivityAlertSendBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull TextView lblNotEnabledHint) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.lblNotEnabledHint = lblNotEnabledHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlertSendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached and the root is then added by hand, so parent must be
   * non-null whenever attachToParent is true. During inflation the parent still supplies the
   * root's layout params.
   */
  @NonNull
  public static ActivityAlertSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_alert_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the final cast throws ClassCastException. Lookups run
   * in field order and the first missing id is the one reported; with both views absent, the
   * exception names fragment_container.
   */
  @NonNull
  public static ActivityAlertSendBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.lbl_not_enabled_hint;
      TextView lblNotEnabledHint = ViewBindings.findChildViewById(rootView, id);
      if (lblNotEnabledHint == null) {
        break missingId;
      }

      return new ActivityAlertSendBinding((ConstraintLayout) rootView, fragmentContainer,
          lblNotEnabledHint);
    }
    // id still holds the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
