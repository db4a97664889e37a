/*
 * Drives the alert screen, where a large alert button, four smaller buttons, a cancel button, a
 * countdown label and a location label all show the state of the AlertSender held by a bound
 * AlertService. The service arrives through onBound, and every EventBus event, click and handle
 * update leads into updateUI, which picks one of three layouts from the sender. Events are
 * registered in onResume and unregistered in onPause, where the countdown is also stopped.
 * onResume also takes the user through foreground and then background location permission, by
 * prompting, by opening GPSAccessFragment, or by showing an in-page panel with a request button.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.core.controllers.alert.AlertSender;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.controllers.alert.events.AlertLocationUpdated;
import com.lorbelia.core.controllers.alert.events.AlertSendingCancelled;
import com.lorbelia.core.controllers.alert.events.AlertSent;
import com.lorbelia.core.controllers.alert.events.AlertTriggered;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.utility.OS;
import com.lorbelia.core.utility.Permissions;
import com.lorbelia.ui.main.modules.alert.AlertReceiverFriendsActivity;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.utility.UI;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

public class AlertTriggerFragment
    extends AlertFragmentBase
{
    private static final int sAnimDuration = 200;
    /**
     * Static, so it lasts across instances of this fragment for the life of the process; once set,
     * later resumes show the permission panel instead of opening GPSAccessFragment again.
     */
    private static boolean sAskedForGPSBackground;

    // 1st for X; 2nd for Y
    private final static float[][] sMiniButtonsOffsets = { { 1,  0 },
                                                           { 0, -1 },
                                                           {-1,  0 },
                                                           { 0,  1 } };
    /**
     * Request code for the foreground location prompt, sent from onGPSRequestClick and onResume.
     */
    private static final int REQ_GPS = 1;
    /**
     * Scale applied to the main button while the mini buttons are shown; 1 is the normal size.
     */
    private static final float sTriggeredScale = 0.65f;

    @BindView(R.id.btn_alert)
    public Button mMainBtn;

    @BindView(R.id.btn_cancel)
    public Button mBtnCancel;

    @BindView(R.id.lbl_hint)
    public TextView mHint;

    @BindView(R.id.chronometer)
    public TextView mLblTimer;

    @BindView(R.id.lbl_location)
    public TextView mLocation;

    @BindView(R.id.lbl_alert_receivers)
    public TextView mReceivers;

    @BindView(R.id.cnt_geo_perm)
    public View mMissingPermissions;

    @BindViews({R.id.btn_alert_car,
                R.id.btn_alert_medical,
                R.id.btn_alert_fire,
                R.id.btn_alert_guard })
    public List<View> mMiniButtons;

    /**
     * Countdown shown in mLblTimer while an alert is pending; updateUI starts one only while this
     * is null, so it does not restart a running countdown.
     */
    private CountDownTimer mTimer;
    /**
     * Set in onBound; every listener and updateUI returns early while it is still null.
     */
    private AlertService mService;

    private String sTAG = "AlertTriggerFragment";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlertLocationUpdated event) {
        // getView() is null before onCreateView returns and after the view is destroyed, so the
        // label is only written while a view exists.
        View vw;
        if (null == (vw = getView())) {
            return;
        }

        UI.setText(vw, R.id.lbl_location, event.toString());
    }

    /**
     * Cancellation, sending and triggering all redraw with animation; updateUI reads the new state
     * from the sender itself, so the event contents are not used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlertSendingCancelled event) {
        updateUI(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlertSent event) {
        updateUI(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlertTriggered event) {
        updateUI(true);
    }

    public AlertTriggerFragment() {}

    public static AlertTriggerFragment newInstance() {
        return new AlertTriggerFragment();
    }

    /**
     * Background access is requested from a separate page pushed on top, not by prompting from
     * this fragment.
     */
    private void requestBackgroundPermissions() {
        pushFragment(GPSAccessFragment.newInstance(), "GSP");
    }

    /**
     * Show/hide all minor buttons
     */
    private void showMiniButtons(boolean show, boolean animate) {
        // Each button moves distance pixels along its row in sMiniButtonsOffsets; with a distance
        // of 100 the car, medical, fire and guard buttons move to (100, 0), (0, -100), (-100, 0)
        // and (0, 100), that is right, up, left and down, since screen Y grows downward.
        int distance = getResources().getDimensionPixelSize(R.dimen.alert_buttons_distance);
        int i = 0;

        for (View vwMinor : mMiniButtons) {
            // Without animation the translation is set at once, as in the first draw from onBound
            // and onResume; hiding returns each button to offset 0.
            if (!animate) {
                vwMinor.setTranslationX(show ? distance * sMiniButtonsOffsets[i][0] : 0);
                vwMinor.setTranslationY(show ? distance * sMiniButtonsOffsets[i][1] : 0);
            } else {
                vwMinor
                    .animate()
                    .translationX(show ? distance * sMiniButtonsOffsets[i][0] : 0)
                    .translationY(show ? distance * sMiniButtonsOffsets[i][1] : 0)
                    .setDuration(sAnimDuration)
                    .start()
                ;
            }

            // Disabled while hidden, so the mini button listener can only fire in the pending
            // layout.
            vwMinor.setEnabled(show);

            ++i;

            // i indexes sMiniButtonsOffsets, whose four rows match the four bound buttons; the
            // loop stops once every button has been placed.
            if (mMiniButtons.size() == i) {
                break;
            }
        }

        // The main button shrinks to 0.65 of its size while the mini buttons are out and returns
        // to full size when they are hidden.
        if (!animate) {
            mMainBtn.setScaleX(show ? sTriggeredScale : 1);
            mMainBtn.setScaleY(show ? sTriggeredScale : 1);
        } else {
            mMainBtn.animate()
                    .scaleX(show ? sTriggeredScale : 1)
                    .scaleY(show ? sTriggeredScale : 1)
                    .setDuration(sAnimDuration)
                    .start()
            ;
        }
    }

    /**
     * Cancel button: cancels the alert through the service, then redraws with animation.
     */
    private final View.OnClickListener mCancelListener = v -> {
        AlertService service;

        if (null == (service = mService)) {
            return ;
        }

        service.cancelAlert();
        updateUI(true);
    };

    /**
     * Each mini button sends at once, passing its view tag, cast to String, to sendNow the same
     * way the main button passes "generic"; nothing happens without a bound service or an existing
     * sender.
     */
    private final View.OnClickListener mMinorBtnListener = v -> {
        AlertService service;
        AlertSender sender;

        if (null == (service = mService)) {
            return ;
        }
        if (null == (sender = service.getAlertSender())) {
            return ;
        }

        sender.sendNow((String)v.getTag());
    };

    /**
     * Main button in the idle and pending layouts: starts a new alert when there is no sender or
     * the last one finished, otherwise sends the pending one right away.
     */
    private final View.OnClickListener mMainAlertListener = v -> {
        AlertService service;

        if (null == (service = mService)) {
            return ;
        }

        AlertSender sender = service.getAlertSender();

        // if alert was not triggered yet
        // or it is already complete
        if ((null == sender) || (sender.isComplete())) {
            service.triggerAlert(false, "button");
            return ;
        }

        // SOS button (confirm the alert)
        sender.sendNow("generic");
    };

    /**
     * Installed on the main button only in the sent layout, where the button reads as OK; it
     * clears the alert and redraws.
     */
    private final View.OnClickListener mMainAlertClearListener = v -> {
        AlertService service;

        if (null == (service = mService)) {
            return ;
        }

        service.cancelAlert();
        updateUI(true);
    };

    private void startTimer(AlertSender sender) {

        // Ticks every 500 ms over the sender's delay in milliseconds; each tick shows whole
        // seconds left, truncated, so 4500 ms left reads as 4.
        mTimer = new CountDownTimer(sender.getDelay(), 500) {

            @Override
            public void onFinish() {
                // Clears the label when the countdown ends; mTimer stays set, so updateUI does not
                // start another countdown for the same sender.
                mLblTimer.setText("");
            }

            @Override
            public void onTick(long msLeft) {
                mLblTimer.setText(getString(R.string.lbl_alert_call_in_s,
                                            msLeft / 1000));
            }
        };
        mTimer.start();
    }

    private void stopTimer() {

        // The label is cleared even when no timer exists, so this may be called whether or not a
        // countdown is running.
        mLblTimer.setText("");

        if (null == mTimer) {
            return ;
        }

        mTimer.cancel();
        // Nulling lets the next pending state start a fresh countdown, for example after onResume.
        mTimer = null;
    }

    /**
     * Maps the sender state to one of three layouts: no alert (none, or its send failed), alert
     * sent, or alert pending.
     */
    private void updateUI(boolean animate) {
        AlertService service;

        if (null == (service = mService)) {
            return ;
        }

        AlertSender sender = service.getAlertSender();
        AlertLocationUpdated loc;

        //
        // Alert was not triggered, or its send failed
        //
        if (null == sender || (sender.isComplete() && !sender.isSent())) {
            showMiniButtons(false, animate);
            mMainBtn.setText(R.string.alert_sos);
            mMainBtn.setBackgroundResource(R.drawable.btn_alert);
            mMainBtn.setOnClickListener(mMainAlertListener);
            mBtnCancel.setVisibility(View.INVISIBLE);
            mHint.setText(R.string.lbl_alert_hint_touch_to_send_alert);

        //
        // Alert was triggered and sent
        //
        } else if (sender.isComplete()) {
            showMiniButtons(false, animate);
            mMainBtn.setText(R.string.alert_ok);
            mMainBtn.setBackgroundResource(R.drawable.btn_alert_clear);
            mMainBtn.setOnClickListener(mMainAlertClearListener);
            mBtnCancel.setText(R.string.lbl_alert_btn_reset_alert);
            mBtnCancel.setVisibility(View.VISIBLE);
            mHint.setText(R.string.lbl_alert_hint_touch_to_cancel_alert);

        //
        // Alert was triggered and is about to get sent
        //
        } else {
            // Only the pending layout returns early, keeping the location text and the running
            // countdown; the other two layouts fall through to clear both.
            showMiniButtons(true, animate);
            mMainBtn.setText(R.string.alert_sos);
            mMainBtn.setBackgroundResource(R.drawable.btn_alert);
            mMainBtn.setOnClickListener(mMainAlertListener);
            mBtnCancel.setText(R.string.lbl_alert_btn_cancel_alert_sending);
            mBtnCancel.setVisibility(View.VISIBLE);
            mHint.setText(R.string.lbl_alert_hint_touch_to_send_alert_now);
            // The location comes from the sender here, and AlertLocationUpdated events also write
            // the same label.
            loc = sender.getExtendedLocation();
            if (null != loc) {
                mLocation.setText(loc.toString());
            } else {
                mLocation.setText("");
            }

            // updateUI runs on every event, and a new timer would restart the countdown from the
            // full delay.
            if (null == mTimer) {
                startTimer(sender);
            }

            return ;
        }

        mLocation.setText("");
        stopTimer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Short-circuit: tryStart runs only when OS.isRunning reports the service absent, and gets
        // no token here; onTokenReceived tries again with one.
        if ((!OS.isRunning(App.get(), AlertService.class)) && (!AlertService.tryStart(null))) {
            // the service is not running and could not be started,
            // so leave this fragment
            pushFragment(AlertCheckFragment.newInstance(), null);
        }
    }

    @Override
    void onBound(AlertService service) {
        // The bound service becomes the source for every later updateUI; the interceptor is
        // cleared before the first draw, which has no animation.
        mService = service;
        service.setInterceptor(null);
        updateUI(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_alert, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vw = inflater.inflate(R.layout.fragment_alert_trigger_button, container, false);

        // Fills the @BindView fields through AlertTriggerFragment_ViewBinding; this must happen
        // before the loop below reads mMiniButtons.
        ButterKnife.bind(this, vw);

        for (View btnMini : mMiniButtons) {
            // Mini buttons start disabled; showMiniButtons enables them only in the pending
            // layout.
            btnMini.setEnabled(false);
            btnMini.setOnClickListener(mMinorBtnListener);
        }

        mMainBtn.setOnClickListener(mMainAlertListener);
        mBtnCancel.setOnClickListener(mCancelListener);

        mBindHelper.bind();

        return vw;
    }

    @OnClick(R.id.btn_request_geo)
    public void onGPSRequestClick(View vw) {
        // The result comes back to onRequestPermissionsResult, which checks both foreground and
        // background access again.
        requestPermissions(Permissions.sGeoPermissions, REQ_GPS);
    }

    @Override
    protected void onHandleReceived(AlertHandle handle) {
        // A missing or inactive handle disables the service and sends the user to the enabler
        // page; nothing below runs.
        if ((null == handle) || (!handle.isActive())) {
            AlertService.disable();
            pushFragment(AlertEnablerFragment.newInstance(), null);
            return ;
        }


        // Without a bound service the handle's alarm is not seeded, but the receivers label is
        // still updated below.
        if ((null != handle.getAlarm()) && (handle.getAlarm().isActiveNow()) && (null != mService)) {

            // An existing sender is kept, so a handle that arrives during a pending or sent alert
            // does not replace it.
            if (null == mService.getAlertSender()) {
                mService.set(handle.getAlarm());
            }

            updateUI(false);
        }

        // A count of 0 asks the user to pick receivers, otherwise the count is formatted into the
        // label, for example 3; tapping the label opens AlertReceiverFriendsActivity through
        // onPickReceivers.
        int cnt = handle.getReceivers().size();

        if (0 == cnt) {
            mReceivers.setText(R.string.lbl_pick_alert_receivers);
        } else {
            mReceivers.setText(getString(R.string.lbl_alert_receivers_cnt_d, cnt));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (R.id.menu_settings == item.getItemId()) {
            Intent i = new Intent(getActivity(), SettingsActivity.class);
            // Opens settings directly on the alert preference page with the header list hidden.
            i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.AlertPreferenceFragment.class.getName());
            i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping nulls mTimer, so the updateUI in onResume restarts the countdown from the
        // sender's full delay if the alert is still pending.
        stopTimer();
        // Paired with the EventBus.getDefault().register(this) call in onResume.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.lbl_alert_receivers)
    public void onPickReceivers(View vw) {
        startActivity(new Intent(getActivity(), AlertReceiverFriendsActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each permission result, whatever its request code, is checked against the current
        // grants: no foreground access shows the panel, full access hides it, and foreground
        // without background opens GPSAccessFragment.
        if (!Permissions.canGPS(getActivity())) {
            mMissingPermissions.setVisibility(View.VISIBLE);
            return ;
        }

        if (Permissions.canGPSBackground(getActivity())) {
            mMissingPermissions.setVisibility(View.GONE);
            return ;
        }

        requestBackgroundPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.page_alert);
        // Events only redraw the screen between this call and onPause.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);

        updateUI(false);


        FragmentActivity ctx = getActivity();

        // Foreground access is checked first; background access is only pursued once foreground is
        // granted.
        if (!Permissions.canGPS(ctx) || !Permissions.canGPSBackground(ctx)) {

            if (!Permissions.canGPS(ctx)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // prompt again when a rationale should be shown
                    requestPermissions(Permissions.sGeoPermissions, REQ_GPS);
                } else {
                    // show layout with a button to request permissions otherwise
                    mMissingPermissions.setVisibility(View.VISIBLE);
                }
            } else if (!Permissions.canGPSBackground(ctx)) {
                if (!sAskedForGPSBackground) {
                    // Set before pushing, so a later resume without a grant shows the panel
                    // instead of opening the page again.
                    sAskedForGPSBackground = true;
                    requestBackgroundPermissions();
                } else {
                    // show layout with a button to request permissions otherwise
                    mMissingPermissions.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mMissingPermissions.setVisibility(View.GONE);
        }

        checkAlertHandle(true);
    }

    @Override
    protected void onTokenReceived(MasterTokenEx token) {

        // Tries again to start the service now that a token is available, unlike the attempt
        // without a token in onAttach.
        AlertService.tryStart(token);
    }
}
