/*
 * Binds view_friends_list_add_entry, a LinearLayout row with a CircleImageView and a name
 * TextView. bind resolves both once, so callers reach them through fields.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

public final class ViewFriendsListAddEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView img;

  @NonNull
  public final TextView lblName;

  /**
   * Only bind calls this constructor, after both lookups have succeeded.
   */
  private ViewFriendsListAddEntryBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView img, @NonNull TextView lblName) {
    this.rootView = rootView;
    this.img = img;
    this.lblName = lblName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFriendsListAddEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFriendsListAddEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, shapes the layout params only; attaching is done below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_friends_list_add_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFriendsListAddEntryBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // img is checked before lbl_name, so a layout missing both reports img.
    missingId: {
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

      // The cast requires the layout root to be a LinearLayout.
      return new ViewFriendsListAddEntryBinding((LinearLayout) rootView, img, lblName);
    }
    // Converts the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
