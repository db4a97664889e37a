package com.lorbelia.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.ui.login.LauncherActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen alert that can appear over the lock screen. show() puts the title and details into
 * the caller's intent and starts it with NEW_TASK, which lets callers without an activity launch
 * it, and with CLEAR_TOP, which removes activities above an existing instance. onCreate sets
 * window flags that show it when locked and wake the screen, then fills the labels; onNewIntent
 * refreshes them. Tapping the background starts LauncherActivity with the launch info forwarded
 * and finishes this screen.
 */
public class FullscreenAlertActivity extends AppCompatActivity {
    public static final String sTITLE = "TITLE";
    public static final String sDETAILS = "sDETAILS";
    private TextView mTitle;
    private TextView mDetails;

    /**
     * The caller builds the intent and so chooses the target component; show() only adds extras
     * and flags.
     */
    public static void show(Context context, Intent intent, String title, String message) {
        intent.putExtra(sTITLE, title);
        intent.putExtra(sDETAILS, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void updateInfo(Intent intent) {
        final Bundle intentExtras = intent.getExtras();
        // Missing extras leave the labels as they are, and each missing key is skipped on its own;
        // an intent carrying only a title keeps the previous details.
        if (intentExtras == null) return;

        final String title = intentExtras.getString(sTITLE, null);
        if (title != null) mTitle.setText(title);

        final String message = intentExtras.getString(sDETAILS, null);
        if (message != null) mDetails.setText(message);
    }

    protected void dismiss() {
        final Intent launchIntent = new Intent(this, LauncherActivity.class);
        // getIntent() still returns the intent this activity was created with, because onNewIntent
        // never calls setIntent.
        LauncherActivity.forwardLaunchInfo(getIntent(), launchIntent);

        startActivity(launchIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_alert);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        findViewById(R.id.background).setOnClickListener(v -> dismiss());

        // Must be assigned before updateInfo, which writes to both labels.
        mTitle = findViewById(R.id.lbl_title);
        mDetails = findViewById(R.id.lbl_details);

        updateInfo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateInfo(intent);
    }
}
