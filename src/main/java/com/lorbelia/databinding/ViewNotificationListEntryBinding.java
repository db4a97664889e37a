/*
 * Resolves the notification list entry layout, a LinearLayout root with an event ImageView and
 * three TextViews, into a holder whose view fields cannot be reassigned. The inflate overloads
 * create the tree and pass its root to bind. bind looks up each required child by ID in a fixed
 * order, then constructs the holder, or throws a NullPointerException naming the first ID it could
 * not find.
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

import androidx.viewbinding.ViewBindings;

public final class ViewNotificationListEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * img_event is the only image in this layout; the other three children are TextViews.
   */
  @NonNull
  public final ImageView imgEvent;

  @NonNull
  public final TextView lblDate;

  @NonNull
  public final TextView lblDetails;

  @NonNull
  public final TextView lblTitle;

  /**
   * The constructor is private, so the four view fields can only be filled through bind's checked
   * lookups.
   */
  private ViewNotificationListEntryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgEvent, @NonNull TextView lblDate, @NonNull TextView lblDetails,
      @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.imgEvent = imgEvent;
    this.lblDate = lblDate;
    this.lblDetails = lblDetails;
    this.lblTitle = lblTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root is not attached and gets no layout params from a
    // container. The caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but never letting the inflater attach means attachment, if requested, is done
    // here with addView. A null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.view_notification_list_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationListEntryBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor. id keeps the last ID tried, which is the
    // one whose lookup returned null.
    missingId: {
      id = R.id.img_event;
      ImageView imgEvent = ViewBindings.findChildViewById(rootView, id);
      if (imgEvent == null) {
        break missingId;
      }

      id = R.id.lbl_date;
      TextView lblDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDate == null) {
        break missingId;
      }

      // lbl_details is checked only after img_event and lbl_date were both found, so an error
      // naming it implies those two are present.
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

      // The cast requires a LinearLayout root and throws ClassCastException if another view type
      // is bound.
      return new ViewNotificationListEntryBinding((LinearLayout) rootView, imgEvent, lblDate,
          lblDetails, lblTitle);
    }
    // For example, if only lbl_title is absent, the first three lookups pass and the message names
    // lbl_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
