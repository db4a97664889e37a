/*
 * Drives PhotoUploadActivity under Robolectric against the replacement server. Each test signs in
 * a fresh account, feeds a picture through the gallery or camera result path, presses upload and
 * reads the stored file back by the id the screen returns. The public helpers are shared with
 * AsyncShieldFragmentTest. open must come first, because it signs in before the activity starts,
 * and returnedImageId must come last, because it waits for the screen to finish.
 */
package com.lorbelia.ui.imageupload;

import static com.lorbelia.ui.login.Flows.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.file.Constants;
import com.lorbelia.api.file.FileAPI;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.login.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(AppTestRunner.class)
public class PhotoUploadActivityTest {
    /**
     * The photo screen as FragmentProfileEdit starts it, for a signed-in user.
     */
    public static PhotoUploadActivity open(int dimensions) {
        // The sign-in happens before the activity is built, so the screen starts with a logged-in
        // session.
        Sessions.signIn(Sessions.newAccount("Foto"));
        Intent intent = new Intent(App.get(), PhotoUploadActivity.class)
                .putExtra(PhotoUploadActivity.sDIMENSIONS, dimensions)
                .putExtra(PhotoUploadActivity.sCROP, true);
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked at once.
        return Robolectric.buildActivity(PhotoUploadActivity.class, intent).setup().get();
    }

    /**
     * A width x height picture written to the file.
     */
    public static File picture(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output; only
            // the width and height of the picture matter to the tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Picks the picture in the gallery the screen opens.
     */
    public static void pickFromGallery(PhotoUploadActivity screen, File file) {
        screen.findViewById(R.id.btn_gallery).performClick();
        // peekNextStartedActivityForResult leaves the intent queued, so the next line can still
        // take it off the queue.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The id the screen hands back to its caller, once it has finished.
     */
    public static String returnedImageId(PhotoUploadActivity screen) {
        // The result code and result intent are read only once the screen is finishing, because
        // the upload ends on a background thread.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("imageId");
    }

    /**
     * The size of the JPEG picture stored under the id.
     */
    private static BitmapFactory.Options storedSize(String id) throws IOException {
        byte[] bytes = App.get().getAPIFactory().create(FileAPI.class, Constants.getFileAPI()).get(id).execute().body().bytes();
        // The first two bytes must be the JPEG start-of-image marker FF D8, so the server holds a
        // JPEG even though a PNG was picked.
        assertTrue(bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray only fills outWidth and outHeight and
        // allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        return bounds;
    }

    @Test
    public void galleryPictureIsCroppedScaledAndUploaded() throws Exception {
        PhotoUploadActivity screen = open(64);
        View upload = screen.findViewById(R.id.fab);
        File file = picture(new File(screen.getCacheDir(), "wide.png"), 300, 200);

        screen.findViewById(R.id.btn_gallery).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult cancelled = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled pick with no data must leave the upload button hidden.
        shadowOf(screen).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, upload.getVisibility());

        pickFromGallery(screen, file);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();

        BitmapFactory.Options stored = storedSize(returnedImageId(screen));
        // The 300x200 source comes back as 64x64, so the picture was squared and scaled down to
        // the 64 passed to open.
        assertEquals(64, stored.outWidth);
        assertEquals(64, stored.outHeight);
    }

    @Test
    public void cameraOpensOnceItsPermissionIsGranted() throws Exception {
        // Clears FileProvider's cached roots before the camera path builds a content Uri, so the
        // roots point at this test's data folder.
        Flows.forgetFileProviderRoots();
        PhotoUploadActivity screen = open(256);

        screen.findViewById(R.id.btn_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever the click queued before permission was granted, so the wait below sees
        // only the start that follows the grant.
        shadowOf(screen).getNextStartedActivityForResult();
        // The grant is recorded in the shadow application before the callback runs, so any
        // permission check the activity makes then sees CAMERA as granted.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});

        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The screen is expected to have made exactly one file under cache/images for the camera
        // to fill. The test writes a 120x120 picture into it in place of a real shot.
        File[] files = new File(screen.getCacheDir(), "images").listFiles();
        assertEquals(1, files.length);
        picture(files[0], 120, 120);
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        screen.findViewById(R.id.fab).performClick();

        BitmapFactory.Options stored = storedSize(returnedImageId(screen));
        assertEquals(120, stored.outWidth);
        // A 120x120 picture with dimensions 256 stays 120x120, so a smaller picture is not scaled
        // up.
        assertEquals(120, stored.outHeight);
    }
}
