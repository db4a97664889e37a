/*
 * Lets the user take a camera photo or pick one from the gallery, crop it to a square and upload
 * it as a JPEG. A picked image goes into the crop view and reveals the upload button. upload()
 * then scales the crop, writes it to a private file and sends it through callAsync. The temporary
 * file is deleted when the call answers or fails; a good answer becomes the host activity's
 * result. Camera permission is asked through the activity, which forwards the answer back to
 * onRequestPermissionsResult.
 */
package com.lorbelia.ui.imageupload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talvotix.imageprovider.ImageProvider;
import com.talvotix.imageprovider.ImageSource;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.file.Constants;
import com.lorbelia.api.file.FileAPI;
import com.lorbelia.core.utility.Permissions;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.core.AsyncShieldFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import kotlin.Unit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUploadFragment extends AsyncShieldFragment {
  private static final String sLOG_TAG = "PhotoUploadFragment";
  private static final int REQUEST_CAMERA = 1;
  private FloatingActionButton mFAB;

  private PhotoUploadActivity mActivity;
  private ImageCropView mCropView;
  private FileAPI mFileAPI;
  private int mDimension = 256;
  private boolean mCrop = true;

  private void upload() {
    Bitmap bitmap = mCropView.getCroppedImage();
    if (bitmap == null) {
      return;
    }
    // The crop view is fixed at 1:1, so only width is checked; a 1024-pixel crop with mDimension
    // 256 becomes 256×256, while a 200-pixel crop is sent at its own size.
    if (bitmap.getWidth() > mDimension) {
      bitmap = Bitmap.createScaledBitmap(bitmap, mDimension, mDimension, true);
    }
    // A millisecond timestamp gives each temporary file its own name in the app's private storage.
    String fileName = System.currentTimeMillis() + ".jpg";
    try (FileOutputStream fileStream = mActivity.openFileOutput(fileName, Context.MODE_PRIVATE)) {
      // If compression fails the method returns with nothing uploaded and no message shown.
      if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream)) {
        return;
      }
    } catch (IOException e) {
      e.printStackTrace();
      Logger.e(sLOG_TAG, e);
      Toast.makeText(mActivity, R.string.msg_connection_error, Toast.LENGTH_LONG).show();
      return;
    }

    File file = mActivity.getFileStreamPath(fileName);
    MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName,
        RequestBody.create(MediaType.parse("multipart/form-data"), file));
    callAsync(mFileAPI.upload(part),
        (call, response) -> {
          // The temporary file is removed before the response is checked, so it is deleted on
          // success and on error alike.
          mActivity.deleteFile(fileName);
          if (!response.isSuccessful() || response.body() == null) {
            Logger.e(sLOG_TAG, response);
            Toast.makeText(mActivity, R.string.msg_connection_error, Toast.LENGTH_LONG).show();
            return;
          }

          Intent dataIntent = new Intent();
          // The caller's extras are copied back so it can match the result to its request, with
          // imageId added from the server's file name.
          Bundle extras = mActivity.getIntent().getExtras();
          if (extras != null) {
            dataIntent.putExtras(extras);
          }
          dataIntent.putExtra("imageId", response.body().fileName);
          mActivity.setResult(Activity.RESULT_OK, dataIntent);
          mActivity.finish();
        },
        (call, error) -> {
          mActivity.deleteFile(fileName);
          Logger.e(sLOG_TAG, error);
          Toast.makeText(mActivity, R.string.msg_connection_error, Toast.LENGTH_LONG).show();
        });
  }

  private FileAPI getFileAPI() {
    return App.get().getAPIFactory().create(FileAPI.class, Constants.getFileAPI());
  }

  /**
   * Returns Unit because the image provider takes a Kotlin function; a null image leaves the view
   * and button unchanged.
   */
  private Unit handle(Bitmap image) {
    if (image != null) {
      mCropView.setImageBitmap(image);
      mFAB.setVisibility(View.VISIBLE);
    }
    return Unit.INSTANCE;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast means this fragment can only be attached to PhotoUploadActivity; any other host
    // throws ClassCastException.
    mActivity = ((PhotoUploadActivity) context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_photo_upload, container, false);
    setProgressView(view, R.id.shield);

    mFAB = view.findViewById(R.id.fab);
    mFAB.setOnClickListener(v -> upload());
    // Hidden until handle loads an image, so upload is never triggered on an empty crop view.
    mFAB.setVisibility(View.GONE);

    view.findViewById(R.id.btn_camera).setOnClickListener(v -> {
      if (Permissions.checkPermission(mActivity, Manifest.permission.CAMERA)) {
        new ImageProvider(mActivity).getImage(ImageSource.CAMERA, image -> handle(image));
      } else {
        Permissions.requestPermission(mActivity, Manifest.permission.CAMERA, REQUEST_CAMERA);
      }
    });
    view.findViewById(R.id.btn_gallery).setOnClickListener(v ->
        new ImageProvider(mActivity).getImage(ImageSource.GALLERY, image -> handle(image)));

    mCropView = view.findViewById(R.id.crop_view);
    mCropView.setAspectRatio(1, 1);

    mFileAPI = getFileAPI();

    // Intent extras override the defaults; without them the size stays 256.
    mDimension = mActivity.getIntent().getIntExtra(PhotoUploadActivity.sDIMENSIONS, mDimension);
    mCrop = mActivity.getIntent().getBooleanExtra(PhotoUploadActivity.sCROP, mCrop);

    return view;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // Permission is checked again rather than trusting grantResults, and the camera opens right
    // after it is granted.
    if (REQUEST_CAMERA == requestCode &&
        Permissions.checkPermission(mActivity, Manifest.permission.CAMERA)) {
      new ImageProvider(mActivity).getImage(ImageSource.CAMERA, image -> handle(image));
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
