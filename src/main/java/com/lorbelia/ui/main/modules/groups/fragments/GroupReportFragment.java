/*
 * Lets the user write a report for one alert and send it. newInstance stores the alert's id and
 * unit id as arguments, which onCreate reads back; without an alert id the screen leaves at once.
 * The send button is enabled only while the text is non-empty. A tap only shows a hint, and a long
 * press builds the report from the form and sends it. The server's reply decides whether the
 * screen closes.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.groups.model.AlarmReport;
import com.lorbelia.api.groups.model.UnitAlarm;
import com.lorbelia.core.controllers.groups.GroupsController;
import com.lorbelia.ui.main.fragments.MainFragmentBase;

public class GroupReportFragment extends MainFragmentBase
{
    private static final String ARG_ALERT_ID = "alertId";
    private static final String ARG_UNIT_ID = "unitId";

    private String mAlertId;
    private String mUnitId;

    @BindView(R.id.btn_report)
    public View mFAB;

    @BindView(R.id.cb_complete)
    public CheckBox mCbComplete;

    @BindView(R.id.ed_report)
    public EditText mReport;


    public static GroupReportFragment newInstance(UnitAlarm item)
    {
        GroupReportFragment fragment = new GroupReportFragment();
        Bundle args = new Bundle();
        // Only the two ids are kept, so the fragment can be recreated from its arguments without
        // the whole UnitAlarm.
        args.putString(ARG_ALERT_ID, item.alarm.id);
        args.putString(ARG_UNIT_ID, item.unitId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mAlertId = args.getString(ARG_ALERT_ID);
            mUnitId = args.getString(ARG_UNIT_ID);
        }

        // A null alert id, whether the arguments or only the key are absent, sends the user back,
        // since the report's alarmId would otherwise be null.
        if (mAlertId == null) {
            tryGoBack();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_report, container, false);
        ButterKnife.bind(this, view);
        return view;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        setTitle(R.string.btn_alert_report);
    }


    @OnTextChanged(R.id.ed_report)
    void onTextChanged(CharSequence s)
    {
        // Sending is enabled only with at least one character; for example, deleting the last
        // character disables the button.
        mFAB.setEnabled(s.length() != 0);
    }


    @OnClick(R.id.btn_report)
    public void sendClicked(View v)
    {
        // A single tap never sends; it only tells the user to press and hold.
        Toast.makeText(getContext(), R.string.msg_press_and_hold, Toast.LENGTH_LONG).show();
    }


    @OnLongClick(R.id.btn_report)
    public void sendLongClick(View v)
    {
        AlarmReport rep = new AlarmReport();
        rep.alarmId = mAlertId;
        rep.unitId = mUnitId;

        // The description and the completion flag are read from the form at the moment of the long
        // press.
        rep.description = mReport.getText().toString();
        rep.complete = mCbComplete.isChecked();

        App app = App.get();
        GroupsController c = app.getGroupsController();
        callAsync(c.report(rep), (call, response) -> {
            // On success, the screen closes first and then the status is refreshed,
            // so the page underneath shows the result. Otherwise the form stays open with the
            // error shown.
            if (response.isSuccessful()) {
                tryGoBack();
                c.updateStatus();
            } else
                showRequestError(response);
        }, (call, t) -> showRequestException(t));
    }
}
