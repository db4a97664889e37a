/*
 * Routes each launch to the main screen when the API factory reports a logged-in user, and to the
 * login screen otherwise. It copies the launching intent's extras onto the forwarding intent, then
 * finishes so this screen does not stay in the task.
 */
package com.lorbelia.ui.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.MainActivity;

public class LauncherActivity extends AppCompatActivity {
    public static final String sRoutingData = "RoutingData";

    /**
     * Copies every extra of src onto dst so launch data reaches the next screen; a null src leaves
     * dst unchanged.
     */
    public static void forwardLaunchInfo(Intent src, Intent dst) {
        if (null != src) {
            dst.putExtras(src);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        Logger.d("LauncherActivity", "onCreate");
        final Class<?> next = App.get().getAPIFactory().isLoggedIn() ? MainActivity.class : LoginActivity.class;
        final Intent intent = new Intent(this, next);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        forwardLaunchInfo(getIntent(), intent);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
