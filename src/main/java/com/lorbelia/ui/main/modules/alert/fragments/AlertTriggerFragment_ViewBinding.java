/*
 * Connects AlertTriggerFragment to its inflated layout: the constructor looks up each view by id,
 * casts it into the matching field, and attaches debounced click handlers to the receivers label
 * and the location-request button, and unbind undoes all of it. The fragment reaches this
 * constructor through ButterKnife.bind in onCreateView, after which every bound field is non-null.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class AlertTriggerFragment_ViewBinding
    implements Unbinder
{
  private AlertTriggerFragment target;

  /**
   * Kept only so unbind can detach the click listeners set in the constructor.
   */
  private View mReceiversView;
  private View mGpsRequestView;

  public AlertTriggerFragment_ViewBinding(final AlertTriggerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or has the wrong type,
    // naming the quoted field in the message.
    target.mMainBtn = (Button)Utils.findRequiredViewAsType(source, R.id.btn_alert, "field 'mMainBtn'", Button.class);
    target.mBtnCancel = (Button)Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
    target.mHint = (TextView)Utils.findRequiredViewAsType(source, R.id.lbl_hint, "field 'mHint'", TextView.class);
    target.mLblTimer = (TextView)Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mLblTimer'", TextView.class);
    target.mLocation = (TextView)Utils.findRequiredViewAsType(source, R.id.lbl_location, "field 'mLocation'", TextView.class);
    // This view serves as both a field and a click target, so it is looked up once and then cast.
    View view =
        Utils.findRequiredView(
            source,
            R.id.lbl_alert_receivers,
            "field 'mReceivers' and method 'onPickReceivers'");
    target.mReceivers = (TextView)Utils.castView(view, R.id
        .lbl_alert_receivers, "field 'mReceivers'",
                TextView.class);
    mReceiversView = view;
    // DebouncingOnClickListener ignores further taps until the current one has been handled, so a
    // quick double tap opens the receivers activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickReceivers(p0);
      }
    });
    target.mMissingPermissions = Utils.findRequiredView(source, R.id.cnt_geo_perm, "field 'mMissingPermissions'");
    view = Utils.findRequiredView(source, R.id.btn_request_geo, "method 'onGPSRequestClick'");
    mGpsRequestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGPSRequestClick(p0);
      }
    });
    // The list keeps the order car, medical, fire, guard, which showMiniButtons pairs with
    // sMiniButtonsOffsets by index.
    target.mMiniButtons = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.btn_alert_car, "field 'mMiniButtons'"),
        Utils.findRequiredView(source, R.id.btn_alert_medical, "field 'mMiniButtons'"),
        Utils.findRequiredView(source, R.id.btn_alert_fire, "field 'mMiniButtons'"),
        Utils.findRequiredView(source, R.id.btn_alert_guard, "field 'mMiniButtons'"));
  }

  @Override
  public void unbind() {
    AlertTriggerFragment target = this.target;
    // A second unbind throws, since the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainBtn = null;
    target.mBtnCancel = null;
    target.mHint = null;
    target.mLblTimer = null;
    target.mLocation = null;
    target.mReceivers = null;
    target.mMissingPermissions = null;
    target.mMiniButtons = null;

    mReceiversView.setOnClickListener(null);
    mReceiversView = null;
    mGpsRequestView.setOnClickListener(null);
    mGpsRequestView = null;
  }
}
