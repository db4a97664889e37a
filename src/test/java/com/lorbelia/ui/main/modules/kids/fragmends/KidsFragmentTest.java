/*
 * Robolectric tests of the kids page. They cover the list rows (pin, last update, alarm colour,
 * shared items), adding trackers from the promo page with default and unique names and the
 * server's fleet limit, editing, the QR dialog, avatar upload through PhotoUploadActivity, map
 * markers with camera and bottom sheet, and an alarm arriving by push. Each test signs in a fresh
 * account, seeds items and positions on the server through KidsTesting and TestServer, opens the
 * main screen on KidsFragment, and waits on looper turns for the page to catch up. Small helpers
 * read a row's background colour, open the latest dialog, find a marker by title and read its icon
 * by reflection.
 */
package com.lorbelia.ui.main.modules.kids.fragmends;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.addItem;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.dialog;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.fleet;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.item;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.openKids;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.row;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.signIn;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.text;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.fleet.FleetAPI;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.Defines;
import com.lorbelia.gcm.MessagingService;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.imageupload.PhotoUploadActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;
import com.lorbelia.ui.profile.ProfileActivityTest;
import com.lorbelia.utility.UI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** A tall screen, so the list shows every row. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class KidsFragmentTest {

    /**
     * The cast needs a plain colour background; a colour of 0 is fully transparent, which the
     * tests read as a row with no alarm.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * Idling the looper after the action lets the dialog be built and shown, so the latest dialog
     * is the one the action opened.
     */
    private static AlertDialog openEditor(Runnable action) {
        action.run();
        Screens.idle();
        return (AlertDialog) dialog();
    }

    @Test
    public void listShowsOwnAndSharedTrackersWithPinTimeAndAlarm() {
        // Mum's id is taken while she is signed in, so that Dad can share with her below.
        String mum = signIn("Mum");
        String mumId = App.get().getAccount().getId();
        signIn("Dad");
        // Dad owns Cat and shares it with Mum, so Cat appears in Mum's list as a shared item.
        KidsTesting.share(addItem("Cat").id, mumId);
        KidsTesting.as(mum);
        FleetItem ann = addItem("Ann");
        FleetItem bob = addItem("Bob");
        // Only Ann gets a position and only Bob gets an alarm, so each row tests one feature.
        TestServer.get().addPosition(ann.geoId, 55.75, 37.61, System.currentTimeMillis());
        KidsTesting.raiseAlarm(bob.id);

        MainActivity main = openKids("Cat", "Bob");
        // The alarm colour comes from a later load than the rows, so the test waits for Bob's row
        // to turn red.
        waitFor(() -> background(row(main, "Bob")) == main.getColor(R.color.red_light));

        View annRow = row(main, "Ann");
        // The pin label is "PIN:" followed by the server's pin, with no space.
        assertEquals("PIN:" + item(ann.id).getPin(), text(annRow, R.id.pin));
        assertFalse(text(annRow, R.id.lbl_last_update).isEmpty());
        assertEquals(0, background(annRow));
        // Bob has no position, so his last update label stays empty.
        assertEquals("", text(row(main, "Bob"), R.id.lbl_last_update));
        View catRow = row(main, "Cat");
        // A shared item shows a label in place of the pin and hides edit, QR and share, as the
        // owner alone may change it.
        assertEquals(main.getString(R.string.lbl_shared_item), text(catRow, R.id.pin));
        assertEquals(View.GONE, catRow.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, catRow.findViewById(R.id.btn_qr).getVisibility());
        assertEquals(View.GONE, catRow.findViewById(R.id.btn_share).getVisibility());
        // Once trackers are listed the promo web page is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void addTrackerFromPromoPageThenQrAndUniqueNames() {
        String login = signIn("Eva");
        MainActivity main = KidsTesting.open(KidsFragment.class);
        WebView promo = main.findViewById(R.id.webView);
        // With no trackers, the promo page shows and the bottom navigation is hidden.
        waitFor(() -> promo.getVisibility() == View.VISIBLE);
        assertNotNull(shadowOf(promo).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());

        AlertDialog editor = openEditor(() -> main.findViewById(R.id.fab).performClick());
        // The suggested name is the base name plus a counter, for example the base name followed
        // by " 1" for the first tracker and " 2" for the second.
        String first = main.getString(R.string.kids_tracker_base_name) + " 1";
        assertEquals(first, ((EditText) editor.findViewById(R.id.ed_name)).getText().toString());
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving replaces the editor with a new dialog, so the wait holds once the latest dialog
        // is another one and it is showing.
        waitFor(() -> dialog() != editor && dialog().isShowing());

        List<FleetItem> fleet = fleet();
        assertEquals(1, fleet.size());
        assertEquals(first, fleet.get(0).displayName);
        // The new dialog shows the name, then " PIN: ", then the pin the server gave the item.
        assertTrue(KidsTesting.texts(dialog().getWindow().getDecorView()).contains(first + " PIN: " + fleet.get(0).getPin()));
        waitFor(() -> row(main, first) != null && promo.getVisibility() == View.GONE);
        dialog().dismiss();

        AlertDialog second = openEditor(() -> main.findViewById(R.id.fab).performClick());
        EditText name = second.findViewById(R.id.ed_name);
        assertEquals(main.getString(R.string.kids_tracker_base_name) + " 2", name.getText().toString());
        name.setText(first);
        // A name already in the fleet disables the save button.
        assertFalse(second.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Max");
        ((CheckBox) second.findViewById(R.id.cb_geo_enabled)).setChecked(false);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(main, "Max") != null);
        // The second listed item is the one just saved.
        FleetItem max = fleet().get(1);
        assertEquals("Max", max.displayName);
        assertFalse(max.geoTrackingEnabled);
        assertTrue(max.alertEnabled);

        // The owner's plan holds two trackers: the server refuses a third.
        TestServer.get().setFleetLimit(login, 2);
        // Resetting the toasts makes sure the latest toast belongs to this attempt.
        ShadowToast.reset();
        openEditor(() -> main.findViewById(R.id.fab).performClick())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(main.getString(R.string.msg_insufficient_funds), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the fleet at two items.
        assertEquals(2, fleet().size());
    }

    @Test
    public void editTrackerSavesTheEditedCopy() {
        signIn("Ivo");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = openKids("Ann");

        AlertDialog editor = openEditor(() -> row(main, "Ann").findViewById(R.id.btn_edit).performClick());
        EditText name = editor.findViewById(R.id.ed_name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Bob");
        // Renaming to the other item's name disables save, as with new trackers.
        assertFalse(editor.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Anna");
        ((CheckBox) editor.findViewById(R.id.cb_alert_enabled)).setChecked(false);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> row(main, "Anna") != null);
        FleetItem saved = item(ann.id);
        assertEquals("Anna", saved.displayName);
        assertFalse(saved.alertEnabled);
        // The edit changed the existing item; no new item was made.
        assertEquals(2, fleet().size());
    }

    @Test
    public void qrDialogShowsTheItemIdAndPin() throws Exception {
        signIn("Una");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = openKids("Ann");

        row(main, "Ann").findViewById(R.id.btn_qr).performClick();
        Screens.idle();

        Dialog qr = dialog();
        assertTrue(KidsTesting.texts(qr.getWindow().getDecorView()).contains("Ann PIN: " + item(ann.id).getPin()));
        // The QR image is the first child of the dialog's custom view area.
        ImageView code = (ImageView) ((ViewGroup) qr.findViewById(R.id.custom)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The pixels are decoded with ZXing, and the code must hold exactly the item id.
        assertEquals(ann.id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    @Test
    public void avatarUploadedFromTheRowIsSavedOnTheItem() throws Exception {
        signIn("Ada");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = openKids("Ann");

        row(main, "Ann").findViewById(R.id.img_avatar).performClick();
        // Tapping the avatar starts PhotoUploadActivity for a result; that same intent is reused
        // below to deliver the result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PhotoUploadActivity.class.getName(), pick.getComponent().getClassName());
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, pick).setup().get();
        // The gallery button starts a picker for a result, which the test answers with a file of
        // its own.
        upload.findViewById(R.id.btn_gallery).performClick();
        Screens.idle();
        File photo = new File(upload.getCacheDir(), "ann.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 300 by 300 PNG is written to the cache dir to serve as the picked photo.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.idle();
        upload.findViewById(R.id.fab).performClick();
        waitFor(upload::isFinishing);
        // The upload's result is handed back to the main screen by hand, and the item's avatar is
        // expected to be saved from it.
        shadowOf(main).receiveResult(pick, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        String imageId = shadowOf(upload).getResultIntent().getStringExtra("imageId");
        // The image id from the result must show up as the item's avatarId on the server.
        waitFor(() -> imageId.equals(item(ann.id).avatarId));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void mapTabShowsATapableMarkerPerPlacedTracker() throws IOException {
        signIn("Kim");
        FleetItem ann = addItem("Ann");
        FleetItem bob = addItem("Bob");
        addItem("Cid");
        // The avatars are 128 and 80 pixels wide, so equal icon sizes below prove both were scaled
        // to one side.
        giveAvatar(ann, 128);
        giveAvatar(bob, 80);
        TestServer.get().addPosition(ann.geoId, 55.70, 37.50, System.currentTimeMillis());
        TestServer.get().addPosition(bob.geoId, 55.80, 37.70, System.currentTimeMillis());
        MainActivity main = openKids("Cid");
        GoogleMap map = KidsTesting.kidsMap(main);
        // Cid has no position, so only Ann and Bob get markers.
        waitFor(() -> map.getMarkers().size() == 2);
        // The avatars replace the default pin as 32dp squares.
        int pin = UI.getBitmap(main, R.drawable.ic_map_marker).getWidth();
        // The avatars load after the markers appear, so the test waits until both icons differ
        // from the default pin's width.
        waitFor(() -> icon(marker(map, "Ann")).getWidth() != pin && icon(marker(map, "Bob")).getWidth() != pin);
        int side = (int) (32 * main.getResources().getDisplayMetrics().density);
        // The xhdpi qualifier gives a density of 2, so 32dp is 32 * 2 = 64 pixels.
        assertEquals(64, side);
        for (String name : new String[] {"Ann", "Bob"}) {
            assertEquals(side, icon(marker(map, name)).getWidth());
            assertEquals(side, icon(marker(map, name)).getHeight());
        }
        // Zoomed to show every marker.
        assertEquals(55.75, map.getCameraPosition().target.latitude, 0.01);
        // The two positions average to (55.70 + 55.80) / 2 = 55.75 and (37.50 + 37.70) / 2 =
        // 37.60, the centre expected after zooming to fit.
        assertEquals(37.60, map.getCameraPosition().target.longitude, 0.01);

        // After the user moved the map, the next poll moves a marker but not the camera.
        map.moveCameraByGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 10), 5));
        // The new position is a second later than the first, so it counts as the newer one.
        TestServer.get().addPosition(ann.geoId, 55.72, 37.52, System.currentTimeMillis() + 1000);
        // Advancing the main looper clock by ten seconds lets the next poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Marker annMarker = marker(map, "Ann");
        // The same marker object is moved in place, rather than replaced with a new marker.
        waitFor(() -> annMarker.getPosition().equals(new LatLng(55.72, 37.52)));
        // The camera stays where the gesture left it.
        assertEquals(new LatLng(10, 10), map.getCameraPosition().target);

        map.clickMarker(annMarker);
        Screens.idle();
        View sheet = main.findViewById(R.id.cnt_details);
        // Tapping a marker expands the details sheet with the tracker's title and details and
        // opens its info window.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("Ann", text(sheet, R.id.lbl_title));
        assertFalse(text(sheet, R.id.lbl_details).isEmpty());
        assertTrue(annMarker.isInfoWindowShown());

        sheet.findViewById(R.id.btn_directions).performClick();
        // The directions intent is started through the application, so it is read from the App
        // shadow.
        Intent directions = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The geo URI carries the marker's newest position and the item name as the label.
        assertEquals("geo:0,0?q=55.72,37.52(Ann)", directions.getDataString());
    }

    @Test
    public void fleetAlarmPushTurnsTheRowRed() {
        String mia = signIn("Mia");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = openKids("Bob");
        assertEquals(0, background(row(main, "Ann")));

        // The alarm is raised on the server, but the page learns of it only through the push
        // below.
        KidsTesting.raiseAlarm(ann.id);
        Bundle push = new Bundle();
        push.putString("from", "fcm");
        for (Map.Entry<String, String> e : TestServer.get().getLastPush(mia).entrySet())
            push.putString(e.getKey(), e.getValue());
        // The message goes straight to MessagingService.onMessageReceived, as FCM would deliver
        // it.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(push));

        waitFor(() -> background(row(main, "Ann")) == main.getColor(R.color.red_light));
        // Only the alarmed row turns red; Bob's row keeps a transparent background.
        assertEquals(0, background(row(main, "Bob")));
    }

    /** Uploads a square picture of that size and makes it the item's avatar. */
    private static void giveAvatar(FleetItem item, int size) throws IOException {
        item.avatarId = ProfileActivityTest.uploadPicture(size, size);
        // The item is saved on the server with the new avatarId, so the page loads it with its
        // next fetch.
        KidsTesting.call(KidsTesting.api(FleetAPI.class, com.lorbelia.api.fleet.Constants.getFleetAPI()).update(Defines.APPLICATION_ID, item));
    }

    /** The picture the map stand-in holds as the marker's icon. */
    private static Bitmap icon(Marker marker) {
        try {
            Field icon = Marker.class.getDeclaredField("mIcon");
            Field bitmap = BitmapDescriptor.class.getDeclaredField("mBitmap");
            icon.setAccessible(true);
            bitmap.setAccessible(true);
            // Marker keeps its descriptor in the private field mIcon and the descriptor keeps its
            // bitmap in mBitmap; both are read by reflection.
            return (Bitmap) bitmap.get(icon.get(marker));
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        // With no marker of that title the result is null.
        return null;
    }
}
