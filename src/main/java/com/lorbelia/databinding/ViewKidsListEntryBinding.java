/*
 * Exposes the views of the kids list entry layout: a LinearLayout root with four ImageView
 * buttons, a round avatar, two TextViews for last update and pin, a map ImageView and a title
 * TextView. inflate creates the tree and bind resolves all nine children by ID. The holder is
 * built only when every lookup succeeds; otherwise bind throws with the name of the first missing
 * ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

public final class ViewKidsListEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four btn fields are typed as ImageView rather than Button, so any click handling has to be
   * attached to these image views.
   */
  @NonNull
  public final ImageView btnEdit;

  @NonNull
  public final ImageView btnHistory;

  @NonNull
  public final ImageView btnQr;

  @NonNull
  public final ImageView btnShare;

  /**
   * The avatar uses CircleImageView from the circleimageview library, which the layout must
   * declare under this ID.
   */
  @NonNull
  public final CircleImageView imgAvatar;

  @NonNull
  public final TextView lblLastUpdate;

  @NonNull
  public final ImageView miniMap;

  @NonNull
  public final TextView pin;

  @NonNull
  public final TextView title;

  /**
   * The constructor stores references only and performs no checks. Every non-null guarantee comes
   * from the lookups in bind.
   */
  private ViewKidsListEntryBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnEdit,
      @NonNull ImageView btnHistory, @NonNull ImageView btnQr, @NonNull ImageView btnShare,
      @NonNull CircleImageView imgAvatar, @NonNull TextView lblLastUpdate,
      @NonNull ImageView miniMap, @NonNull TextView pin, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnHistory = btnHistory;
    this.btnQr = btnQr;
    this.btnShare = btnShare;
    this.imgAvatar = imgAvatar;
    this.lblLastUpdate = lblLastUpdate;
    this.miniMap = miniMap;
    this.pin = pin;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewKidsListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates with no container, which leaves the root detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewKidsListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. When attachToParent is true, the view is added
    // afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_kids_list_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewKidsListEntryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, btn_edit first and title last. The first null result ends the
    // block with id left at that ID.
    missingId: {
      id = R.id.btn_edit;
      ImageView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btn_history;
      ImageView btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      // btn_qr is checked only after btn_edit and btn_history were both found, so an error naming
      // btn_qr implies those two exist.
      id = R.id.btn_qr;
      ImageView btnQr = ViewBindings.findChildViewById(rootView, id);
      if (btnQr == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.img_avatar;
      CircleImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.lbl_last_update;
      TextView lblLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (lblLastUpdate == null) {
        break missingId;
      }

      id = R.id.mini_map;
      ImageView miniMap = ViewBindings.findChildViewById(rootView, id);
      if (miniMap == null) {
        break missingId;
      }

      id = R.id.pin;
      TextView pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      // title is the final lookup. Reaching the constructor means all nine children were located
      // under rootView.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast to LinearLayout ties this binding to the layout's root element type and throws if
      // a view of another class is passed.
      return new ViewKidsListEntryBinding((LinearLayout) rootView, btnEdit, btnHistory, btnQr,
          btnShare, imgAvatar, lblLastUpdate, miniMap, pin, title);
    }
    // The ID left in id is converted to its resource name so the exception text identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
