/*
 * Screen for sending an alert. If AlertService is running, it shows AlertTriggerFragment directly.
 * Otherwise it shows a hint label, and tapping it opens LauncherActivity with routing data that
 * names AlertEnablerFragment. It hosts main fragments as their listener but keeps only one at a
 * time: openFragment and pushFragment both replace the container and ignore the back-stack flag
 * and the title, while navigateBack and showUp do nothing.
 */
package com.lorbelia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorbelia.R;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.utility.OS;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.alert.fragments.AlertEnablerFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertTriggerFragment;

import androidx.appcompat.app.AppCompatActivity;

public class AlertSendActivity extends AppCompatActivity implements MainFragmentBase.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_send);

        // Checked only in onCreate, so if the service starts while this activity stays alive, the
        // hint remains until the activity is recreated.
        if(OS.isRunning(this, AlertService.class))
            openFragment(AlertTriggerFragment.newInstance(), false);
        else {
            final View tv = findViewById(R.id.lbl_not_enabled_hint);
            tv.setVisibility(View.VISIBLE);

            tv.setOnClickListener(v -> {
                // The fragment class name goes in as a string under MainActivity's extra key, and
                // this bundle is then nested under the launcher's routing key.
                Bundle args = new Bundle();
                args.putString(MainActivity.sFragmentClassExtra, AlertEnablerFragment.class.getName());

                Intent intent = new Intent(AlertSendActivity.this, LauncherActivity.class);
                intent.putExtra(LauncherActivity.sRoutingData, args);
                startActivity(intent);
            });
        }
    }


    @Override
    public void navigateBack() {

    }

    @Override
    public void openFragment(MainFragmentBase fragment, boolean saveInBackStack) {
        // Nothing is added to the back stack, so pressing back leaves the activity instead of
        // returning to an earlier fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public void pushFragment(MainFragmentBase fragment, String title) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showUp(boolean show) {

    }
}
