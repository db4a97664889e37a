/*
 * Hosts PhotoUploadFragment, which reads the dimension and crop extras from this activity's
 * intent. On success the fragment sets this activity's result with the uploaded image id and
 * finishes it.
 */
package com.lorbelia.ui.imageupload;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorbelia.R;

public class PhotoUploadActivity extends AppCompatActivity {
  public static final String sCROP = "sCROP";
  public static final String sDIMENSIONS = "sDIMENSIONS";

  /**
   * The dimension sets the pixel size of the uploaded square image.
   */
  public static Intent makeIntent(Fragment fragment, int dimensions, boolean crop) {
    Intent intent = new Intent(fragment.getContext(), PhotoUploadActivity.class);
    intent.putExtra(sDIMENSIONS, dimensions);
    intent.putExtra(sCROP, crop);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_upload);
  }

  /**
   * PhotoUploadFragment asks for the camera through this activity, so the answer is handed on to
   * it.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Every attached fragment gets the result and must check the request code itself.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
