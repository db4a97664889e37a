/*
 * Shows a page asking for background location access, which AlertTriggerFragment opens when
 * foreground access is granted but background access is not. Its enable button asks through
 * Permissions.askBackgroundGPS, and the page leaves through tryGoBack either when a result for
 * REQ_GEO_BG arrives or, on resume, one second after both permissions are found granted.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbelia.core.utility.Permissions;
import com.lorbelia.databinding.FragmentGpsAccessBinding;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.utility.UI;

public final class GPSAccessFragment
  extends MainFragmentBase {
  public static final Companion Companion = new Companion();
  private static final int REQ_GEO_BG = 2;
  private FragmentGpsAccessBinding binding;

  private final boolean hasBackgroundGeoPermissions() {
    // True only when both foreground and background location are granted.
    return Permissions.canGPS(this.getActivity()) && Permissions.canGPSBackground(this.getActivity());
  }

  public static final GPSAccessFragment newInstance() {
    return Companion.newInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.binding = FragmentGpsAccessBinding.inflate(inflater, container, false);

    // Uses REQ_GEO_BG, the request code checked in onRequestPermissionsResult.
    this.binding.btnEnable.setOnClickListener(view -> Permissions.askBackgroundGPS(this.getActivity(), REQ_GEO_BG));
    this.binding.lblPp.setOnClickListener(view -> UI.openPrivacyPolicy(this.requireActivity()));

    return this.binding.getRoot();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Goes back whether or not the permission was granted; other request codes leave the page
    // open.
    if (REQ_GEO_BG == requestCode) {
      this.tryGoBack();
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    if (this.hasBackgroundGeoPermissions()) {
      View view = this.getView();
      if (view != null) {
        // leave the page shortly after the permission was granted
        view.postDelayed(() -> this.tryGoBack(), 1000L);
      }
    }

  }

  /**
   * Holds the static factory; the class-level newInstance only delegates to it.
   */
  public static final class Companion {
    private Companion() {
    }

    public final GPSAccessFragment newInstance() {
      return new GPSAccessFragment();
    }
  }
}
