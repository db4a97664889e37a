/*
 * Binds view_friends_list_edit_entry, a LinearLayout row with ten required children: three
 * Buttons, an ImageButton, a LinearLayout container, two ImageViews, a CircleImageView and two
 * TextViews. inflate creates the tree and passes it to bind. bind resolves each child once by id
 * and returns a fully populated binding, or throws a NullPointerException naming the first id that
 * was not found.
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

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

public final class ViewFriendsListEditEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnDecline;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final Button btnRequest;

  /**
   * cntIncoming is a LinearLayout nested inside the root LinearLayout; bind requires it like every
   * other child.
   */
  @NonNull
  public final LinearLayout cntIncoming;

  @NonNull
  public final ImageView icConfirmed;

  @NonNull
  public final ImageView icIncomingConfirmed;

  @NonNull
  public final CircleImageView img;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblPhone;

  /**
   * Several parameters share a type, so the argument order in bind must match this order. Swapping
   * btnConfirm and btnDecline there would still compile but would cross the two references.
   */
  private ViewFriendsListEditEntryBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnConfirm, @NonNull Button btnDecline, @NonNull ImageButton btnDelete,
      @NonNull Button btnRequest, @NonNull LinearLayout cntIncoming,
      @NonNull ImageView icConfirmed, @NonNull ImageView icIncomingConfirmed,
      @NonNull CircleImageView img, @NonNull TextView lblName, @NonNull TextView lblPhone) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnDecline = btnDecline;
    this.btnDelete = btnDelete;
    this.btnRequest = btnRequest;
    this.cntIncoming = cntIncoming;
    this.icConfirmed = icConfirmed;
    this.icIncomingConfirmed = icIncomingConfirmed;
    this.img = img;
    this.lblName = lblName;
    this.lblPhone = lblPhone;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFriendsListEditEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFriendsListEditEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the layout params during inflation; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_friends_list_edit_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFriendsListEditEntryBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // Ten lookups run in field order and stop at the first null. For example, if ic_confirmed and
    // lbl_phone are both absent, five lookups succeed and the exception names ic_confirmed.
    missingId: {
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_decline;
      Button btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      // btn_delete is resolved as an ImageButton, while the other three buttons are plain Buttons;
      // changing the widget class under this id makes the assignment throw ClassCastException.
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_request;
      Button btnRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnRequest == null) {
        break missingId;
      }

      id = R.id.cnt_incoming;
      LinearLayout cntIncoming = ViewBindings.findChildViewById(rootView, id);
      if (cntIncoming == null) {
        break missingId;
      }

      id = R.id.ic_confirmed;
      ImageView icConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (icConfirmed == null) {
        break missingId;
      }

      id = R.id.ic_incoming_confirmed;
      ImageView icIncomingConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (icIncomingConfirmed == null) {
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
      return new ViewFriendsListEditEntryBinding((LinearLayout) rootView, btnConfirm, btnDecline,
          btnDelete, btnRequest, cntIncoming, icConfirmed, icIncomingConfirmed, img, lblName,
          lblPhone);
    }
    // The id left in id at the break is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
