/*
 * Fills the four view fields of a SecurityObjectFragment from a layout by id and type, and clears
 * them again on unbind.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class SecurityObjectFragment_ViewBinding implements Unbinder {
  private SecurityObjectFragment target;

  /**
   * Each lookup fails if its id is missing from the layout or has a different view type.
   */
  public SecurityObjectFragment_ViewBinding(SecurityObjectFragment target, View source) {
    this.target = target;

    target.mAddress = Utils.findRequiredViewAsType(source, R.id.lbl_address, "field 'mAddress'", TextView.class);
    target.mState = Utils.findRequiredViewAsType(source, R.id.lbl_state, "field 'mState'", TextView.class);
    target.mBtnArm = Utils.findRequiredViewAsType(source, R.id.btn_arm_disarm, "field 'mBtnArm'", Button.class);
    target.mImgArm = Utils.findRequiredViewAsType(source, R.id.btn_protection, "field 'mImgArm'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SecurityObjectFragment target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddress = null;
    target.mState = null;
    target.mBtnArm = null;
    target.mImgArm = null;
  }
}
