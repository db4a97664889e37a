/*
 * Wires a DeviceEntry's child views and click handlers. The constructor looks up each required
 * view in the source view, stores the buttons and labels in the entry's public fields, and
 * attaches debounced click listeners that call onPushClicked, onSMSClicked, onRename and onDelete.
 * It keeps its own references to the four clickable views so unbind can detach their listeners.
 * unbind clears all of this and may run only once; a second call throws IllegalStateException.
 */
package com.lorbelia.ui.settings.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class DeviceEntry_ViewBinding implements Unbinder {
  private DeviceEntry target;

  /**
   * These are held so unbind can remove the listeners; the rename and delete buttons have no
   * matching field in the entry.
   */
  private View btnPushView;
  private View btnSmsView;
  private View btnRenameView;
  private View btnDeleteView;

  public DeviceEntry_ViewBinding(DeviceEntry target) {
    // Uses the entry itself as the root view to search.
    this(target, target);
  }

  public DeviceEntry_ViewBinding(final DeviceEntry target, View source) {
    this.target = target;

    View view;
    // The lookup fails with an error built from this description when the view is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.btn_push, "field 'btnPush' and method 'onPushClicked'");
    target.btnPush = Utils.castView(view, R.id.btn_push, "field 'btnPush'", Button.class);
    btnPushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPushClicked();
      }
    });
    target.lblPush = Utils.findRequiredViewAsType(source, R.id.lbl_push, "field 'lblPush'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sms, "field 'btnSMS' and method 'onSMSClicked'");
    target.btnSMS = Utils.castView(view, R.id.btn_sms, "field 'btnSMS'", Button.class);
    btnSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSMSClicked();
      }
    });
    target.lblSMS = Utils.findRequiredViewAsType(source, R.id.lbl_sms, "field 'lblSMS'", TextView.class);
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lbl_device_name, "field 'lblDeviceName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_rename, "method 'onRename'");
    btnRenameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRename();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onDelete'");
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceEntry target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail the check above.
    this.target = null;

    target.btnPush = null;
    target.lblPush = null;
    target.btnSMS = null;
    target.lblSMS = null;
    target.lblDeviceName = null;

    btnPushView.setOnClickListener(null);
    btnPushView = null;
    btnSmsView.setOnClickListener(null);
    btnSmsView = null;
    btnRenameView.setOnClickListener(null);
    btnRenameView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
