/*
 * Links FragmentChangePassword's two password fields and its change button to an inflated view,
 * and undoes each link on unbind. The button's click is forwarded to saveValues.
 */
package com.lorbelia.ui.profile.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class FragmentChangePassword_ViewBinding implements Unbinder {
  private FragmentChangePassword target;

  private View changeButton;

  public FragmentChangePassword_ViewBinding(final FragmentChangePassword target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or of the wrong type; the quoted text names the
    // field in that error.
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.password_confirm, "field 'mPasswordConfirm'", EditText.class);
    changeButton = Utils.findRequiredView(source, R.id.btn_change, "method 'saveValues'");
    // The debouncing listener drops repeat taps made before the main thread runs again, so a
    // double tap submits once.
    changeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveValues();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentChangePassword target = this.target;
    // Clearing target first makes a second unbind fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPassword = null;
    target.mPasswordConfirm = null;

    changeButton.setOnClickListener(null);
    changeButton = null;
  }
}
