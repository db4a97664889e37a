/*
 * Wraps the kids edit layout, whose root is the app's own FleetItemEditor view, and resolves its
 * two CheckBoxes and one EditText. The inflate overloads produce the tree and delegate to bind.
 * bind checks each ID in order, then builds the holder, so every public field is non-null once
 * construction succeeds.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;
import com.lorbelia.ui.main.modules.kids.views.FleetItemEditor;

import androidx.viewbinding.ViewBindings;

public final class ViewKidsEditBinding {
  /**
   * The root is typed as FleetItemEditor, so getRoot hands callers that custom view type directly,
   * without a cast.
   */
  @NonNull
  private final FleetItemEditor rootView;

  @NonNull
  public final CheckBox cbAlertEnabled;

  @NonNull
  public final CheckBox cbGeoEnabled;

  @NonNull
  public final EditText edName;

  private ViewKidsEditBinding(@NonNull FleetItemEditor rootView,
      @NonNull CheckBox cbAlertEnabled, @NonNull CheckBox cbGeoEnabled, @NonNull EditText edName) {
    this.rootView = rootView;
    this.cbAlertEnabled = cbAlertEnabled;
    this.cbGeoEnabled = cbGeoEnabled;
    this.edName = edName;
  }

  @NonNull
  public FleetItemEditor getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewKidsEditBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates without a parent, so the new tree stays detached until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewKidsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with attach false lets layout params be produced for that parent. A true
    // attachToParent then attaches the view by hand and requires parent to be non-null.
    View root = inflater.inflate(R.layout.view_kids_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewKidsEditBinding bind(@NonNull View rootView) {
    int id;
    // The three lookups share one exit. When one lookup returns null, control jumps past the
    // return, and id still holds the ID that was missing.
    missingId: {
      id = R.id.cb_alert_enabled;
      CheckBox cbAlertEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbAlertEnabled == null) {
        break missingId;
      }

      id = R.id.cb_geo_enabled;
      CheckBox cbGeoEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbGeoEnabled == null) {
        break missingId;
      }

      id = R.id.ed_name;
      EditText edName = ViewBindings.findChildViewById(rootView, id);
      if (edName == null) {
        break missingId;
      }

      // Binding any view whose class is not FleetItemEditor, or a subclass of it, fails at this
      // cast after all three children were found.
      return new ViewKidsEditBinding((FleetItemEditor) rootView, cbAlertEnabled, cbGeoEnabled,
          edName);
    }
    // Only the first ID missing in lookup order is named. If cb_alert_enabled and ed_name are both
    // absent, the message reports cb_alert_enabled.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
