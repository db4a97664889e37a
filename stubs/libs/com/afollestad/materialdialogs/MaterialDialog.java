// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs 0.9.x), which is
// served only on the old support library. Built on androidx.appcompat's AlertDialog, with the
// Builder members the app calls: title, content, a single-choice list, an indeterminate or
// counted progress bar, and positive/negative buttons that close the dialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This stub builds on androidx AlertDialog, so code here may use AlertDialog members such as
 * getButton or cast the dialog to AlertDialog. The library's MaterialDialog instead extends its
 * own DialogBase on Dialog, where such casts fail.
 */
public class MaterialDialog extends AlertDialog {

    /**
     * Called with the chosen item. The dialog closes whatever it returns.
     */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final Builder mBuilder;
    private ListView mListView;
    private int mSelectedIndex;

    protected MaterialDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        mSelectedIndex = builder.mSelectedIndex;
        if (builder.mTitle != null) {
            setTitle(builder.mTitle);
        }
        if (builder.mItems != null) {
            setView(makeList());
        } else if (builder.mProgress) {
            setView(makeProgress());
        } else if (builder.mContent != null) {
            setMessage(builder.mContent);
        }
        if (builder.mPositiveText != null) {
            setButton(BUTTON_POSITIVE, builder.mPositiveText, (DialogInterface d, int which) -> onPositive());
        }
        if (builder.mNegativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.mNegativeText, (DialogInterface d, int which) -> dismiss());
        }
    }

    /**
     * The list of items, when the dialog has one.
     */
    @Override
    public ListView getListView() {
        return mListView;
    }

    /**
     * Without a positive button a tap on an item closes the dialog and reports it at once; with
     * one, the tap only checks the item and the button reports it.
     */
    private View makeList() {
        mListView = new ListView(getContext());
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice, mBuilder.mItems));
        if (mSelectedIndex >= 0 && mSelectedIndex < mBuilder.mItems.size()) {
            mListView.setItemChecked(mSelectedIndex, true);
        }
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mBuilder.mPositiveText == null) {
                dismiss();
                report(view, position);
            } else {
                mSelectedIndex = position;
            }
        });
        return mListView;
    }

    private View makeProgress() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getContext().getResources().getDisplayMetrics());
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar bar;
        if (mBuilder.mIndeterminate) {
            bar = new ProgressBar(getContext());
            bar.setIndeterminate(true);
        } else {
            bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(mBuilder.mProgressMax);
        }
        layout.addView(bar);
        if (mBuilder.mContent != null) {
            TextView text = new TextView(getContext());
            text.setText(mBuilder.mContent);
            text.setPadding(pad, 0, 0, 0);
            layout.addView(text);
        }
        return layout;
    }

    private void onPositive() {
        if (mListView != null && mSelectedIndex >= 0 && mSelectedIndex < mBuilder.mItems.size()) {
            View itemView = mListView.getChildAt(mSelectedIndex - mListView.getFirstVisiblePosition());
            report(itemView, mSelectedIndex);
        }
        dismiss();
    }

    private void report(View itemView, int which) {
        if (mBuilder.mSingleChoiceCallback != null) {
            mBuilder.mSingleChoiceCallback.onSelection(this, itemView, which, mBuilder.mItems.get(which));
        }
    }

    public static class Builder {
        final Context mContext;
        CharSequence mTitle;
        CharSequence mContent;
        List<CharSequence> mItems;
        int mSelectedIndex = -1;
        ListCallbackSingleChoice mSingleChoiceCallback;
        CharSequence mPositiveText;
        CharSequence mNegativeText;
        boolean mProgress;
        boolean mIndeterminate;
        int mProgressMax;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int titleRes) {
            return title(mContext.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder content(int contentRes) {
            mContent = mContext.getText(contentRes);
            return this;
        }

        public Builder items(Collection<?> items) {
            mItems = new ArrayList<>();
            for (Object item : items) {
                mItems.add(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
            }
            return this;
        }

        public Builder items(CharSequence... items) {
            mItems = new ArrayList<>(Arrays.asList(items));
            return this;
        }

        /**
         * @param selectedIndex the item checked at first, -1 for none
         */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            mSelectedIndex = selectedIndex;
            mSingleChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            mPositiveText = mContext.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            mNegativeText = mContext.getText(textRes);
            return this;
        }

        /**
         * @param indeterminate a spinning bar; else a bar counting up to max
         */
        public Builder progress(boolean indeterminate, int max) {
            mProgress = true;
            mIndeterminate = indeterminate;
            mProgressMax = max;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
