/*
 * Building this object shows a dialog titled with the zone's name that offers edit and delete, and
 * hands the choice to the zone controller.
 */
package com.lorbelia.ui.main.modules.geo.utility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbelia.R;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.ui.main.modules.geo.contollers.GeoZoneViewController;

public class GeoZoneActionsMenu {
    public GeoZoneActionsMenu(Context context, GeoZoneViewController controller, GeoZone zone) {
        CharSequence items[] = new CharSequence[] {
                context.getString(R.string.lbl_edit),
                context.getString(R.string.lbl_delete) };

        new MaterialDialog.Builder(context)
                .title(zone.name)
                .items(items)
                .itemsCallbackSingleChoice(-1, ((dialog, v, which, text) -> {
                    if (0 == which)
                        controller.enterEditMode(zone);
                    else if (1 == which)
                        controller.deleteZone(zone);
                    else
                        return false;

                    return true;
                }))
                .show();
    }
}
