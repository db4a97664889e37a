/*
 * Gives typed access to activity_fullscreen_alert: a LinearLayout root, exposed both as the root
 * and as background, plus title and details labels. bind requires both labels and throws naming
 * the first one missing, so a returned binding has all four fields set.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ActivityFullscreenAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind assigns the root to this field rather than searching for it.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final TextView lblDetails;

  @NonNull
  public final TextView lblTitle;

  private ActivityFullscreenAlertBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout background, @NonNull TextView lblDetails, @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.background = background;
    this.lblDetails = lblDetails;
    this.lblTitle = lblTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is added by hand after unattached inflation, so parent must be non-null when
   * attachToParent is true.
   */
  @NonNull
  public static ActivityFullscreenAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_fullscreen_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast first, so a root of another type throws ClassCastException before any label
   * is checked. Details is checked before title, so with both missing the exception names
   * lbl_details.
   */
  @NonNull
  public static ActivityFullscreenAlertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      LinearLayout background = (LinearLayout) rootView;

      id = R.id.lbl_details;
      TextView lblDetails = ViewBindings.findChildViewById(rootView, id);
      if (lblDetails == null) {
        break missingId;
      }

      id = R.id.lbl_title;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      return new ActivityFullscreenAlertBinding((LinearLayout) rootView, background, lblDetails,
          lblTitle);
    }
    // id holds whichever label lookup just failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
