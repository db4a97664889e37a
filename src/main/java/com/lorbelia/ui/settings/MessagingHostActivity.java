/*
 * Hosts the device management screen: it inflates a fragment container layout and puts a new
 * DevicesManagementFragment into it.
 */
package com.lorbelia.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelia.R;
import com.lorbelia.ui.settings.fragments.DevicesManagementFragment;

public class MessagingHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_host);

        // A new fragment replaces the container's content on every onCreate.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, DevicesManagementFragment.newInstance())
                .commit();
    }
}
