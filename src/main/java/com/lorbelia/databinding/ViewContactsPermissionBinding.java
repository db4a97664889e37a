/*
 * Binds the view_contacts_permission layout, whose LinearLayout root must contain a TextView with
 * id lbl_note. inflate builds the tree and bind resolves lblNote once, so callers reach it through
 * a field.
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

import androidx.viewbinding.ViewBindings;

public final class ViewContactsPermissionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblNote;

  private ViewContactsPermissionBinding(@NonNull LinearLayout rootView, @NonNull TextView lblNote) {
    this.rootView = rootView;
    this.lblNote = lblNote;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContactsPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewContactsPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params; the view is attached separately below,
    // and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_contacts_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContactsPermissionBinding bind(@NonNull View rootView) {
    // When a child is missing, id holds the id of the view that was not found.
    int id;
    // With a single required child, the thrown message can only name lbl_note.
    missingId: {
      id = R.id.lbl_note;
      TextView lblNote = ViewBindings.findChildViewById(rootView, id);
      if (lblNote == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ViewContactsPermissionBinding((LinearLayout) rootView, lblNote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
