/*
 * Fills the six @BindView fields of a DashboardFragment from a view tree and clears them again.
 * The constructor looks up each view by id, and ButterKnife's findRequired helpers fail with the
 * named field when a view is absent or has the wrong type. unbind may run only once.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbelia.R;
import com.lorbelia.ui.main.views.RotaryThumb;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    target.mcbObjects = Utils.findRequiredViewAsType(source, R.id.cb_objects, "field 'mcbObjects'", Spinner.class);
    target.mRotary = Utils.findRequiredViewAsType(source, R.id.rotary_thumb, "field 'mRotary'", RotaryThumb.class);
    target.mControls = Utils.findRequiredView(source, R.id.cnt_controls, "field 'mControls'");
    target.mSecondTemp = Utils.findRequiredViewAsType(source, R.id.lbl_second_temp_sensor, "field 'mSecondTemp'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mLblUpdating = Utils.findRequiredView(source, R.id.lbl_updating, "field 'mLblUpdating'");
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree.
    target.mcbObjects = null;
    target.mRotary = null;
    target.mControls = null;
    target.mSecondTemp = null;
    target.mWebView = null;
    target.mLblUpdating = null;
  }
}
