/*
 * Shows a dialog with a QR code that encodes the item's id, titled with its display name and PIN.
 * The code is rendered small and enlarged in the image view, and tapping the image or OK closes
 * the dialog. If encoding fails, the error is logged and no dialog appears.
 */
package com.lorbelia.ui.main.modules.kids.fragmends;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.core.utility.logging.Logger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import com.journeyapps.barcodescanner.BarcodeEncoder;

public class BarcodeDlg
{
	public static void show(Fragment modelFragment, FleetItem pinItem)
	{
		try
		{
			int codeSize = modelFragment.getResources().getDimensionPixelSize(R.dimen.qr2_code_size);
			// The bitmap is encoded at one fifth of the target size, so a 500 px dimension gives a
			// 100 by 100 bitmap.
			Bitmap bitmap = new BarcodeEncoder().encodeBitmap(pinItem.id, BarcodeFormat.QR_CODE, codeSize / 5, codeSize / 5);
			ImageView imageView = new ImageView(modelFragment.getContext());

			BitmapDrawable bmd = new BitmapDrawable(modelFragment.getResources(), bitmap);
			// With filtering off, enlarging the bitmap keeps the QR modules hard-edged instead of
			// blurred.
			bmd.setFilterBitmap(false);

			imageView.setAdjustViewBounds(true);
			// The minimum size stretches the small bitmap back up to codeSize pixels on screen.
			imageView.setMinimumHeight(codeSize);
			imageView.setMinimumWidth(codeSize);
			imageView.setImageDrawable(bmd);


			FragmentActivity activity = modelFragment.getActivity();

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
			dlgAlert.setPositiveButton(android.R.string.ok, null);
			dlgAlert.setTitle(pinItem.displayName + " PIN: " + pinItem.getPin());
			dlgAlert.setView(imageView);
			AlertDialog alertDialog = dlgAlert.create();

			// The listener is attached after create() so the lambda can refer to the dialog it
			// dismisses.
			imageView.setOnClickListener(v -> alertDialog.dismiss());

			alertDialog.show();
		} catch (WriterException e)
		{
			e.printStackTrace();
			Logger.e("Barcode", e);
		}
	}
}
