// Stand-in for ImageProvider of imablanco's ImageProvider (io.github.imablanco:imageprovider),
// which cannot be had here; its ImageFileProvider is in the app's tree under this package. Gets a
// picture from the camera (ACTION_IMAGE_CAPTURE into a file under cache/images/, shared through
// ImageFileProvider with the authority "<package>.imageprovider") or the gallery
// (ACTION_GET_CONTENT "image/*"). A headless fragment added to the activity starts the request and
// takes the result, so the caller needs no onActivityResult of its own.
package com.talvotix.imageprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImageProvider {
    private static final String TAG = "ImageProvider";
    /** Longest side of the delivered bitmap; larger pictures are decoded at a smaller sample. */
    private static final int MAX_SIDE = 2048;

    private final FragmentActivity mActivity;

    public ImageProvider(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Asks for a picture. The callback gets the bitmap on the main thread, or null when the user
     * cancels or the picture cannot be read.
     */
    public void getImage(ImageSource source, Function1<? super Bitmap, Unit> callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.mSource = source;
        fragment.mCallback = callback;
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG + ":" + System.nanoTime())
                .commitAllowingStateLoss();
    }

    /**
     * Starts the request once attached, delivers the result and removes itself. It is kept over
     * configuration changes, so the callback survives them.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_IMAGE = 1;
        private static final String STATE_FILE = "file";

        ImageSource mSource;
        Function1<? super Bitmap, Unit> mCallback;
        private File mFile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (savedInstanceState != null) {
                String path = savedInstanceState.getString(STATE_FILE);
                mFile = path != null ? new File(path) : null;
            }
            if (mSource == null) {
                // Recreated after the process died: nobody waits for the picture.
                finish(null);
            } else {
                start();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (mFile != null) {
                outState.putString(STATE_FILE, mFile.getPath());
            }
        }

        private void start() {
            Context context = requireContext();
            Intent intent;
            if (mSource == ImageSource.CAMERA) {
                try {
                    File dir = new File(context.getCacheDir(), "images");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Cannot create " + dir);
                    }
                    mFile = File.createTempFile("camera_", ".jpg", dir);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".imageprovider", mFile);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (IOException | IllegalArgumentException e) {
                    Log.e(TAG, "Cannot make a file for the camera", e);
                    finish(null);
                    return;
                }
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
            }
            try {
                startActivityForResult(intent, REQUEST_IMAGE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app takes " + intent.getAction(), e);
                finish(null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_IMAGE) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Bitmap bitmap = null;
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = mSource == ImageSource.CAMERA ? (mFile != null ? Uri.fromFile(mFile) : null)
                        : (data != null ? data.getData() : null);
                if (uri != null) {
                    bitmap = decode(requireContext(), uri);
                }
            }
            finish(bitmap);
        }

        private void finish(Bitmap bitmap) {
            if (mFile != null && !mFile.delete()) {
                Log.w(TAG, "Cannot delete " + mFile);
            }
            mFile = null;
            Function1<? super Bitmap, Unit> callback = mCallback;
            mCallback = null;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.invoke(bitmap);
            }
        }

        private static Bitmap decode(Context context, Uri uri) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in, null, options);
                }
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Cannot read " + uri, e);
                return null;
            }
        }
    }
}
