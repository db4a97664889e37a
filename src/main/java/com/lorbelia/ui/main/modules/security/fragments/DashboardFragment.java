/*
 * Shows and adjusts the target temperature of a chosen security object. onResume loads the object
 * list into the spinner and reselects the object saved in SecurityPreferences. Selecting an object
 * runs reloadData, which fetches its temperature, updates the rotary control and the sensor
 * labels, and reschedules itself every 10 seconds while the fragment is visible. Rotary changes
 * set mNewTarget, and each onValueChanged restarts a one-second timer that sends the rounded
 * target. When no data or no objects are available, the controls are hidden and a promo page loads
 * in the WebView.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.api.security.model.SecObject;
import com.lorbelia.api.security.model.Temperature;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.modules.security.model.SecurityPreferences;
import com.lorbelia.ui.main.views.RotaryThumb;
import com.lorbelia.utility.WebViewHelper;

import com.google.common.collect.Iterables;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

/**
 * View with temperatures dashboard.
 */
public class DashboardFragment extends SecurityFragmentBase implements RotaryThumb.OnSeekChangeListener {
    /**
     * The rotary control's range runs from 5 to 85 degrees.
     */
    private static final float sTEMP_MIN = 5;
    private static final float sTEMP_MAX = 85;
    /**
     * Debounce delay before sending a new target, and also the timer's tick interval.
     */
    private static final long sSEND_DELAY = 1000;

    private String sTAG = DashboardFragment.class.getSimpleName();
    /**
     * For 40,000 ms after a send, the displayed set point may keep the user's target instead of
     * the server's.
     */
    private final long sHACK_UPDATE_DELAY = 40 /*sec*/ * 1000 /*msec*/;
    /**
     * Poll interval of 10,000 ms between temperature reads.
     */
    private final long sUPDATE_DELAY = (10) /*sec*/ * 1000 /*msec*/;

    @BindView(R.id.cnt_controls)
    public View mControls;

    @BindView(R.id.cb_objects)
    public Spinner mcbObjects;

    @BindView(R.id.webView)
    public WebView mWebView;

    @BindView(R.id.rotary_thumb)
    public RotaryThumb mRotary;

    @BindView(R.id.lbl_updating)
    public View mLblUpdating;

    @BindView(R.id.lbl_second_temp_sensor)
    public TextView mSecondTemp;

    private List<SecObject> mObjects = new ArrayList<>();
    private SecObject mCurrentObject;

    private AdapterView.OnItemSelectedListener mObjectsListListener
            = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Saves the chosen id so that updateList can reselect it later.
            mCurrentObject = mObjects.get(position);

            mPrefs.setCurrentControlObject(mCurrentObject.Id);

            // A timestamp of 0 ends any delay window, so a pending target from the previous object
            // cannot mask the new object's set point.
            mUpdateHackTimestamp = 0;
            reloadData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private Temperature mCurrentTemp;

    /**
     * Time of the last send, or 0 when no delay window is active.
     */
    private long mUpdateHackTimestamp;
    /**
     * The target chosen on the rotary. It is synced from the server only outside the delay window.
     */
    private float mNewTarget;

    /**
     * The poll reschedules itself from reloadData's success path and after a failed read, so once
     * the fragment is hidden the chain stops.
     */
    private Runnable mUpdateFN = () -> {
        if (isVisible()) {
            reloadData();
        }
    };

