package com.lorbelia.ui.main.modules.kids.fragmends;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.addItem;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.dialog;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.fleet;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.item;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.signIn;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.gcm.MessagingService;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.imageupload.PhotoUploadActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.activities.FleetShareActivity;
import com.lorbelia.ui.main.modules.geo.fragments.GeoTrackFragment;
import com.lorbelia.ui.main.modules.kids.KidsTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** A tall screen, so the list shows every row. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class KidsFragmentTest {

    /** The row of the list that shows the tracker with this name, or null. */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString()))
                return row;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static AlertDialog openEditor(Runnable action) {
        action.run();
        Screens.idle();
        return (AlertDialog) dialog();
    }

    @Test
    public void listShowsOwnAndSharedTrackersWithPinTimeAndAlarm() {
        String mum = signIn("Mum");
        String mumId = App.get().getAccount().getId();
        signIn("Dad");
        KidsTesting.share(addItem("Cat").id, mumId);
        KidsTesting.as(mum);
        FleetItem ann = addItem("Ann");
        FleetItem bob = addItem("Bob");
        TestServer.get().addPosition(ann.geoId, 55.75, 37.61, System.currentTimeMillis());
        KidsTesting.raiseAlarm(bob.id);

        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Cat") != null && row(main, "Bob") != null
                && background(row(main, "Bob")) == main.getColor(R.color.red_light));

        View annRow = row(main, "Ann");
        assertEquals("PIN:" + item(ann.id).getPin(), text(annRow, R.id.pin));
        assertFalse(text(annRow, R.id.lbl_last_update).isEmpty());
        assertEquals(0, background(annRow));
        assertEquals("", text(row(main, "Bob"), R.id.lbl_last_update));
        View catRow = row(main, "Cat");
        assertEquals(main.getString(R.string.lbl_shared_item), text(catRow, R.id.pin));
        assertEquals(View.GONE, catRow.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, catRow.findViewById(R.id.btn_qr).getVisibility());
        assertEquals(View.GONE, catRow.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void addTrackerFromPromoPageThenQrAndUniqueNames() {
        String login = signIn("Eva");
        MainActivity main = KidsTesting.open(KidsFragment.class);
        WebView promo = main.findViewById(R.id.webView);
        waitFor(() -> promo.getVisibility() == View.VISIBLE);
        assertNotNull(shadowOf(promo).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());

        AlertDialog editor = openEditor(() -> main.findViewById(R.id.fab).performClick());
        String first = main.getString(R.string.kids_tracker_base_name) + " 1";
        assertEquals(first, ((EditText) editor.findViewById(R.id.ed_name)).getText().toString());
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() != editor && dialog().isShowing());

        List<FleetItem> fleet = fleet();
        assertEquals(1, fleet.size());
        assertEquals(first, fleet.get(0).displayName);
        assertTrue(KidsTesting.texts(dialog().getWindow().getDecorView()).contains(first + " PIN: " + fleet.get(0).getPin()));
        waitFor(() -> row(main, first) != null && promo.getVisibility() == View.GONE);
        dialog().dismiss();

        AlertDialog second = openEditor(() -> main.findViewById(R.id.fab).performClick());
        EditText name = second.findViewById(R.id.ed_name);
        assertEquals(main.getString(R.string.kids_tracker_base_name) + " 2", name.getText().toString());
        name.setText(first);
        assertFalse(second.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Max");
        ((android.widget.CheckBox) second.findViewById(R.id.cb_geo_enabled)).setChecked(false);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(main, "Max") != null);
        FleetItem max = fleet().get(1);
        assertEquals("Max", max.displayName);
        assertFalse(max.geoTrackingEnabled);
        assertTrue(max.alertEnabled);

        // The owner's plan holds two trackers: the server refuses a third.
        TestServer.get().setFleetLimit(login, 2);
        ShadowToast.reset();
        openEditor(() -> main.findViewById(R.id.fab).performClick())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(main.getString(R.string.msg_insufficient_funds), ShadowToast.getTextOfLatestToast());
        assertEquals(2, fleet().size());
    }

    @Test
    public void editTrackerSavesTheEditedCopy() {
        signIn("Ivo");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Ann") != null);

        AlertDialog editor = openEditor(() -> row(main, "Ann").findViewById(R.id.btn_edit).performClick());
        EditText name = editor.findViewById(R.id.ed_name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Bob");
        assertFalse(editor.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Anna");
        ((android.widget.CheckBox) editor.findViewById(R.id.cb_alert_enabled)).setChecked(false);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> row(main, "Anna") != null);
        FleetItem saved = item(ann.id);
        assertEquals("Anna", saved.displayName);
        assertFalse(saved.alertEnabled);
        assertEquals(2, fleet().size());
    }

    @Test
    public void qrDialogShowsTheItemIdAndPin() throws Exception {
        signIn("Una");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Ann") != null);

        row(main, "Ann").findViewById(R.id.btn_qr).performClick();
        Screens.idle();

        Dialog qr = dialog();
        assertTrue(KidsTesting.texts(qr.getWindow().getDecorView()).contains("Ann PIN: " + item(ann.id).getPin()));
        Bitmap bitmap = ((BitmapDrawable) findImage(qr.getWindow().getDecorView()).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(ann.id, code);
    }

    @Test
    public void avatarUploadedFromTheRowIsSavedOnTheItem() throws Exception {
        signIn("Ada");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Ann") != null);

        // Backing out of the photo screen leaves the item as it was.
        row(main, "Ann").findViewById(R.id.img_avatar).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        KidsTesting.settle();
        assertNull(item(ann.id).avatarId);

        row(main, "Ann").findViewById(R.id.img_avatar).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PhotoUploadActivity.class.getName(), pick.getComponent().getClassName());
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, pick).setup().get();
        upload.findViewById(R.id.btn_gallery).performClick();
        Screens.idle();
        File photo = new File(upload.getCacheDir(), "ann.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.idle();
        upload.findViewById(R.id.fab).performClick();
        waitFor(upload::isFinishing);
        shadowOf(main).receiveResult(pick, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        String imageId = shadowOf(upload).getResultIntent().getStringExtra("imageId");
        waitFor(() -> imageId.equals(item(ann.id).avatarId));
        assertNull(KidsTesting.fleet().get(1).avatarId);
    }

    @Test
    public void shareTrackerWithThePickedFriends() {
        String pat = signIn("Pat");
        String liz = signIn("Liz");
        String mum = signIn("Mum");
        KidsTesting.befriend(pat, mum);
        KidsTesting.befriend(liz, mum);
        String patId = KidsTesting.as(pat);
        String lizId = KidsTesting.as(liz);
        KidsTesting.as(mum);
        FleetItem ann = addItem("Ann");
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Ann") != null);

        pickFriends(main, "Pat");
        assertEquals(Collections.singletonList(patId), KidsTesting.sharedWith(ann.id));

        // The picker starts from the current shares: Pat is ticked, and unticking him takes him out.
        FleetShareActivity second = pickFriends(main, "Pat", "Liz");
        assertEquals(Collections.singletonList(lizId), KidsTesting.sharedWith(ann.id));
        assertTrue(second.isFinishing());
    }

    /** Opens the share screen from Ann's row and taps the named friends, then confirms. */
    private static FleetShareActivity pickFriends(MainActivity main, String... names) {
        row(main, "Ann").findViewById(R.id.btn_share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FleetShareActivity share = Robolectric.buildActivity(FleetShareActivity.class, intent).setup().get();
        waitFor(() -> share.findViewById(R.id.list) != null && ((ListView) share.findViewById(R.id.list)).getChildCount() == 2);
        ListView list = share.findViewById(R.id.list);
        for (String name : names)
            for (int i = 0; i < list.getChildCount(); i++)
                if (text(list.getChildAt(i), R.id.lbl_name).startsWith(name))
                    list.getChildAt(i).findViewById(R.id.cb_enabled).performClick();
        share.findViewById(R.id.fab).performClick();
        waitFor(share::isFinishing);
        return share;
    }

    @Test
    public void trackHistoryDrawsThePickedDay() {
        signIn("Tom");
        FleetItem ann = addItem("Ann");
        Calendar today = Calendar.getInstance();
        // The page asks for the whole day in UTC: noon UTC of the day lies in it in any zone.
        long noon = LocalDate.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + 12 * 3600_000L;
        long day = 24 * 3600_000L;
        TestServer.get().addPosition(ann.geoId, 55.70, 37.50, noon - 3600_000);
        TestServer.get().addPosition(ann.geoId, 55.70, 37.50, noon - 1800_000);
        TestServer.get().addPosition(ann.geoId, 55.80, 37.60, noon);
        TestServer.get().addPosition(ann.geoId, 40.0, 20.0, noon - day);
        TestServer.get().addPosition(ann.geoId, 41.0, 21.0, noon - day + 60_000);
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Ann") != null);

        row(main, "Ann").findViewById(R.id.btn_history).performClick();
        waitFor(() -> KidsTesting.page(main) instanceof GeoTrackFragment);
        GoogleMap map = KidsTesting.map(KidsTesting.page(main));
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals("Ann", main.getSupportActionBar().getTitle());
        // A stay at one place is one vertex.
        assertEquals(Arrays.asList(new LatLng(55.70, 37.50), new LatLng(55.80, 37.60)), map.getPolylines().get(0).getPoints());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(55.75, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(37.55, map.getCameraPosition().target.longitude, 0.01);

        main.findViewById(R.id.btn_date).performClick();
        Screens.idle();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        today.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> map.getPolylines().size() == 1
                && map.getPolylines().get(0).getPoints().contains(new LatLng(40.0, 20.0)));
        assertEquals(Arrays.asList(new LatLng(40.0, 20.0), new LatLng(41.0, 21.0)), map.getPolylines().get(0).getPoints());

        // A day without positions leaves the map empty.
        main.findViewById(R.id.btn_date).performClick();
        Screens.idle();
        picker = (DatePickerDialog) dialog();
        today.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KidsTesting.settle();
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void mapTabShowsATapableMarkerPerPlacedTracker() {
        signIn("Kim");
        FleetItem ann = addItem("Ann");
        FleetItem bob = addItem("Bob");
        addItem("Cid");
        TestServer.get().addPosition(ann.geoId, 55.70, 37.50, System.currentTimeMillis());
        TestServer.get().addPosition(bob.geoId, 55.80, 37.70, System.currentTimeMillis());
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Cid") != null);
        GoogleMap map = KidsTesting.map(KidsTesting.page(main));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_map);
        waitFor(() -> map.getMarkers().size() == 2);
        // Zoomed to show every marker.
        assertEquals(55.75, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(37.60, map.getCameraPosition().target.longitude, 0.01);

        Marker annMarker = marker(map, "Ann");
        map.clickMarker(annMarker);
        Screens.idle();
        View sheet = main.findViewById(R.id.cnt_details);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("Ann", text(sheet, R.id.lbl_title));
        assertFalse(text(sheet, R.id.lbl_details).isEmpty());
        assertTrue(annMarker.isInfoWindowShown());

        sheet.findViewById(R.id.btn_directions).performClick();
        Intent directions = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("geo:0,0?q=55.7,37.5(Ann)", directions.getDataString());
    }

    @Test
    public void autoZoomPausesAfterTheUserMovedTheMap() {
        signIn("Lea");
        FleetItem ann = addItem("Ann");
        TestServer.get().addPosition(ann.geoId, 55.70, 37.50, System.currentTimeMillis());
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Ann") != null);
        GoogleMap map = KidsTesting.map(KidsTesting.page(main));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_map);
        waitFor(() -> map.getMarkers().size() == 1);

        map.moveCameraByGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 10), 5));
        TestServer.get().addPosition(ann.geoId, 55.90, 37.90, System.currentTimeMillis() + 1000);
        // The next poll moves the marker but leaves the camera where the user put it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> marker(map, "Ann").getPosition().equals(new LatLng(55.90, 37.90)));
        assertEquals(new LatLng(10, 10), map.getCameraPosition().target);
    }

    @Test
    public void fleetAlarmPushTurnsTheRowRed() {
        String mia = signIn("Mia");
        FleetItem ann = addItem("Ann");
        addItem("Bob");
        MainActivity main = KidsTesting.open(KidsFragment.class);
        waitFor(() -> row(main, "Bob") != null);
        assertEquals(0, background(row(main, "Ann")));

        KidsTesting.raiseAlarm(ann.id);
        Bundle push = new Bundle();
        push.putString("from", "fcm");
        for (Map.Entry<String, String> e : TestServer.get().getLastPush(mia).entrySet())
            push.putString(e.getKey(), e.getValue());
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(push));

        waitFor(() -> background(row(main, "Ann")) == main.getColor(R.color.red_light));
        assertEquals(0, background(row(main, "Bob")));
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        return null;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
            return (ImageView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
