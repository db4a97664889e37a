/*
 * Binds view_friends_edit_list_entry, a LinearLayout row holding a CheckBox, a CircleImageView
 * from the hdodenhof library, and two TextViews. inflate builds the view tree and passes it to
 * bind. bind resolves all four children by id, or throws naming the first one missing.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

public final class ViewFriendsEditListEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbEnabled;

  /**
   * bind assigns the lookup result to a CircleImageView local, so a different widget class under
   * the img id fails with ClassCastException.
   */
  @NonNull
  public final CircleImageView img;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblPhone;

  private ViewFriendsEditListEntryBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbEnabled,
      @NonNull CircleImageView img, @NonNull TextView lblName, @NonNull TextView lblPhone) {
    this.rootView = rootView;
    this.cbEnabled = cbEnabled;
    this.img = img;
    this.lblName = lblName;
    this.lblPhone = lblPhone;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFriendsEditListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFriendsEditListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only informs the layout params; parent must be non-null when attachToParent
    // is true, since addView is called on it.
    View root = inflater.inflate(R.layout.view_friends_edit_list_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFriendsEditListEntryBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // Order is cb_enabled, img, lbl_name, lbl_phone; if only lbl_phone is absent, three lookups
    // succeed and the message names lbl_phone.
    missingId: {
      id = R.id.cb_enabled;
      CheckBox cbEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbEnabled == null) {
        break missingId;
      }

      id = R.id.img;
      CircleImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.lbl_name;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lbl_phone;
      TextView lblPhone = ViewBindings.findChildViewById(rootView, id);
      if (lblPhone == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ViewFriendsEditListEntryBinding((LinearLayout) rootView, cbEnabled, img, lblName,
          lblPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
