/*
 * Gives typed access to activity_friend_picker, whose FrameLayout root holds a FrameLayout with id
 * cnt_root. inflate creates the layout, and bind confirms cnt_root exists before building the
 * binding.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ActivityFriendPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout cntRoot;

  private ActivityFriendPickerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout cntRoot) {
    this.rootView = rootView;
    this.cntRoot = cntRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFriendPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached and then added to parent by hand, so parent must be non-null
   * when attachToParent is true.
   */
  @NonNull
  public static ActivityFriendPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_friend_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A missing cnt_root ends in a NullPointerException carrying its resource name. A root that is
   * not a FrameLayout fails the cast instead.
   */
  @NonNull
  public static ActivityFriendPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.cnt_root;
      FrameLayout cntRoot = ViewBindings.findChildViewById(rootView, id);
      if (cntRoot == null) {
        break missingId;
      }

      return new ActivityFriendPickerBinding((FrameLayout) rootView, cntRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
