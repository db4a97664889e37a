/*
 * Supplies map marker icons for fleet items and loads their avatars in the background. Items
 * without an avatar id, or whose avatar is not cached yet, get a shared default pin. The first
 * miss for an avatar id starts a Picasso download. The downloaded avatar is drawn into a 32dp
 * circular marker bitmap, cached by avatar id and passed to onMarkerLoaded so the subclass can
 * apply it. mUserMarkers holds finished icons and mUserIconLoaders holds loads still running,
 * which stops duplicate requests.
 */
package com.lorbelia.ui.main.modules.kids.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import com.lorbelia.R;
import com.lorbelia.api.file.Constants;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.utility.UI;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import android.text.TextUtils;

public abstract class MapMarkerImages {
    private final Context mContext;

    /**
     * Rendered avatar markers keyed by avatar id; entries are added only after a successful load
     * and are never removed here.
     */
    private Map<String, BitmapDescriptor> mUserMarkers = new HashMap<>();
    // Pending avatar loads, keyed by avatar id
    private Map<String, Target> mUserIconLoaders = new HashMap<>();

    /**
     * Default pin, created on first use and shared by every marker without an avatar icon.
     */
    private BitmapDescriptor mMarkerIcon;

    protected MapMarkerImages(Context context) {
        mContext = context;
    }

    /**
     * The map entry marks the load as pending and keeps the Target referenced until one of its
     * callbacks removes it.
     */
    private void requestUserAvatar(final FleetItem item) {
        final Target loader = new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Only the pending entry is dropped, so nothing is cached and a later setupIcon
                // call for this avatar starts a new request.
                mUserIconLoaders.remove(item.avatarId);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mUserIconLoaders.remove(item.avatarId);

                BitmapDescriptor icon = createUserBitmap(bitmap);
                mUserMarkers.put(item.avatarId, icon);
                // The Marker given to setupIcon is not kept, so the subclass must locate the
                // marker to update from the item.
                onMarkerLoaded(icon, item);
            }
        };

        // The entry is registered before the load starts because Picasso can call onBitmapLoaded
        // synchronously on a memory-cache hit. Registering afterwards would leave a stale pending
        // entry that blocks every later request for this avatar.
        mUserIconLoaders.put(item.avatarId, loader);

        final String url = Constants.getFileURL(item.avatarId);
        Picasso.get().load(url).into(loader);
    }

    protected abstract void onMarkerLoaded(BitmapDescriptor icon, FleetItem item);

    /**
     * Inflates the marker layout, puts the bitmap in its circle view, forces an exact square of
     * 32dp and draws the result into an ARGB bitmap; at density 2.0 that is 64 by 64 pixels.
     */
    private BitmapDescriptor createUserBitmap(Bitmap bitmap) {
        final View markerLayout = LayoutInflater.from(mContext).inflate(R.layout.view_user_map_marker, null);

        final CircleImageView iv = markerLayout.findViewById(R.id.img);
        iv.setImageBitmap(bitmap);

        markerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // The view has no parent, so it must be measured and laid out by hand before drawing.
        // Without this its size stays zero and Bitmap.createBitmap throws.
        markerLayout.measure(
                View.MeasureSpec.makeMeasureSpec((int) (32 * displayMetrics.density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (32 * displayMetrics.density), View.MeasureSpec.EXACTLY)
        );
        markerLayout.layout(0, 0, (int) (32 * displayMetrics.density), (int) (32 * displayMetrics.density));

        Bitmap bmp = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        markerLayout.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    public void setupIcon(FleetItem item, Marker marker) {
        if (TextUtils.isEmpty(item.avatarId)) {
            setDefaultPin(marker);
            return;
        }

        final BitmapDescriptor icon = mUserMarkers.get(item.avatarId);

        if (icon != null) {
            marker.setIcon(icon);
        } else {
            setDefaultPin(marker);
            // Only one request runs per avatar id. Other items that share the avatar get the
            // default pin, and onMarkerLoaded reports only the item that started the load.
            if (!mUserIconLoaders.containsKey(item.avatarId)) {
                requestUserAvatar(item);
            }
        }
    }

    private void setDefaultPin(Marker marker) {
        if (mMarkerIcon == null) {
            mMarkerIcon = UI.getBitmapDescriptor(mContext, R.drawable.ic_map_marker);
        }

        marker.setIcon(mMarkerIcon);
    }
}
