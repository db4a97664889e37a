/*
 * Binds the unit item layout, a LinearLayout root with a Switch, two TextViews and an ImageView,
 * into a holder whose view fields cannot be reassigned. inflate builds the tree from the layout
 * and passes the root to bind. bind checks the four IDs in order and either constructs the holder
 * or throws a NullPointerException naming the first absent ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

import androidx.viewbinding.ViewBindings;

public final class ViewGroupUnitItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field is typed as the platform Switch widget, so the layout view with this ID must be a
   * Switch or one of its subclasses.
   */
  @NonNull
  public final Switch cbStatus;

  @NonNull
  public final TextView lblOrganisation;

  @NonNull
  public final TextView lblWrongDevice;

  @NonNull
  public final ImageView miniMap;

  private ViewGroupUnitItemBinding(@NonNull LinearLayout rootView, @NonNull Switch cbStatus,
      @NonNull TextView lblOrganisation, @NonNull TextView lblWrongDevice,
      @NonNull ImageView miniMap) {
    this.rootView = rootView;
    this.cbStatus = cbStatus;
    this.lblOrganisation = lblOrganisation;
    this.lblWrongDevice = lblWrongDevice;
    this.miniMap = miniMap;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGroupUnitItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the same as passing a null parent and false, so the result is neither attached nor
    // given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGroupUnitItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps one code path. The
    // returned root is always the layout's own root, never the parent.
    View root = inflater.inflate(R.layout.view_group_unit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGroupUnitItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup. On a break, it still holds the ID that failed, for
    // example lbl_wrong_device when the first two views resolved but that one did not.
    missingId: {
      id = R.id.cb_status;
      Switch cbStatus = ViewBindings.findChildViewById(rootView, id);
      if (cbStatus == null) {
        break missingId;
      }

      id = R.id.lbl_organisation;
      TextView lblOrganisation = ViewBindings.findChildViewById(rootView, id);
      if (lblOrganisation == null) {
        break missingId;
      }

      id = R.id.lbl_wrong_device;
      TextView lblWrongDevice = ViewBindings.findChildViewById(rootView, id);
      if (lblWrongDevice == null) {
        break missingId;
      }

      id = R.id.mini_map;
      ImageView miniMap = ViewBindings.findChildViewById(rootView, id);
      if (miniMap == null) {
        break missingId;
      }

      // The downcast to LinearLayout assumes rootView is this layout's root. It throws
      // ClassCastException for any other type.
      return new ViewGroupUnitItemBinding((LinearLayout) rootView, cbStatus, lblOrganisation,
          lblWrongDevice, miniMap);
    }
    // The thrown NullPointerException carries the resource name rather than the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