    /**
     * Because the duration equals the interval, only onFinish matters. Restarting the timer on
     * each change means only the last value within one second is sent.
     */
    private final CountDownTimer mSetCommandTimer = new CountDownTimer(sSEND_DELAY, sSEND_DELAY) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            submitTemperature();
        }
    };

    private SecurityPreferences mPrefs;

    //region Private Methods

    private void displayTemperatures() {
        if (!isVisible()) {
            return;
        }

        if (null == mCurrentTemp) {
            return;
        }

        float setTemp = mCurrentTemp.SetTemperature;
        // Example: the user sends 23 while the server still reports 21. The delta of 2 exceeds
        // 0.5, so 23 stays shown. Once the server reports 23, the delta is 0 and the window ends
        // early.
        if (isUpdateDelayed()) {
            final float delta = (float) Math.abs(setTemp - mNewTarget);
            if (delta > 0.5) {
                setTemp = mNewTarget;
            }
            else {
                mUpdateHackTimestamp = 0;
            }
        }

        // The rotary is not moved while the user is holding it.
        if (!mRotary.isPressed()) {
            mRotary.setValue(setTemp);
        }

        final float sensorTemp = mCurrentTemp.OutSensor;
        // Readings outside the range -100 to 200 are shown as no data.
        if (sensorTemp > -100 && sensorTemp < 200) {
            mRotary.setReadings(getString(R.string.lbl_temperature_c, sensorTemp));
        } else {
            mRotary.setReadings(getString(R.string.lbl_temperature_no_data));
        }

        final float auxTemp = mCurrentTemp.InSensor;
        if (auxTemp > -100 && auxTemp < 200) {
            mSecondTemp.setText(getString(R.string.lbl_temperature_aux_c, auxTemp));
            mSecondTemp.setVisibility(View.VISIBLE);
        } else {
            mSecondTemp.setVisibility(View.GONE);
        }
    }

    private boolean isUpdateDelayed() {
        // Example: after a send at time T, this returns true until T + 40,000 ms.
        return mUpdateHackTimestamp + sHACK_UPDATE_DELAY > System.currentTimeMillis();
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    private void reloadData() {
        // Nothing is selected yet. The spinner's selection callback will call this method again.
        if (null == mCurrentObject) {
            return;
        }

        final SecurityAPI api = getSecurityService();
        if (null == api) {
            return;
        }

        callAsync(api.getTemperature(mCurrentObject.Id), (call, response) -> {
            // A null body hides the controls and shows the promo page. No poll is scheduled, so
            // polling stops here.
            mCurrentTemp = response.body();
            if (null == mCurrentTemp) {
                showControls(false);
                return;
            }

            showControls(true);

            // Outside the delay window, the server's set point becomes the target. Inside it, the
            // pending target is kept.
            if (!isUpdateDelayed()) {
                mNewTarget = mCurrentTemp.SetTemperature;
            }

            displayTemperatures();

            // Schedules the next read. mUpdateFN checks visibility, so the chain ends once the
            // fragment is hidden.
            callDelayed(mUpdateFN, sUPDATE_DELAY);
        }, (call, t) -> {
            // An EOFException is handled like a missing body: the controls are hidden and no retry
            // is scheduled.
            if (t instanceof EOFException) {
                showControls(false);
                return;
            }

            Logger.e("getTemperature", t);
            showError(R.string.msg_connection_error);
            // A failed read is tried again at the next poll.
            callDelayed(mUpdateFN, sUPDATE_DELAY);
        });
    }

    private void reloadList() {
        try {
            final APIFactory factory = App.get().getAPIFactory();
            final SecurityAPI api = getSecurityService();
            if (null == api) {
                return;
            }
            // The updating label stays visible until one of the two callbacks hides it.
            mLblUpdating.setVisibility(View.VISIBLE);

            callAsync(api.getFullObjects(factory.getLogin()), (c, r) -> {
                mLblUpdating.setVisibility(View.GONE);
                if (!r.isSuccessful()) {
                    showError(R.string.msg_connection_error);
                }
                else {
                    // A null body becomes an empty list, which hides the controls in updateList.
                    if (r.body() == null) {
                        mObjects = new ArrayList<>();
                        updateList();
                    } else {
                        mObjects = r.body();
                        updateList();
                    }
                }
            }, (c, t) -> {
                mLblUpdating.setVisibility(View.GONE);
                showError(t.getMessage());
            });
        }
        catch (Exception e) {
            // Exceptions thrown while starting the request are only printed.
            e.printStackTrace();
        }
    }

    private void showControls(final boolean show) {
        // INVISIBLE keeps the controls' layout space while the WebView is shown in their place.
        mControls.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
        mWebView.setVisibility((show) ? View.INVISIBLE : View.VISIBLE);

        if (!show) {
            // Loads the promo page each time the controls are hidden.
            mWebView.loadUrl(Defines.PROMO_CONTROL_URL);
        }
    }

    private void submitTemperature() {
        final SecurityAPI api = getSecurityService();
        if (null == api || null == mCurrentObject) {
            return;
        }

        // The target is rounded to the nearest whole degree, e.g. 22.7 is sent as 23.
        callAsync(api.setTemperature(
                mCurrentObject.Id,
                Math.round(mNewTarget)), (c, r) -> {
            // Starts the delay window. The pending poll is then replaced by one 40 seconds later,
            // which lands as the window expires.
            mUpdateHackTimestamp = System.currentTimeMillis();

            // Cancelling first keeps a single poll chain running instead of two.
            cancelDelayed(mUpdateFN);
            callDelayed(mUpdateFN, sHACK_UPDATE_DELAY);
        }, (c, t) -> {
            Logger.e("setTemperature", t);
            showError(getString(R.string.msg_set_temperature_failed));
        });
    }

    private void updateList() {
        // The context is null when the fragment is detached, so there is nothing to build the
        // adapter with.
        final Context context = getContext();
        if (null == context) {
            return;
        }
        // ArrayAdapter labels each SecObject in text1 using its toString.
        final ArrayAdapter<SecObject> adapter = new ArrayAdapter<SecObject>(
                context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                mObjects);
        mcbObjects.setAdapter(adapter);

        // An empty list hides the controls and shows the promo page.
        showControls(!mObjects.isEmpty());

        if (mObjects.isEmpty()) {
            return;
        }

        // -1 means no object has been saved.
        final int currentObject = mPrefs.getCurrentControlObject();
        if (-1 != currentObject) {
            // Matches the saved id and skips null entries.
            final int objIdx = Iterables.indexOf(mObjects, (o) -> {
                return null != o && o.Id == currentObject;
            });

            if (-1 != objIdx) {
                // The spinner's selection callback, not this method, sets mCurrentObject and
                // starts reloadData.
                mcbObjects.setSelection(objIdx);
            }
        }
    }

    //endregion

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are created once and later read and written by the list and selection code.
        mPrefs = new SecurityPreferences(App.get());
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Fills the @BindView fields. This must come before the lines below, which use those
        // views.
        ButterKnife.bind(this, view);

        mcbObjects.setOnItemSelectedListener(mObjectsListListener);

        // Limits the rotary to 5 to 85 and routes its value callbacks to onValueChange and
        // onValueChanged.
        mRotary.setMin(sTEMP_MIN);
        mRotary.setMax(sTEMP_MAX);
        mRotary.setSeekBarChangeListener(this);

        setProgressView(view, R.id.scan_bar);

        WebViewHelper.attach(mWebView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.page_dashboard);

        // The list is reloaded on each resume. Temperature reads then follow from the spinner
        // selection.
        reloadList();
    }

    @Override
    public void onValueChange(RotaryThumb rotaryThumb, float value) {
        // Only tracks the value. Nothing is sent from here.
        mNewTarget = value;
    }

    @Override
    public void onValueChanged(RotaryThumb rotaryThumb, float value) {
        mNewTarget = value;

        // Cancelling and restarting resets the one-second countdown, so a burst of changes sends
        // one command.
        mSetCommandTimer.cancel();
        mSetCommandTimer.start();
    }
}
