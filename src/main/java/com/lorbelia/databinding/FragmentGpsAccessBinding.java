/*
 * Gives typed access to the button and label of a layout whose root is a LinearLayout. Both
 * inflate overloads end in bind, which looks up each required child by id and builds the holder
 * only when every one is present, so no public field of an existing instance is null.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

/**
 * Holds the views of fragment_gps_access. bind() throws NullPointerException naming the first
 * required view that is not found.
 */
public final class FragmentGpsAccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEnable;

  @NonNull
  public final TextView lblPp;

  private FragmentGpsAccessBinding(@NonNull LinearLayout rootView, @NonNull Button btnEnable,
      @NonNull TextView lblPp) {
    this.rootView = rootView;
    this.btnEnable = btnEnable;
    this.lblPp = lblPp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGpsAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGpsAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflated root gets layout params from it, but attachToRoot stays
    // false so inflate returns the layout root itself, which bind needs; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_gps_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGpsAccessBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id looked up last, so a break leaves it on the missing view; with both
    // views absent, btn_enable is reported because it is checked first.
    missingId: {
      id = R.id.btn_enable;
      Button btnEnable = ViewBindings.findChildViewById(rootView, id);
      if (btnEnable == null) {
        break missingId;
      }

      id = R.id.lbl_pp;
      TextView lblPp = ViewBindings.findChildViewById(rootView, id);
      if (lblPp == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast fails.
      return new FragmentGpsAccessBinding((LinearLayout) rootView, btnEnable, lblPp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
