/*
 * Binds FleetItemEditor's name field and two checkboxes by id for ButterKnife and clears them
 * again on unbind.
 */
package com.lorbelia.ui.main.modules.kids.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class FleetItemEditor_ViewBinding implements Unbinder {
    private FleetItemEditor target;

    /**
     * Uses the editor itself as the view tree to search.
     */
    public FleetItemEditor_ViewBinding(FleetItemEditor target) {
        this(target, target);
    }

    public FleetItemEditor_ViewBinding(FleetItemEditor target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is missing or has another type.
        target.mAlertEnabled = Utils.findRequiredViewAsType(source, R.id.cb_alert_enabled, "field 'mAlertEnabled'", CheckBox.class);
        target.mGeoEnabled = Utils.findRequiredViewAsType(source, R.id.cb_geo_enabled, "field 'mGeoEnabled'", CheckBox.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.ed_name, "field 'mName'", EditText.class);
    }

    @Override
    public void unbind() {
        FleetItemEditor target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is released before the fields are cleared, so the binder no longer refers to
        // the editor.
        this.target = null;

        target.mAlertEnabled = null;
        target.mGeoEnabled = null;
        target.mName = null;
    }
}
