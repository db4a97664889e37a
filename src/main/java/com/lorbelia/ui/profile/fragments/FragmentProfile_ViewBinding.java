/*
 * Links FragmentProfile's avatar image and its two buttons to an inflated view, and undoes each
 * link on unbind. The change password button calls changePassword and the PIN button calls
 * setupPin.
 */
package com.lorbelia.ui.profile.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class FragmentProfile_ViewBinding implements Unbinder {
  private FragmentProfile target;

  private View changePasswordButton;

  private View setupPinButton;

  public FragmentProfile_ViewBinding(final FragmentProfile target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or of the wrong type; the quoted text names the
    // member in that error.
    target.mProfileImg = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'mProfileImg'", ImageView.class);
    changePasswordButton = Utils.findRequiredView(source, R.id.btn_change_password, "method 'changePassword'");
    // Debounced, so a double tap pushes one change password screen, not two.
    changePasswordButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePassword();
      }
    });
    setupPinButton = Utils.findRequiredView(source, R.id.btn_setup_pin, "method 'setupPin'");
    setupPinButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setupPin();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentProfile target = this.target;
    // Clearing target first makes a second unbind fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfileImg = null;

    // Removing the listeners stops clicks from reaching a fragment whose view is gone.
    changePasswordButton.setOnClickListener(null);
    changePasswordButton = null;
    setupPinButton.setOnClickListener(null);
    setupPinButton = null;
  }
}
