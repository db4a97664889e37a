/*
 * Binds the view_devices_entry layout, whose root is a DeviceEntry, to eleven required children:
 * two ImageButtons, two Buttons, two LinearLayout containers, an ImageView and four TextViews.
 * inflate creates the view tree and hands it to bind. bind resolves each child in field order and
 * returns a binding with every reference set, or throws a NullPointerException naming the first id
 * it could not find.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;
import com.lorbelia.ui.settings.views.DeviceEntry;

import androidx.viewbinding.ViewBindings;

public final class ViewDevicesEntryBinding {
  /**
   * The root is typed as DeviceEntry rather than a stock layout class, so getRoot hands callers
   * that type without a further cast.
   */
  @NonNull
  private final DeviceEntry rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final Button btnPush;

  @NonNull
  public final ImageButton btnRename;

  @NonNull
  public final Button btnSms;

  /**
   * The containers cntPush and cntSms are bound separately from btnPush and btnSms, and bind needs
   * each of the four ids to be present.
   */
  @NonNull
  public final LinearLayout cntPush;

  @NonNull
  public final LinearLayout cntSms;

  @NonNull
  public final ImageView icDeviceType;

  @NonNull
  public final TextView lblCurrentDevice;

  @NonNull
  public final TextView lblDeviceName;

  @NonNull
  public final TextView lblPush;

  @NonNull
  public final TextView lblSms;

  private ViewDevicesEntryBinding(@NonNull DeviceEntry rootView, @NonNull ImageButton btnDelete,
      @NonNull Button btnPush, @NonNull ImageButton btnRename, @NonNull Button btnSms,
      @NonNull LinearLayout cntPush, @NonNull LinearLayout cntSms,
      @NonNull ImageView icDeviceType, @NonNull TextView lblCurrentDevice,
      @NonNull TextView lblDeviceName, @NonNull TextView lblPush, @NonNull TextView lblSms) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnPush = btnPush;
    this.btnRename = btnRename;
    this.btnSms = btnSms;
    this.cntPush = cntPush;
    this.cntSms = cntSms;
    this.icDeviceType = icDeviceType;
    this.lblCurrentDevice = lblCurrentDevice;
    this.lblDeviceName = lblDeviceName;
    this.lblPush = lblPush;
    this.lblSms = lblSms;
  }

  @NonNull
  public DeviceEntry getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDevicesEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDevicesEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only informs the layout params during inflation; the attach step below needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_devices_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDevicesEntryBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // The eleven lookups run in a fixed order, and the first failure breaks out. For example, a
    // layout lacking both lbl_push and lbl_sms reports lbl_push, because it is checked first.
    missingId: {
      id = R.id.btn_delete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_push;
      Button btnPush = ViewBindings.findChildViewById(rootView, id);
      if (btnPush == null) {
        break missingId;
      }

      id = R.id.btn_rename;
      ImageButton btnRename = ViewBindings.findChildViewById(rootView, id);
      if (btnRename == null) {
        break missingId;
      }

      id = R.id.btn_sms;
      Button btnSms = ViewBindings.findChildViewById(rootView, id);
      if (btnSms == null) {
        break missingId;
      }

      id = R.id.cnt_push;
      // Each lookup result is assigned to a typed local, so a view of a different class under one
      // of these ids fails with ClassCastException rather than breaking out.
      LinearLayout cntPush = ViewBindings.findChildViewById(rootView, id);
      if (cntPush == null) {
        break missingId;
      }

      id = R.id.cnt_sms;
      LinearLayout cntSms = ViewBindings.findChildViewById(rootView, id);
      if (cntSms == null) {
        break missingId;
      }

      id = R.id.ic_device_type;
      ImageView icDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (icDeviceType == null) {
        break missingId;
      }

      id = R.id.lbl_current_device;
      TextView lblCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (lblCurrentDevice == null) {
        break missingId;
      }

      id = R.id.lbl_device_name;
      TextView lblDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (lblDeviceName == null) {
        break missingId;
      }

      id = R.id.lbl_push;
      TextView lblPush = ViewBindings.findChildViewById(rootView, id);
      if (lblPush == null) {
        break missingId;
      }

      id = R.id.lbl_sms;
      TextView lblSms = ViewBindings.findChildViewById(rootView, id);
      if (lblSms == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a DeviceEntry; the children are passed
      // in the same order as the constructor parameters, several of which share a type.
      return new ViewDevicesEntryBinding((DeviceEntry) rootView, btnDelete, btnPush, btnRename,
          btnSms, cntPush, cntSms, icDeviceType, lblCurrentDevice, lblDeviceName, lblPush, lblSms);
    }
    // Converts the numeric id held in id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
