/*
 * Edits a fleet item's display name and its alert and geo-tracking flags, either inside a layout
 * or through showAsDialog. When inflation finishes, ButterKnife binds the three widgets and a
 * unique-name validator is built over mExcludes. Every text edit or checkbox toggle then notifies
 * the listener, which the dialog uses to enable OK only while isValid holds. setItem needs the
 * bound views, so it must come after inflation. getItem writes the form back into the same object
 * that was passed to setItem.
 */
package com.lorbelia.ui.main.modules.kids.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbelia.R;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.utility.ICallback;
import com.lorbelia.utility.forms.Forms;
import com.lorbelia.utility.forms.IFieldValidator;
import com.lorbelia.utility.forms.UniqueTextValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FleetItemEditor extends LinearLayout implements TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * Replaced by setItem; getItem mutates whichever instance is held here, so the caller's item
     * is changed in place.
     */
    private FleetItem mItem = new FleetItem();
    private List<IFieldValidator> mValidators = new ArrayList<>();
    /**
     * Final because the validator keeps this exact list; setExcludes refills it rather than
     * assigning a new one.
     */
    private final List<String> mExcludes = new ArrayList<>();
    private IListener mListener;

    @BindView(R.id.cb_alert_enabled)
    public CheckBox mAlertEnabled;
    @BindView(R.id.cb_geo_enabled)
    public CheckBox mGeoEnabled;

    @BindView(R.id.ed_name)
    public EditText mName;

    public FleetItemEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void showAsDialog(Activity activity, FleetItem item, List<String> excludes, final ICallback<FleetItem> callback) {
        final FleetItemEditor view = (FleetItemEditor) activity.getLayoutInflater().inflate(R.layout.view_kids_edit, null);
        view.setItem(item);

        // With a null or empty list, mExcludes stays empty.
        if (excludes != null && !excludes.isEmpty()) {
            // Removes the edited item's own name from the caller's list, which changes that list.
            // For example ["Kid1","Kid2"] becomes ["Kid2"] when editing Kid1.
            excludes.remove(item.displayName);
            view.setExcludes(excludes);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The form is read only when OK is pressed, so the callback gets the values showing at
        // that moment.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.call(view.getItem()));
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        // The listener is attached after setItem, so filling the form fires no check. The OK
        // button's state is first updated on the user's first change.
        view.setListener(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(view.isValid()));

        dialog.show();
    }

    public FleetItem getItem() {
        mItem.setDisplayName(mName.getText().toString());
        mItem.setAlertEnabled(mAlertEnabled.isChecked());
        mItem.setGeoTrackingEnabled(mGeoEnabled.isChecked());
        return mItem;
    }

    public boolean isValid() {
        return Forms.validate(mValidators);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mListener != null) {
            mListener.onChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before the validator and listeners below, which use the bound fields.
        ButterKnife.bind(this);

        mValidators.add(new UniqueTextValidator(mName, true, mExcludes));

        mName.addTextChangedListener(this);
        mAlertEnabled.setOnCheckedChangeListener(this);
        mGeoEnabled.setOnCheckedChangeListener(this);
    }

    public void setExcludes(Collection<? extends String> excludes) {
        mExcludes.clear();
        mExcludes.addAll(excludes);
    }

    public void setItem(FleetItem item) {
        mItem = item;

        // If a listener is already set, these setters fire it through the text and check
        // callbacks.
        mName.setText(mItem.getDisplayName());
        mAlertEnabled.setChecked(mItem.isAlertEnabled());
        mGeoEnabled.setChecked(mItem.isGeoTrackingEnabled());
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mListener != null) {
            mListener.onChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public interface IListener {
        void onChanged();
    }
}
