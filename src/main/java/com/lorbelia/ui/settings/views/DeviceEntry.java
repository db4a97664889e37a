/*
 * Row view for one notification device in the device-management list. It shows the device name and
 * whether push and SMS channels are connected, with buttons to connect, disconnect, rename or
 * delete. init must run first to bind the views and click handlers. Then set supplies the owning
 * fragment, the device and whether it is the current device, and update fills the row. Every
 * action is delegated to the owning DevicesManagementFragment; the row itself only gathers input,
 * such as the Firebase push token or a phone number entered in a dialog.
 */
package com.lorbelia.ui.settings.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorbelia.R;
import com.lorbelia.api.notifications.model.Channel;
import com.lorbelia.api.notifications.model.ChannelType;
import com.lorbelia.api.notifications.model.Device;
import com.lorbelia.core.utility.Permissions;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.settings.fragments.DevicesManagementFragment;
import com.lorbelia.utility.UI;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.common.base.Strings;

public class DeviceEntry extends LinearLayout {
    @BindView(R.id.btn_push)
    public Button btnPush;
    @BindView(R.id.btn_sms)
    public Button btnSMS;
    @BindView(R.id.lbl_device_name)
    public TextView lblDeviceName;
    @BindView(R.id.lbl_push)
    public TextView lblPush;
    @BindView(R.id.lbl_sms)
    public TextView lblSMS;

    /**
     * The owner performs every device and channel operation; it is assigned in set.
     */
    private DevicesManagementFragment mOwner;
    private Device mDevice;
    /**
     * True when this row is the device the app runs on; only then are the controls for unconnected
     * push and SMS channels shown.
     */
    private boolean mIsCurrent;

    public DeviceEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the phone number from the user's own profile contact, with primary entries sorted
     * first, and returns the first row's DATA1 value (index 4 in the projection), which holds the
     * number for phone rows. Returns null without READ_CONTACTS permission, when the query yields
     * no cursor, or when there are no phone rows.
     */
    private String getPhoneNumberFromContacts() {
        if (!Permissions.checkPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.IS_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.MIMETYPE
        };

        //Query profile
        Cursor cursor = getContext().getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                projection,
                ContactsContract.Contacts.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                ContactsContract.Data.IS_PRIMARY + " DESC");

        if (cursor == null)
            return null;

        try {
            // The loop returns on its first row, so it acts as an if; the finally block still
            // closes the cursor.
            while (cursor.moveToNext()) {
                return cursor.getString(4);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    private void registerPhone() {
        final Activity activity = mOwner.getActivity();
        // Lookup order is the SIM line number when READ_PHONE_STATE is granted, then the profile
        // contact, then an empty field for the user to type into.
        String phone = "";
        if (Permissions.checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            phone = telephony != null ? telephony.getLine1Number() : null;
        }
        if (Strings.isNullOrEmpty(phone)) {
            phone = getPhoneNumberFromContacts();
        }
        if (Strings.isNullOrEmpty(phone)) {
            phone = "";
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dlg_title_enter_number);
        final EditText input = new EditText(activity);
        input.setText(phone);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String s = input.getText().toString();
            // An empty entry connects nothing; any non-empty text is passed as typed as the SMS
            // recipient.
            if (!Strings.isNullOrEmpty(s)) {
                mOwner.connectChannel(mDevice, ChannelType.SMS, s);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * For each channel, the row shows a disconnect button when the channel exists, a connect
     * button on the current device, or nothing for other devices without that channel. Each button
     * is tagged with its channel type.
     */
    private void update() {
        lblDeviceName.setText(mDevice.name);
        Channel channel = mDevice.getChannel(ChannelType.GCM);
        btnPush.setTag(ChannelType.GCM);
        if (channel != null) {
            btnPush.setText(R.string.lbl_msg_channel_disconnect);
            // The SMS label below shows the recipient, for example SMS:+15550100, while the push
            // label only states that it is connected.
            lblPush.setText("Push: " + getResources().getString(R.string.lbl_msg_channel_connected));
        } else if (!mIsCurrent) {
            btnPush.setVisibility(GONE);
            lblPush.setVisibility(GONE);
        } else {
            btnPush.setText(R.string.lbl_msg_channel_connect);
            lblPush.setText("Push");
        }
        channel = mDevice.getChannel(ChannelType.SMS);
        btnSMS.setTag(ChannelType.SMS);
        if (channel != null) {
            btnSMS.setText(R.string.lbl_msg_channel_disconnect);
            lblSMS.setText("SMS:" + channel.recipient);
        } else if (mIsCurrent) {
            btnSMS.setText(R.string.lbl_msg_channel_connect);
            lblSMS.setText("SMS");
        } else {
            btnSMS.setVisibility(GONE);
            lblSMS.setVisibility(GONE);
        }
    }

    public void init() {
        // Binds this view to itself; it must be called before set, because update writes to the
        // bound fields.
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.btn_delete)
    public void onDelete() {
        // Deletion runs only after the user confirms in the dialog.
        UI.askUser(getContext(), (dialog, which) -> mOwner.deleteDevice(mDevice),
                R.string.ask_delete_device, android.R.drawable.ic_dialog_alert);
    }

    @OnClick(R.id.btn_push)
    public void onPushClicked() {
        final Channel channel = mDevice.getChannel(ChannelType.GCM);
        if (channel != null) {
            mOwner.disconnectChannel(mDevice, channel);
        } else {
            // With no push channel, the Firebase token is fetched asynchronously and the channel
            // is connected when the token arrives; a failure is only logged.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> mOwner.connectChannel(mDevice, ChannelType.GCM, token))
                    .addOnFailureListener(e -> Logger.e("Push", e));
        }
    }

    @OnClick(R.id.btn_rename)
    public void onRename() {
        mOwner.askRename(mDevice);
    }

    @OnClick(R.id.btn_sms)
    public void onSMSClicked() {
        final Channel channel = mDevice.getChannel(ChannelType.SMS);
        if (channel != null) {
            mOwner.disconnectChannel(mDevice, channel);
        } else {
            registerPhone();
        }
    }

    /**
     * Fields are stored before update runs, because update reads mDevice and mIsCurrent.
     */
    public void set(DevicesManagementFragment owner, Device device, boolean current) {
        mDevice = device;
        mOwner = owner;
        mIsCurrent = current;
        findViewById(R.id.lbl_current_device).setVisibility(current ? VISIBLE : GONE);
        update();
    }
}
