/*
 * Binds the report layout to GroupReportFragment. It fills the fragment's three view fields and
 * routes the send button's click and long click, and the text field's changes, to the fragment's
 * methods. unbind undoes all of this by clearing the fields and removing each listener, and it may
 * run only once.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbelia.R;

public class GroupReportFragment_ViewBinding implements Unbinder {
  private GroupReportFragment target;

  private View fabView;

  private View reportView;

  private TextWatcher reportTextWatcher;

  public GroupReportFragment_ViewBinding(final GroupReportFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_report, "field 'mFAB', method 'sendClicked', and method 'sendLongClick'");
    target.mFAB = view;
    fabView = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a fast
    // double tap shows the hint once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendClicked(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.sendLongClick(v);
        // Returning true consumes the long press, so releasing it does not also fire sendClicked.
        return true;
      }
    });
    target.mCbComplete = Utils.findRequiredViewAsType(source, R.id.cb_complete, "field 'mCbComplete'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ed_report, "field 'mReport' and method 'onTextChanged'");
    target.mReport = Utils.castView(view, R.id.ed_report, "field 'mReport'", EditText.class);
    reportView = view;
    // Only onTextChanged is forwarded; the other two callbacks do nothing.
    reportTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(reportTextWatcher);
  }

  @Override
  public void unbind() {
    GroupReportFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFAB = null;
    target.mCbComplete = null;
    target.mReport = null;

    // Listeners are removed through the saved view references, since the fragment's fields were
    // already nulled above.
    fabView.setOnClickListener(null);
    fabView.setOnLongClickListener(null);
    fabView = null;
    ((TextView) reportView).removeTextChangedListener(reportTextWatcher);
    reportTextWatcher = null;
    reportView = null;
  }
}
