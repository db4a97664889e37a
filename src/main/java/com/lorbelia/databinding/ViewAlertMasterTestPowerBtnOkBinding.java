/*
 * Binds the view_alert_master_test_power_btn_ok layout: it keeps its LinearLayout root and four
 * required children, with btn_master_pwr_next as the first child checked. The two inflate
 * overloads build the view tree and pass it to bind. bind resolves each child once by id and
 * returns a binding with every field set, or throws a NullPointerException naming the first
 * missing id.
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
 * Only bind can call the private constructor, so a binding never exists with a null child
 * reference.
 */
public final class ViewAlertMasterTestPowerBtnOkBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMasterPwrNext;

  @NonNull
  public final ImageView imgPowerPress;

  @NonNull
  public final TextView lblMasterPowerHint;

  @NonNull
  public final TextView lblMasterPowerHintWarn;

  private ViewAlertMasterTestPowerBtnOkBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnMasterPwrNext, @NonNull ImageView imgPowerPress,
      @NonNull TextView lblMasterPowerHint, @NonNull TextView lblMasterPowerHintWarn) {
    this.rootView = rootView;
    this.btnMasterPwrNext = btnMasterPwrNext;
    this.imgPowerPress = imgPowerPress;
    this.lblMasterPowerHint = lblMasterPowerHint;
    this.lblMasterPowerHintWarn = lblMasterPowerHintWarn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAlertMasterTestPowerBtnOkBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAlertMasterTestPowerBtnOkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params to the inflater; attaching happens on the
    // next lines, and parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_alert_master_test_power_btn_ok, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAlertMasterTestPowerBtnOkBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // Lookups run in field order: btn_master_pwr_next, img_power_press, lbl_master_power_hint,
    // lbl_master_power_hint_warn. If only the warning label is absent, three lookups succeed and
    // the exception names lbl_master_power_hint_warn.
    missingId: {
      id = R.id.btn_master_pwr_next;
      Button btnMasterPwrNext = ViewBindings.findChildViewById(rootView, id);
      if (btnMasterPwrNext == null) {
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

      // A root that is not a LinearLayout throws ClassCastException at this cast, even when all
      // four children were found.
      return new ViewAlertMasterTestPowerBtnOkBinding((LinearLayout) rootView, btnMasterPwrNext,
          imgPowerPress, lblMasterPowerHint, lblMasterPowerHintWarn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported as a NullPointerException, not as a null return, so callers
    // never receive a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
