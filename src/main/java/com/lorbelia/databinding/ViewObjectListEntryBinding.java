/*
 * Binds the object list entry layout, a LinearLayout root with an ImageButton and two TextViews,
 * into a holder whose view fields cannot be reassigned. inflate produces the tree and hands it to
 * bind. bind locates the three children in order and returns the holder only when all exist;
 * otherwise it throws with the resource name of the first one missing.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

import androidx.viewbinding.ViewBindings;

public final class ViewObjectListEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btn_protection is an ImageButton, so the layout must declare an ImageButton, or a subclass,
   * under this ID for the lookup to succeed.
   */
  @NonNull
  public final ImageButton btnProtection;

  @NonNull
  public final TextView lblDetails;

  @NonNull
  public final TextView lblName;

  private ViewObjectListEntryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnProtection, @NonNull TextView lblDetails, @NonNull TextView lblName) {
    this.rootView = rootView;
    this.btnProtection = btnProtection;
    this.lblDetails = lblDetails;
    this.lblName = lblName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewObjectListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand for a null parent and no attach, which returns a detached tree sized
    // without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewObjectListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. When attachToParent is true, the root is then
    // added to parent manually, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.view_object_list_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewObjectListEntryBinding bind(@NonNull View rootView) {
    int id;
    // All three lookups write id before searching, so leaving the block early leaves id set to the
    // ID of the first view not found.
    missingId: {
      id = R.id.btn_protection;
      ImageButton btnProtection = ViewBindings.findChildViewById(rootView, id);
      if (btnProtection == null) {
        break missingId;
      }

      id = R.id.lbl_details;
      TextView lblDetails = ViewBindings.findChildViewById(rootView, id);
      if (lblDetails == null) {
        break missingId;
      }

      id = R.id.lbl_name;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails at this cast, even after every child lookup
      // succeeded.
      return new ViewObjectListEntryBinding((LinearLayout) rootView, btnProtection, lblDetails,
          lblName);
    }
    // If both lbl_details and lbl_name are absent, only lbl_details appears in the message,
    // because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
