/*
 * Binds a bottom sheet view to one fleet item, showing its name, the time of its last location,
 * its avatar and a directions button. The holder stores itself in the view's tag, and from()
 * returns that instance. show() can therefore be called again for other items, and every branch
 * resets the state an earlier call may have left behind.
 */
package com.lorbelia.ui.main.modules.kids.views;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.api.file.Constants;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.utility.UI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import android.text.TextUtils;

import com.squareup.picasso.Callback;

public class BottomSheetHolder {
    private final View goTo;
    private final TextView details;
    private final TextView title;
    private final CircleImageView iv;

    /**
     * Setting the tag is what lets from() reuse this holder instead of repeating the findViewById
     * lookups.
     */
    private BottomSheetHolder(View view) {
        title = view.findViewById(R.id.lbl_title);
        details = view.findViewById(R.id.lbl_details);
        iv = view.findViewById(R.id.img_avatar);
        goTo = view.findViewById(R.id.btn_directions);
        view.setTag(this);
    }

    public void show(final FleetItem item) {
        title.setText(item.displayName);
        final String date;

        final GeoLocation location = item.location;

        // The timestamp is formatted with date and time for the view's context. A missing location
        // or time clears the text so a previous item's date does not remain.
        if (location != null && location.getTime() != null) {
            date = DateUtils.formatDateTime(details.getContext(), location.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
        } else {
            date = "";
        }

        details.setText(date);

        if (!TextUtils.isEmpty(item.avatarId)) {
            String url = Constants.getFileURL(item.avatarId);
            Picasso.get()
                    .load(url)
                    .into(iv, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Circular cropping is turned back on because an earlier call on this
                            // reused view may have disabled it for the fallback icon.
                            iv.setDisableCircularTransformation(false);
                        }

                        @Override
                        public void onError(Exception e) {
                            // The fallback icon is shown uncropped, the same as when the item has
                            // no avatar id.
                            iv.setDisableCircularTransformation(true);
                            iv.setImageResource(R.drawable.ic_protection_on);
                        }
                    });
        } else {
            iv.setDisableCircularTransformation(true);
            iv.setImageResource(R.drawable.ic_protection_on);
        }

        // The click lambda captures the local location, so it uses this call's value even if
        // item.location changes later. Clearing the listener when there is no location stops a
        // reused sheet from routing to the previous item.
        if (location != null) {
            goTo.setOnClickListener(v -> UI.showDirections(v.getContext(), location, item.displayName));
            goTo.setVisibility(View.VISIBLE);
        } else {
            goTo.setOnClickListener(null);
            goTo.setVisibility(View.GONE);
        }
    }

    public static BottomSheetHolder from(View view) {
        BottomSheetHolder holder = UI.getTag(view, BottomSheetHolder.class);
        if (holder != null) {
            return holder;
        }

        return new BottomSheetHolder(view);
    }
}
