/*
 * Gives typed access to activity_launcher: a RelativeLayout root, also exposed as
 * activityLauncher, with an image view and a name label. inflate builds the layout and bind
 * verifies both children by id, throwing for the first missing one, so a returned binding has
 * every field set.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ActivityLauncherBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, taken from the root by a cast rather than found by id.
   */
  @NonNull
  public final RelativeLayout activityLauncher;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView lblName;

  private ActivityLauncherBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityLauncher, @NonNull ImageView imageView,
      @NonNull TextView lblName) {
    this.rootView = rootView;
    this.activityLauncher = activityLauncher;
    this.imageView = imageView;
    this.lblName = lblName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated without attaching and then added manually, so attachToParent = true
   * with a null parent fails.
   */
  @NonNull
  public static ActivityLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_launcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a RelativeLayout fails the first cast before any lookup. imageView is
   * checked before lbl_name, so when both are missing the exception names imageView.
   */
  @NonNull
  public static ActivityLauncherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      RelativeLayout activityLauncher = (RelativeLayout) rootView;

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lbl_name;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      return new ActivityLauncherBinding((RelativeLayout) rootView, activityLauncher, imageView,
          lblName);
    }
    // id is the lookup that failed: imageView or lbl_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
