/*
 * Binds the view_event_list_date_header layout, whose root is itself the date TextView. No child
 * lookups are needed, and both references point at the same view.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorbelia.R;

public final class ViewEventListDateHeaderBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView lblDate;

  private ViewEventListDateHeaderBinding(@NonNull TextView rootView, @NonNull TextView lblDate) {
    this.rootView = rootView;
    this.lblDate = lblDate;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEventListDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEventListDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_event_list_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEventListDateHeaderBinding bind(@NonNull View rootView) {
    // Unlike the lookup-based bind methods, a null rootView is rejected here explicitly, with a
    // NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // lblDate and rootView end up as the same object; a root that is not a TextView throws
    // ClassCastException at this cast.
    TextView lblDate = (TextView) rootView;

    return new ViewEventListDateHeaderBinding((TextView) rootView, lblDate);
  }
}
