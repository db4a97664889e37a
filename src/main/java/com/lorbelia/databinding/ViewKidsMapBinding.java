/*
 * Binds the kids map layout, a CoordinatorLayout root with direction and speed dial buttons, a
 * details FrameLayout, an avatar, two TextViews, and an included zone layout. The included layout
 * is not stored as a view; its root is found and passed to ViewGeoZoneCreateBinding.bind, and the
 * nested binding is kept as a field. inflate creates the tree and calls bind, which checks each ID
 * in order and either builds the holder or throws naming the first absent ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorbelia.R;
import com.leinardi.android.speeddial.SpeedDialView;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

public final class ViewKidsMapBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnDirections;

  /**
   * SpeedDialView comes from the leinardi speed dial library, and bind looks it up with that type.
   */
  @NonNull
  public final SpeedDialView btnSpeedDial;

  @NonNull
  public final FrameLayout cntDetails;

  /**
   * This field holds a child binding rather than a View. Its views are reached through its own
   * fields, and its root through its getRoot.
   */
  @NonNull
  public final ViewGeoZoneCreateBinding cntZoneMask;

  @NonNull
  public final CircleImageView imgAvatar;

  @NonNull
  public final TextView lblDetails;

  @NonNull
  public final TextView lblTitle;

  /**
   * Besides the direct views, the constructor receives the already-bound nested binding, so the
   * whole included subtree is resolved before this holder exists.
   */
  private ViewKidsMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView btnDirections, @NonNull SpeedDialView btnSpeedDial,
      @NonNull FrameLayout cntDetails, @NonNull ViewGeoZoneCreateBinding cntZoneMask,
      @NonNull CircleImageView imgAvatar, @NonNull TextView lblDetails,
      @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.btnDirections = btnDirections;
    this.btnSpeedDial = btnSpeedDial;
    this.cntDetails = cntDetails;
    this.cntZoneMask = cntZoneMask;
    this.imgAvatar = imgAvatar;
    this.lblDetails = lblDetails;
    this.lblTitle = lblTitle;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewKidsMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewKidsMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. If attachToParent is true, the view is added afterwards with
    // addView and parent must not be null.
    View root = inflater.inflate(R.layout.view_kids_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewKidsMapBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves it naming the absent view. The nested bind
    // below throws on its own instead of breaking this block.
    missingId: {
      id = R.id.btn_directions;
      ImageView btnDirections = ViewBindings.findChildViewById(rootView, id);
      if (btnDirections == null) {
        break missingId;
      }

      id = R.id.btn_speed_dial;
      SpeedDialView btnSpeedDial = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedDial == null) {
        break missingId;
      }

      id = R.id.cnt_details;
      FrameLayout cntDetails = ViewBindings.findChildViewById(rootView, id);
      if (cntDetails == null) {
        break missingId;
      }

      id = R.id.cnt_zone_mask;
      // The included layout's root is looked up as a plain View, because only the nested binding's
      // bind needs its concrete type.
      View cntZoneMask = ViewBindings.findChildViewById(rootView, id);
      if (cntZoneMask == null) {
        break missingId;
      }
      // The nested bind runs before img_avatar, lbl_details and lbl_title are checked. A view
      // missing inside the included layout therefore throws from ViewGeoZoneCreateBinding.bind,
      // even if one of those three is also absent.
      ViewGeoZoneCreateBinding binding_cntZoneMask = ViewGeoZoneCreateBinding.bind(cntZoneMask);

      id = R.id.img_avatar;
      CircleImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.lbl_details;
      TextView lblDetails = ViewBindings.findChildViewById(rootView, id);
      if (lblDetails == null) {
        break missingId;
      }

      id = R.id.lbl_title;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // rootView must be a CoordinatorLayout; the cast throws ClassCastException for any other
      // root.
      return new ViewKidsMapBinding((CoordinatorLayout) rootView, btnDirections, btnSpeedDial,
          cntDetails, binding_cntZoneMask, imgAvatar, lblDetails, lblTitle);
    }
    // This path is reached only for the IDs checked directly in this method, not for failures
    // inside the nested binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
