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
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
