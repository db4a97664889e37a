/*
 * Requires an EditText's text to differ from every string in a given exclusion list, and
 * optionally to be non-empty. A match shows an "already used" error message on the field. As the
 * user types, validate refreshes a background highlight and an error icon the same way
 * TextValidator does. The exclusion list is held by reference, so later changes to it affect later
 * checks.
 */
package com.lorbelia.utility.forms;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lorbelia.R;

import java.util.List;

public class UniqueTextValidator implements TextWatcher, IFieldValidator {
    private EditText m_field;
    private Drawable m_defaultBG;
    private int m_errorDrawable;
    private int m_errorColor;
    private boolean m_notEmpty;
    private final List<String> m_excludes;

    public UniqueTextValidator(EditText field, boolean notEmpty, List<String> excludes) {
        m_field = field;
        m_excludes = excludes;
        m_notEmpty = notEmpty;

        m_defaultBG = m_field.getBackground();
        m_errorColor = m_field.getContext().getResources().getColor(R.color.field_error_highlight);

        m_field.addTextChangedListener(this);

        m_errorDrawable = R.drawable.ic_error_red_16dp;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Matches exactly and case-sensitively through List.equals. The exclusion check runs first, so
     * an empty string in the list rejects empty text even when notEmpty is false. Setting the
     * error message is a side effect of this check, so calling it from Forms.validate also marks
     * the field.
     */
    @Override
    public boolean isValid() {
        String text = m_field.getText().toString();

        int pos = m_excludes.indexOf(text);
        if (-1 != pos) {
            m_field.setError(m_field.getResources().getString(R.string.lbl_already_used));
            return false;
        }

        if (m_notEmpty) {
            return text.length() > 0;
        }

        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        validate();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Can be called directly, for example after the exclusion list changes, to refresh the
     * highlight without waiting for an edit.
     */
    public void validate() {
        boolean valid = isValid();

        if (valid) {
            m_field.setBackground(m_defaultBG);
        } else {
            m_field.setBackgroundColor(m_errorColor);
        }
        m_field.setCompoundDrawablesWithIntrinsicBounds(0, 0, valid ? 0 : m_errorDrawable, 0);
    }
}
