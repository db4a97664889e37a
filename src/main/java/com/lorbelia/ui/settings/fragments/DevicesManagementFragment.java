/*
 * Lists the devices registered with the notification API and lets the user register this install,
 * rename or delete a device, and add or remove delivery channels. The constructor creates the API
 * service, and mOnline records whether that worked. Every remote action goes through callAsync
 * and, when it succeeds, calls refreshDeviceList. That method reloads the list, and its result
 * flows through onUpdated into fillGrid, which rebuilds the rows. In setup mode, set by an intent
 * extra, each fillGrid can open one prompt at a time. The prompt asks the user to register this
 * device, or to add a Firebase push channel, until the current device has a GCM channel or the
 * user cancels.
 */
package com.lorbelia.ui.settings.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.notifications.Constants;
import com.lorbelia.api.notifications.NotificationAPI;
import com.lorbelia.api.notifications.model.Channel;
import com.lorbelia.api.notifications.model.ChannelType;
import com.lorbelia.api.notifications.model.Device;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.utility.DeviceUuidFactory;
import com.lorbelia.core.utility.OS;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.core.AsyncShieldFragment;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.ui.settings.views.DeviceEntry;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.common.base.Strings;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class DevicesManagementFragment
        extends AsyncShieldFragment

{
    //region fields
    public static final String sSETUP_MODE = "SETUP_MODE";

    /**
     * Log tag used by every callback in this fragment.
     */
    public static final String sTAG = "DevicesManagementFragment";

    /**
     * Created on first call of getDeviceUuidFactory, using the host activity.
     */
    private DeviceUuidFactory mDeviceUuidFactory;
    private LinearLayout mDevicesList;
    private View mBtnAddCurrent;
    /**
     * Non-null while a setup-mode prompt is open; fillGrid returns early then so repeated
     * refreshes never stack a second prompt, and each prompt button clears it.
     */
    private AlertDialog mDialog;
    /**
     * Replaced wholesale by onUpdated with each successful list response.
     */
    private List<Device> mDevices = new ArrayList<>();
    /**
     * Read from the host intent in onCreate; cleared when a prompt is cancelled or the current
     * device already has a GCM channel.
     */
    private boolean mSetupMode = false;
    private NotificationAPI mNotificationAPIService;
    /**
     * False when the API factory returned no service; addDevice and refreshDeviceList then do
     * nothing remote.
     */
    private boolean mOnline;
    //endregion

    private void addDevice() {

        if (!mOnline)
            return;

        // With no known devices there is nothing to claim, so this install is registered directly.
        if (mDevices.isEmpty()) {
            performAddDevice();
        } else {
            // A snapshot keeps the dialog indices tied to the list shown, even if a refresh
            // replaces mDevices while the dialog is open. With two devices A and B the choices are
            // A, B and the add-new label, and the preselected index 2 equals devices.size(), which
            // is the add-new entry.
            final List<Device> devices = new ArrayList<>(mDevices);
            ArrayList<String> names = new ArrayList<>(devices.size() + 1);
            for (Device d : devices)
                names.add(d.name);
            names.add(getString(R.string.lbl_add_new));

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.btn_pick_this_device)
                    .items(names)
                    .itemsCallbackSingleChoice(devices.size(), (MaterialDialog dialog, View itemView, int which, CharSequence text) -> {
                        // Choosing an existing device claims it: this install's UUID is written
                        // into its deviceId and sent as an update through rename.
                        if (devices.size() > which) {
                            Device device = devices.get(which);
                            device.deviceId = CoreApp.getCore().getDeviceUUID();
                            rename(device);
                        } else
                            performAddDevice();
                        return true;
                    })
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .show();
        }
    }

    private void complain(int msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds one DeviceEntry row per device, then shows the add button and the setup-mode prompt
     * as needed.
     */
    private void fillGrid() {

        // Async callbacks can arrive after the fragment is detached, when there is no activity to
        // inflate or show dialogs with.
        if (!isAttached())
            return;

        mDevicesList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        Device cDevice = getCurrentDevice();

        boolean cDeviceIncluded = false;
        for (Device d : mDevices) {
            // Compares against the object returned by getCurrentDevice, so only the first matching
            // device is flagged current.
            boolean isCurrent = d == cDevice;
            cDeviceIncluded |= isCurrent;
            DeviceEntry view = (DeviceEntry) inflater.inflate(R.layout.view_devices_entry, null);
            view.init();
            view.set(this, d, isCurrent);
            mDevicesList.addView(view);
        }
        // The add-current button appears only when no listed device matches this install.
        showAddDevice(!cDeviceIncluded);

        if (mSetupMode) {
            if (mDialog != null)
                return;
            // Setup runs in steps: with no current device, offer registration. With a current
            // device that lacks a GCM channel, offer push. Otherwise setup is finished.
            if (null == cDevice) {
                offerRegister();
            } else if (!cDevice.hasChannel(ChannelType.GCM)) {
                offerAddPush(cDevice);
            } else {
                mSetupMode = false;
            }
        }
    }

    /**
     * Returns the first device that isCurrentDevice accepts, or null, including for an empty list.
     */
    private Device getCurrentDevice() {
        for (Device d : mDevices)
            if (isCurrentDevice(d))
                return d;
        return null;
    }

    private DeviceUuidFactory getDeviceUuidFactory() {
        if (mDeviceUuidFactory == null)
            mDeviceUuidFactory = new DeviceUuidFactory(getActivity());
        return mDeviceUuidFactory;
    }

    /**
     * getActivity is null once the fragment is detached.
     */
    private boolean isAttached() {
        return getActivity() != null;
    }

    private boolean isCurrentDevice(Device device) {
        // A device with a null or empty deviceId counts as this install; otherwise its id must
        // equal the core's device UUID.
        if (Strings.isNullOrEmpty(device.deviceId))
            return true;
        String gid = CoreApp.getCore().getDeviceUUID();
        return device.deviceId.equals(gid);
    }

    /**
     * Non-cancelable prompt, so only its two buttons close it. OK fetches the Firebase token
     * asynchronously and attaches it as a GCM channel; a failed fetch is only logged.
     */
    private void offerAddPush(final Device d) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setMessage(R.string.msg_add_current_device_push);
        ab.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            // Cleared before the token request, so the fillGrid that follows the channel refresh
            // can decide whether setup is done.
            mDialog = null;
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener((String token) -> {
                    Logger.d("Firebase push token", token);
                    connectChannel(d, ChannelType.GCM, token);
            }).addOnFailureListener((Exception e) -> {
                Logger.e("Failed to get Firebase push token", e);
            });
        });
        ab.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
            mSetupMode = false;
            mDialog = null;
        });
        ab.setCancelable(false);
        mDialog = ab.show();
    }

    /**
     * OK goes through addDevice, so when other devices exist the user may claim one instead of
     * creating a new one.
     */
    private void offerRegister() {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setMessage(R.string.msg_add_current_device);
        ab.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            mDialog = null;
            addDevice();
        });
        ab.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
            mSetupMode = false;
            mDialog = null;
        });
        ab.setCancelable(false);
        mDialog = ab.show();
    }

    private void onUpdated(List<Device> devices) {
        mDevices = devices;
        fillGrid();
    }

    /**
     * Registers this install under its core UUID and the OS device name; success reloads the list,
     * and any failure shows a toast.
     */
    private void performAddDevice() {
        String id = CoreApp.getCore().getDeviceUUID();
        String name = OS.getDeviceName();
        Device d = new Device(0L, name, 0, id);
        callAsync(mNotificationAPIService.addDevice(d),
                (call, response) -> {
                    if (response.isSuccessful()) {
                        refreshDeviceList();
                    } else {
                        complain(R.string.msg_registration_failed);
                    }
                },
                (call, t) -> {
                    Logger.e(DevicesManagementFragment.sTAG, t);
                    complain(R.string.msg_registration_failed);
                }
        );
    }

    private void refreshDeviceList() {
        // Offline: hide the add button and show the state label instead of calling the API.
        if (!mOnline)
        {
            showAddDevice(false);
            // getView is null before onCreateView and after the view is destroyed.
            if (getView() != null)
                getView().findViewById(R.id.lbl_state).setVisibility(View.VISIBLE);
            return;
        }
        callAsync(
                mNotificationAPIService.listDevices(),
                (call, response) -> {
                    if (response.isSuccessful()) {
                        onUpdated(response.body());
                    } else {
                        // Non-2xx responses are turned into readable text by RetrofitErrorHandler,
                        // then logged and shown as a toast.
                        String error = RetrofitErrorHandler.getErrorString(response);
                        Logger.e("refreshDeviceList", error);
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    }
                },
                (call, t) -> Logger.e(DevicesManagementFragment.sTAG, t));
    }

    /**
     * Sends the whole device as an update; this is used both for renames and for claiming a device
     * in addDevice.
     */
    private void rename(Device update) {
        callAsync(
                mNotificationAPIService.updateDevice(update),
                (call, response) -> {
                    Logger.d(DevicesManagementFragment.sTAG, response.toString());
                    if (response.isSuccessful()) {
                        refreshDeviceList();
                    } else {
                        complain(R.string.msg_rename_failed);
                    }
                },
                (call, t) -> {
                    Logger.e(DevicesManagementFragment.sTAG, t);
                    complain(R.string.msg_rename_failed);
                }
        );
    }

    private void showAddDevice(boolean state) {
        mBtnAddCurrent.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    //region api
    public void askRename(final Device device) {
        // The prompt starts with the current name; the device object is changed locally before the
        // server answers.
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle(R.string.dlg_title_rename);
        EditText et = new EditText(getActivity());
        et.setText(device.name);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        dlg.setView(et);

        dlg.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String s = et.getText().toString();
            // An unchanged name sends no request.
            if (s.equals(device.name))
                return;
            device.name = s;
            rename(device);
        });

        dlg.setNegativeButton(android.R.string.cancel, null);
        dlg.show();

    }

    public void connectChannel(Device device, ChannelType type, String id) {

        // The list is refreshed after any HTTP response, error codes included; a network failure
        // is only logged.
        Channel push = new Channel(type, id);
        callAsync(mNotificationAPIService.addChannel(device.id, push),
                (call, response) -> {
                    Logger.d(DevicesManagementFragment.sTAG, "Add channel response: " + response.code());
                    refreshDeviceList();
                },
                (call, t) -> Logger.e(DevicesManagementFragment.sTAG, t.getMessage()));
    }

    public void deleteDevice(final Device device) {
        // Like connectChannel, any response refreshes the list and a transport failure is only
        // logged.
        callAsync(mNotificationAPIService.deleteDevice(device.id),
                (call, response) -> {
                    Logger.d(DevicesManagementFragment.sTAG, "Add channel response: " + response.code());
                    refreshDeviceList();
                },
                (call, t) -> Logger.e(DevicesManagementFragment.sTAG, t));
    }

    public void disconnectChannel(Device device, Channel channel) {
        // The request is made by channel id alone.
        callAsync(mNotificationAPIService.deleteChannel(channel.id),
                (call, response) -> {
                    Logger.d(DevicesManagementFragment.sTAG, "Remove channel response: " + response.code());
                    refreshDeviceList();
                },
                (call, t) -> Logger.e(DevicesManagementFragment.sTAG, t.getMessage()));
    }

    public static DevicesManagementFragment newInstance()
    {
        return new DevicesManagementFragment();
    }

    public DevicesManagementFragment()
    {
        // Creates the service when the fragment is built; a null result marks the fragment offline
        // for its lifetime.
        mNotificationAPIService = App.get().getAPIFactory().create(NotificationAPI.class, Constants.getNotificationsApi());
        mOnline = (null != mNotificationAPIService);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final Activity activity = this.getActivity();
        if (null != activity)
            mSetupMode = activity.getIntent().getBooleanExtra(sSETUP_MODE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_devices_management, container, false);

        mDevicesList = rootView.findViewById(R.id.grid_devices);

        mBtnAddCurrent = rootView.findViewById(R.id.btn_add_current);
        // The button opens the register-or-claim flow in addDevice.
        mBtnAddCurrent.setOnClickListener(v -> DevicesManagementFragment.this.addDevice());
        // Gives the base class the progress view that it shows while callAsync requests are
        // pending.
        setProgressView(rootView, R.id.view_progress);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation opens the settings screen as a new activity.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume reloads the list, so the rows and the setup-mode flow reflect the server's
        // current state.
        refreshDeviceList();
    }
    //endregion
}
