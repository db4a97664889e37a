/*
 * Holds direct references to the LinearLayout root of the view_alert_master_test_power_btn layout
 * and to its four required children, so callers can reach them without repeated lookups. Both
 * inflate overloads end in bind. bind looks up each child by id and either builds the binding or
 * throws, naming the first id it could not find.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are created only inside bind, so every field is assigned once and is non-null once
 * construction finishes.
 */
public final class ViewAlertMasterTestPowerBtnBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMasterSkip2;

  @NonNull
  public final ImageView imgPowerPress;

  @NonNull
  public final TextView lblMasterPowerHint;

  @NonNull
  public final TextView lblMasterPowerHintWarn;

  private ViewAlertMasterTestPowerBtnBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnMasterSkip2, @NonNull ImageView imgPowerPress,
      @NonNull TextView lblMasterPowerHint, @NonNull TextView lblMasterPowerHintWarn) {
    this.rootView = rootView;
    this.btnMasterSkip2 = btnMasterSkip2;
    this.imgPowerPress = imgPowerPress;
    this.lblMasterPowerHint = lblMasterPowerHint;
    this.lblMasterPowerHintWarn = lblMasterPowerHintWarn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAlertMasterTestPowerBtnBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument overload with no parent, so the root gets no layout params from a
    // container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAlertMasterTestPowerBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view below keeps attaching under this method's control,
    // while a given parent still lets the inflater build matching layout params; when
    // attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.view_alert_master_test_power_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAlertMasterTestPowerBtnBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // Children are checked in declaration order and the first null lookup breaks out, so a layout
    // lacking both btn_master_skip_2 and img_power_press reports only btn_master_skip_2.
    missingId: {
      id = R.id.btn_master_skip_2;
      Button btnMasterSkip2 = ViewBindings.findChildViewById(rootView, id);
      if (btnMasterSkip2 == null) {
        break missingId;
      }

      id = R.id.img_power_press;
      ImageView imgPowerPress = ViewBindings.findChildViewById(rootView, id);
      if (imgPowerPress == null) {
        break missingId;
      }

      id = R.id.lbl_master_power_hint;
      TextView lblMasterPowerHint = ViewBindings.findChildViewById(rootView, id);
      if (lblMasterPowerHint == null) {
        break missingId;
      }

      id = R.id.lbl_master_power_hint_warn;
      TextView lblMasterPowerHintWarn = ViewBindings.findChildViewById(rootView, id);
      if (lblMasterPowerHintWarn == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ViewAlertMasterTestPowerBtnBinding((LinearLayout) rootView, btnMasterSkip2,
          imgPowerPress, lblMasterPowerHint, lblMasterPowerHintWarn);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the view
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
