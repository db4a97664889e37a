/*
 * Binds view_geo_zone_create, a ConstraintLayout root with two ImageButtons, a FrameLayout
 * cntMask, an EditText for the zone name, two TextViews and a plain View named view2. inflate
 * creates the view tree and bind resolves all seven children in order. bind throws with the name
 * of the first missing id, so callers only ever see a complete binding.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorbelia.R;

import androidx.viewbinding.ViewBindings;

public final class ViewGeoZoneCreateBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final ImageButton btnSave;

  @NonNull
  public final FrameLayout cntMask;

  @NonNull
  public final EditText edZoneName;

  @NonNull
  public final TextView lblHint;

  @NonNull
  public final TextView textView2;

  /**
   * view2 is typed only as View, so any widget class under that id satisfies bind; a failure here
   * can only mean the id is absent.
   */
  @NonNull
  public final View view2;

  /**
   * btnCancel and btnSave share a type, as do lblHint and textView2, so the argument order in bind
   * must match these parameters or the references cross without a compile error.
   */
  private ViewGeoZoneCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull ImageButton btnSave, @NonNull FrameLayout cntMask,
      @NonNull EditText edZoneName, @NonNull TextView lblHint, @NonNull TextView textView2,
      @NonNull View view2) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.cntMask = cntMask;
    this.edZoneName = edZoneName;
    this.lblHint = lblHint;
    this.textView2 = textView2;
    this.view2 = view2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGeoZoneCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGeoZoneCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params; when attachToParent is true the view is
    // added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_geo_zone_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGeoZoneCreateBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // If ed_zone_name is absent, btn_cancel, btn_save and cnt_mask are found first, then the break
    // leaves id set to ed_zone_name, which the message then names.
    missingId: {
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      ImageButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cnt_mask;
      FrameLayout cntMask = ViewBindings.findChildViewById(rootView, id);
      if (cntMask == null) {
        break missingId;
      }

      id = R.id.ed_zone_name;
      EditText edZoneName = ViewBindings.findChildViewById(rootView, id);
      if (edZoneName == null) {
        break missingId;
      }

      id = R.id.lbl_hint;
      TextView lblHint = ViewBindings.findChildViewById(rootView, id);
      if (lblHint == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The cast requires the layout root to be an androidx ConstraintLayout.
      return new ViewGeoZoneCreateBinding((ConstraintLayout) rootView, btnCancel, btnSave, cntMask,
          edZoneName, lblHint, textView2, view2);
    }
    // Converts the numeric id of the failed lookup into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
