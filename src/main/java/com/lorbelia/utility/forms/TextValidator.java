/*
 * Marks an EditText as invalid while it is empty, if notEmpty was requested. On each text change
 * it swaps the field's background between the original drawable and an error color and toggles an
 * error icon at the end of the field. With notEmpty false, every text is valid and the highlight
 * never appears.
 */
package com.lorbelia.utility.forms;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lorbelia.R;

public class TextValidator implements TextWatcher, IFieldValidator{
    private EditText m_field;
    private Drawable m_defaultBG;
    private int m_errorDrawable;
    private int m_errorColor;
    private boolean m_notEmpty;

    /**
     * Keeps the field's original background so it can be restored after an error. The constructor
     * attaches itself as a watcher, so highlighting starts with the next edit rather than
     * immediately.
     */
    public TextValidator(EditText field, boolean notEmpty) {
        m_field = field;
        m_notEmpty = notEmpty;

        m_defaultBG = m_field.getBackground();
        m_errorColor = m_field.getContext().getResources().getColor(R.color.field_error_highlight);

        m_field.addTextChangedListener(this);

        m_errorDrawable = R.drawable.ic_error_red_16dp;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public boolean isValid() {
        boolean ret = true;

        if (m_notEmpty) {
            ret = m_field.getText().toString().length() > 0;
        }

        return ret;
    }

    /**
     * Restores the saved background when valid; otherwise it fills the field with the error color.
     * The icon is placed at the right of the field and removed, with 0, when valid.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isValid()) {
            m_field.setBackground(m_defaultBG);

        } else {
            m_field.setBackgroundColor(m_errorColor);
        }
        m_field.setCompoundDrawablesWithIntrinsicBounds(0, 0, isValid() ? 0 : m_errorDrawable, 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
