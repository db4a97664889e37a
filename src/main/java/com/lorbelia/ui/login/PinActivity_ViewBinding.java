/*
 * Binds PinActivity's views and handlers by looking up each required view in source, which is the
 * decor view by default, and assigning it to the activity's fields. afterTextChanged on the two
 * PIN fields is forwarded to onPinEntered and onPinRepeat, and clicks on the setup button go to
 * startClicked. Each view and listener is kept so that unbind can detach them and null the
 * activity's fields; unbind may run only once.
 */
package com.lorbelia.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class PinActivity_ViewBinding implements Unbinder {
  private PinActivity target;

  private View viewEdSetPin;

  private TextWatcher viewEdSetPinTextWatcher;

  private View viewEdRepeatPin;

  private TextWatcher viewEdRepeatPinTextWatcher;

  private View viewBtnSetupPin;

  @UiThread
  public PinActivity_ViewBinding(PinActivity target) {
    // The activity's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PinActivity_ViewBinding(final PinActivity target, View source) {
    this.target = target;

    View view;
    // The description strings name the field or method in the error raised when a view is missing
    // or has the wrong type.
    target.mCntSwitcher = Utils.findRequiredViewAsType(source, R.id.cnt_switcher, "field 'mCntSwitcher'", ViewFlipper.class);
    view = Utils.findRequiredView(source, R.id.ed_set_pin, "field 'mPinEnter' and method 'onPinEntered'");
    target.mPinEnter = Utils.castView(view, R.id.ed_set_pin, "field 'mPinEnter'", EditText.class);
    viewEdSetPin = view;
    // Only afterTextChanged does anything, and it passes the Editable to the activity as a
    // CharSequence.
    viewEdSetPinTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onPinEntered(Utils.castParam(s, "afterTextChanged", 0, "onPinEntered", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(viewEdSetPinTextWatcher);
    // The repeat field is wired the same way as the entry field, but calls onPinRepeat.
    view = Utils.findRequiredView(source, R.id.ed_repeat_pin, "field 'mPinRepeat' and method 'onPinRepeat'");
    target.mPinRepeat = Utils.castView(view, R.id.ed_repeat_pin, "field 'mPinRepeat'", EditText.class);
    viewEdRepeatPin = view;
    viewEdRepeatPinTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onPinRepeat(Utils.castParam(s, "afterTextChanged", 0, "onPinRepeat", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(viewEdRepeatPinTextWatcher);
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    view = Utils.findRequiredView(source, R.id.btn_setup_pin, "method 'startClicked'");
    viewBtnSetupPin = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap does not call
    // startClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PinActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCntSwitcher = null;
    target.mPinEnter = null;
    target.mPinRepeat = null;
    target.mProgress = null;

    ((TextView) viewEdSetPin).removeTextChangedListener(viewEdSetPinTextWatcher);
    // The watchers are removed before their references are dropped, so text changes after unbind
    // no longer reach the activity.
    viewEdSetPinTextWatcher = null;
    viewEdSetPin = null;
    ((TextView) viewEdRepeatPin).removeTextChangedListener(viewEdRepeatPinTextWatcher);
    viewEdRepeatPinTextWatcher = null;
    viewEdRepeatPin = null;
    // Clears the click listener so the button stops calling startClicked after unbind.
    viewBtnSetupPin.setOnClickListener(null);
    viewBtnSetupPin = null;
  }
}
