/*
 * Static helpers for Android screens: filling or hiding text views, simple dialogs, notifications,
 * a static-map preview loaded with Picasso, and labels that open the dialer or a profile. It also
 * formats names, byte sizes, elapsed times and phone numbers. Error notifications without an
 * explicit ID take increasing IDs from a static counter, so separate errors do not replace each
 * other.
 */
package com.lorbelia.utility;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.profile.ProfileActivity;
import com.lorbelia.ui.profile.views.PhoneView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public abstract class UI
{
	/* Константы */

	private static final String ERROR_BUNDLE_KEY = "error";
	/**
	 * displayError nests a bundle holding the title and details under ERROR_BUNDLE_KEY; the key
	 * and the title entry share a string but sit at different levels.
	 */
	private static final String ERROR_BUNDLE_TITLE = "error";
	private static final String ERROR_BUNDLE_DETAILS = "details";

	/* Переменные */

	private static int sErrorNotificationIDBase = Defines.sNOTIFICATION_BASE_ERROR;

	/**
	 * Lets getDisplayName replace a phone or login with a locally known name; a null or empty
	 * result makes it fall back to the account's own name.
	 */
	public interface IPhoneToNameResolver
	{
		String resolve(String aPhone);
	}

	/* Внутреннее */

	public static BitmapDescriptor getBitmapDescriptor(Context aContext, int aDrawableID)
	{
		// Rasterizes the drawable through getBitmap at its intrinsic size, so any drawable
		// resource can serve as a map marker.
		return BitmapDescriptorFactory.fromBitmap(getBitmap(aContext, aDrawableID));
	}

	/* Общее */

	public static void setText(Activity aActivity, int aViewID, String aText)
	{
		TextView tv;

		tv = aActivity.findViewById(aViewID);
		// Goes through setText(String, TextView), so a missing view is ignored and null or empty
		// text hides the view.
		setText(aText, tv);
	}

	/**
	 * Shows the error text built from the Retrofit response and returns it, so the caller can also
	 * log or display it.
	 */
	public static <T> String showRequestErrorToast(Context aContext, Response<T> aResponse)
	{
		final String error = RetrofitErrorHandler.getErrorString(aResponse);

		Toast.makeText(aContext, error, Toast.LENGTH_LONG).show();

		return error;
	}

	/**
	 * Unlike the String overloads, this one leaves visibility unchanged.
	 */
	public static void setText(View aParent, int aViewID, int aTextID)
	{
		TextView tv;

		tv = aParent.findViewById(aViewID);
		if (tv != null)
		{
			tv.setText(aTextID);
		}
	}

	public static void setText(View aParent, int aViewID, String aText)
	{
		TextView tv;

		tv = aParent.findViewById(aViewID);

		setText(aText, tv);
	}

	/**
	 * Null text is treated as empty, and empty text collapses the view with GONE instead of
	 * leaving a blank gap; any other text makes it visible.
	 */
	public static void setText(String aText, TextView aTextView)
	{
		if (null == aTextView)
		{
			return;
		}

		if (null == aText)
		{
			aText = "";
		}

		aTextView.setText(aText);

		aTextView.setVisibility(0 == aText.length() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Only OK carries the listener; Cancel just dismisses the dialog.
	 */
	public static void askUser(Context aContext,
	                           DialogInterface.OnClickListener aListener,
	                           int aTitleResID, int aIconResID)
	{
		AlertDialog.Builder ac;

		ac = new AlertDialog.Builder(aContext);

		ac
			.setTitle(aTitleResID)
			.setIcon(aIconResID)
			.setPositiveButton(android.R.string.ok, aListener)
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/**
	 * With no result intent, tapping the notification restarts the launcher screen with a cleared
	 * task and the title and details attached as extras. The title doubles as the ticker, and the
	 * notification uses private visibility.
	 */
	public static void displayError(Context aContext, String aTitle, String aDetails,
	                                Intent aResultIntent, int aNotificationID)
	{
		if (aResultIntent == null)
		{
			aResultIntent = new Intent(aContext, LauncherActivity.class);
			aResultIntent.setAction("dummy");
			aResultIntent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);

			Bundle bundle = new Bundle();
			bundle.putString(ERROR_BUNDLE_TITLE, aTitle);
			bundle.putString(ERROR_BUNDLE_DETAILS, aDetails);
			aResultIntent.putExtra(ERROR_BUNDLE_KEY, bundle);
		}

		displayNotification(aContext, aTitle, aDetails, aTitle, aResultIntent,
			aNotificationID, Notification.VISIBILITY_PRIVATE);
	}

	/**
	 * A null location hides the preview. Otherwise the URL doubles as the view's tag, so a
	 * repeated call for the same point does not reload the image.
	 */
	public static void displayMiniMap(final GeoLocation aGeo, final ImageView aImageView,
	                                  final Runnable aClickHandler)
	{
		if (aGeo == null)
		{
			if (View.GONE != aImageView.getVisibility())
			{
				aImageView.setVisibility(View.GONE);
			}
			return;
		}

		if (aImageView.getVisibility() != View.VISIBLE)
		{
			aImageView.setVisibility(View.VISIBLE);
		}

		// Locale.ENGLISH keeps a decimal point in the coordinates, for example 37.600000 rather
		// than 37,600000. The map service takes longitude before latitude.
		final String url = String.format(Locale.ENGLISH, "https://static-maps.yandex.ru/1.x/" +
			"?lang=ru_RU&size=640,200&l=map&z=16&pt=%f,%f,comma", aGeo.getLongitude(), aGeo.getLatitude());

		if (url.equals(aImageView.getTag()))
		{
			return;
		}
		aImageView.setTag(url);

		// NO_STORE keeps these one-off map images out of Picasso's memory cache, and the current
		// drawable remains as the placeholder while the new image loads.
		Picasso.get()
			.load(url)
			.memoryPolicy(MemoryPolicy.NO_STORE)
			.placeholder(aImageView.getDrawable())
			.into(aImageView, new com.squareup.picasso.Callback()
			{
				// The click handler is attached only once an image has loaded, so an empty preview
				// cannot be tapped.
				@Override
				public void onSuccess()
				{
					if (null != aClickHandler)
					{
						aImageView.setOnClickListener((aView) -> aClickHandler.run());
					}
				}

				// Clearing the tag after a failure lets a later call with the same location try
				// again.
				@Override
				public void onError(Exception e)
				{
					aImageView.setVisibility(View.GONE);
					aImageView.setTag(null);
				}
			});
	}

	public static void displayNotification(Context aContext, String aTitle, String aMessage,
	                                       String aTicker, Intent aResultIntent,
	                                       int aNotificationID,
	                                       final int aVisibility)
	{
		PendingIntent contentIntent;
		Notification.Builder builder;
		Notification notification;

		// An ID of 0 means one is allocated from the counter. For example, from base N the first
		// such call uses N and the next uses N+1, so none replaces another.
		if (0 == aNotificationID)
		{
			aNotificationID = sErrorNotificationIDBase++;
		}

		// The notification ID as request code keeps another pending intent for the same screen
		// from being reused; FLAG_UPDATE_CURRENT gives a replaced notification its new extras.
		contentIntent = PendingIntent.getActivity(aContext, aNotificationID, aResultIntent,
			PendingIntent.FLAG_UPDATE_CURRENT |
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

		builder = new Notification.Builder(aContext);
		// From Android O a notification without a channel is dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder.setChannelId(App.PRIMARY_CHANNEL);

		// Auto-cancel removes the notification once it is tapped.
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setSmallIcon(R.drawable.ic_security);
		builder.setLargeIcon(BitmapFactory.decodeResource(aContext.getResources(),
			R.drawable.ic_security));
		builder.setContentIntent(contentIntent);
		builder.setContentTitle(aTitle);

		if (null != aTicker)
		{
			builder.setTicker(aTicker);
		}

		if (null != aMessage)
		{
			builder.setContentText(aMessage);
		}

		builder.setVisibility(aVisibility);

		notification = builder.build();

		((NotificationManager) aContext
			.getSystemService(Context.NOTIFICATION_SERVICE))
			.notify(aNotificationID, notification);
	}

	/**
	 * Joins with a single space only when both parts exist; for example, (null, "Smith") gives
	 * "Smith" and (null, null) gives "".
	 */
	public static String formatName(String aFirstName, String aLastName)
	{
		if (aFirstName == null)
		{
			return aLastName == null ? "" : aLastName;
		}
		else if (aLastName == null)
		{
			return aFirstName;
		}
		return aFirstName + ' ' + aLastName;
	}

	/**
	 * Picks the largest unit where the value is at least 1, capped at TB, and prints at most one
	 * decimal place. For example, 1536 gives log1024 of about 1.06, which truncates to 1 and
	 * prints "1.5 KB". Zero or negative input returns "0" with no unit.
	 */
	public static String formatSize(final long aBytesCount)
	{
		if (aBytesCount <= 0)
		{
			return "0";
		}
		final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
		int digitGroups = Math.min((int) (Math.log10(aBytesCount) / Math.log10(1024)), units.length - 1);
		return new DecimalFormat("#,##0.#").format(aBytesCount / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Drops the sub-second part and returns MM:SS, or H:MM:SS from one hour up; for example,
	 * 3,725,000 ms gives "1:02:05".
	 */
	public static String formatTime(final long aMills)
	{
		return DateUtils.formatElapsedTime(aMills / 1000);
	}

	/**
	 * Minutes are not wrapped into hours; for example, 3,725,000 ms gives 3725 s and "62:05".
	 */
	public static String formatTimeMMSS(final long aMills)
	{
		final long seconds = aMills / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Draws the drawable into a new ARGB_8888 bitmap of its intrinsic size. A drawable without a
	 * positive intrinsic width and height cannot be converted, because createBitmap rejects such
	 * sizes.
	 */
	public static Bitmap getBitmap(Context aContext, int aDrawableID)
	{
		final Drawable drawable;
		final Bitmap bitmap;
		final Canvas canvas;

		drawable = ContextCompat.getDrawable(aContext, aDrawableID);

		drawable.setBounds(0, 0,
			drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight());

		bitmap = Bitmap.createBitmap(
			drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight(),
			Bitmap.Config.ARGB_8888);

		canvas = new Canvas(bitmap);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Coordinates are relative to the window, not the screen, and the halves use integer division.
	 */
	public static PointF getCenterGlobal(View aView)
	{
		int[] location = new int[2];
		aView.getLocationInWindow(location);
		return new PointF(
			location[0] + aView.getWidth() / 2,
			location[1] + aView.getHeight() / 2);
	}

	/**
	 * Checks only direct children. A null class matches every child.
	 */
	public static <T extends View> List<T> getChildren(ViewGroup aParent, Class<T> aCls)
	{
		final int count = aParent.getChildCount();

		List<T> result = new ArrayList<>(count);
		for (int i = 0; i < count; ++i)
		{
			View view = aParent.getChildAt(i);
			if (null == aCls || aCls.isInstance(view))
			{
				result.add((T) view);
			}
		}

		return result;
	}

	/**
	 * Falls back in this order: the resolver's name for the phone (or the login when the phone is
	 * empty), then first and last name, then the phone or login itself, then "<?>".
	 */
	public static String getDisplayName(final Account aUser, final IPhoneToNameResolver aResolver)
	{
		if (aUser == null)
		{
			return "<?>";
		}

		final String phone = aUser.getPhone() != null && !aUser.getPhone().isEmpty() ? aUser.getPhone() : aUser.getLogin();
		if (phone != null && !phone.isEmpty() && aResolver != null)
		{
			final String deviceName = aResolver.resolve(phone);
			if (deviceName != null && !deviceName.isEmpty())
			{
				return deviceName;
			}
		}

		final String name = join(" ", aUser.getFirstName(), aUser.getLastName());

		if (!name.isEmpty())
		{
			return name;
		}

		if (phone != null && !phone.isEmpty())
		{
			return phone;
		}

		return "<?>";
	}

	/**
	 * Returns null when the tag is missing or of another type, instead of throwing on the cast.
	 */
	public static <T> T getTag(final View aView, final Class<T> aCls)
	{
		final Object obj = aView.getTag();
		return !aCls.isInstance(obj) ? null : (T) obj;
	}

	/**
	 * With nothing focused, a fresh View stands in so that hideSoftInputFromWindow still gets
	 * called.
	 */
	public static void hideKeyboard(final Activity aContext)
	{
		if (aContext == null)
		{
			return;
		}

		final InputMethodManager inputManager = (InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager == null)
		{
			return;
		}

		View view = aContext.getCurrentFocus();
		if (view == null)
		{
			view = new View(aContext);
		}

		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Accepts passwords of five or more characters.
	 */
	public static boolean isPasswordValid(String password)
	{
		return password.length() > 4;
	}

	/**
	 * Skips null and empty parts, and places the delimiter only between kept parts; for example,
	 * join("-", "a", "", null, "b") gives "a-b".
	 */
	public static String join(final String aDelimiter, String... aStrings)
	{
		if (aStrings.length == 0)
		{
			return "";
		}

		StringBuilder builder = new StringBuilder();
		for (final String s : aStrings)
		{
			if (s == null || s.isEmpty())
			{
				continue;
			}
			if (builder.length() > 0)
			{
				builder.append(aDelimiter);
			}
			builder.append(s);
		}
		return builder.toString();
	}

	public static String normalizePhone(final String aPhone)
	{
		if (aPhone == null || aPhone.isEmpty())
		{
			return "";
		}
		// Strips parentheses, hyphens and whitespace but keeps plus signs and digits; for example,
		// "8 (912) 345-67-89" becomes "89123456789", then "+79123456789".
		final String nPhone = aPhone.replaceAll("[()\\-\\s]", "");
		// a leading 8 is replaced by the +7 country code
		return nPhone.startsWith("8") ? "+7" + nPhone.substring(1) : nPhone;
	}

	/**
	 * Opens the fixed policy page in whatever app handles web links.
	 */
	public static void openPrivacyPolicy(Context aContext)
	{
		aContext.startActivity(
				new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://company.example/privacy-policy.html")
				));
	}

	/**
	 * Walks every ancestor up to the root and asks each focusable child other than aView to take
	 * focus, so focus moves off aView.
	 */
	public static void releaseFocus(final View aView)
	{
		for (ViewParent p = aView.getParent(); p != null; p = p.getParent())
		{
			if (p instanceof ViewGroup)
			{
				final ViewGroup parent = (ViewGroup) p;
				for (int i = 0; i < parent.getChildCount(); ++i)
				{
					View child = parent.getChildAt(i);
					if (child != aView && child.isFocusable())
					{
						child.requestFocus();
					}
				}
			}
		}
	}

	/**
	 * Hides the label for a null account. Tapping it opens the dialer with the number filled in,
	 * not a direct call.
	 */
	public static void setPhoneLabel(final Context aContext, View aView, int aId, final Account aAccount)
	{
		final TextView labelView = aView.findViewById(aId);
		if (labelView == null)
		{
			return;
		}

		if (aAccount == null)
		{
			labelView.setVisibility(View.GONE);
			return;
		}

		labelView.setVisibility(View.VISIBLE);
		labelView.setText(aAccount.getPhone());

		labelView.setOnClickListener((aView2) ->
		{
			final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", aAccount.getPhone(), null));
			aContext.startActivity(intent);
		});
	}

	/**
	 * Shows the formatted first and last name; tapping opens that account's profile by its ID.
	 */
	public static void setUserLabel(final Context aContext, View aView, int aId, final Account aAccount)
	{
		final TextView labelView = aView.findViewById(aId);
		if (labelView == null)
		{
			return;
		}

		if (aAccount == null)
		{
			labelView.setVisibility(View.GONE);
			return;
		}

		labelView.setVisibility(View.VISIBLE);
		labelView.setText(formatName(aAccount.getFirstName(), aAccount.getLastName()));

		labelView.setOnClickListener((aView2) ->
		{
			ProfileActivity.displayProfile(aContext, aAccount.getId());
		});
	}

	/**
	 * Does nothing when the container has no such view.
	 */
	public static void setupPhoneView(final View aContainer, int aViewID, final String aPhone, final boolean aEnabled)
	{
		final PhoneView phone = aContainer.findViewById(aViewID);
		if (phone == null)
		{
			return;
		}
		phone.setPhone(aPhone, aEnabled);
	}

	/**
	 * Builds a geo URI that searches for the coordinates with the encoded destination name as the
	 * label. The application context requires FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void showDirections(Context aContext, GeoLocation aLocation, String aDestName)
	{
		final Uri route = Uri.parse("geo:0,0?q=" + aLocation.getLatitude() + "," +
			aLocation.getLongitude() + "(" + Uri.encode(aDestName) + ")");
		final Intent intent = new Intent(Intent.ACTION_VIEW, route)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aContext.getApplicationContext().startActivity(intent);
	}

	/**
	 * A zero resource ID skips the title, message or icon, so the box shows only what was
	 * supplied.
	 */
	public static void showMsgBox(final Context aContext, int aTitleID, int aTextID,
	                              int aIconID)
	{
		AlertDialog.Builder b;

		b = new AlertDialog.Builder(aContext);

		if (0 != aTitleID)
		{
			b.setTitle(aTitleID);
		}
		if (0 != aTextID)
		{
			b.setMessage(aTextID);
		}
		if (0 != aIconID)
		{
			b.setIcon(aIconID);
		}

		b.setPositiveButton(android.R.string.ok, null);

		b.show();
	}

	/**
	 * Does nothing if the child is already shown. Without animation, the switcher's animations are
	 * removed for the switch and then put back, so later switches still animate.
	 */
	public static void toggle(ViewSwitcher aSwitcher, int aToShow, boolean aAnimate)
	{
		if (aToShow == aSwitcher.getDisplayedChild())
		{
			return;
		}

		if (aAnimate)
		{
			aSwitcher.setDisplayedChild(aToShow);
			return;
		}

		Animation anIn = aSwitcher.getInAnimation();
		Animation anOut = aSwitcher.getOutAnimation();

		aSwitcher.setInAnimation(null);
		aSwitcher.setOutAnimation(null);
		aSwitcher.setDisplayedChild(aToShow);
		aSwitcher.setInAnimation(anIn);
		aSwitcher.setOutAnimation(anOut);
	}
}
