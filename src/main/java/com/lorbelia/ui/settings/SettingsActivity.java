package com.lorbelia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.ui.settings.fragments.DevicesManagementFragment;
import com.lorbelia.ui.settings.fragments.GeoPreferenceFragment;
import com.lorbelia.utility.PreferencesPermissions;

import java.util.List;

/**
 * A {@link PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public class SettingsActivity
        extends AppCompatPreferenceActivity
{
    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // Screen size buckets are ordered values, so >= also accepts any size above extra-large.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Set up the action bar, if one is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these fragments may be opened from a header or intent. Any other name is rejected,
        // so a new settings fragment must be added here.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || AlertPreferenceFragment.class.getName().equals(fragmentName)
                || GeoPreferenceFragment.class.getName().equals(fragmentName)
                || DevicesManagementFragment.class.getName().equals(fragmentName);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
        for (Header header : target) {
            // Drops the messaging header from the loaded list. The loop must stop right after
            // remove, because the for-each iterator would throw on its next step. Only the first
            // match is removed.
            if (R.id.pref_header_messaging == header.id) {
                target.remove(header);
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Headers and settings appear side by side only on extra-large screens.
        return isXLargeTablet(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int id = item.getItemId();

        // Up closes this activity instead of starting a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * GeoPreferenceFragment asks for permissions through this activity. A refused permission turns
     * off the preferences that need it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PreferencesPermissions.handleResult(this, permissions, grantResults);
    }

    public static class AlertPreferenceFragment
            extends PreferenceFragment
    {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Set before addPreferencesFromResource so these preferences read and write the
            // "global" file instead of the default one.
            getPreferenceManager().setSharedPreferencesName(Defines.PREF_NAME);
            addPreferencesFromResource(R.xml.pref_alerts);
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int id = item.getItemId();

            if (id == android.R.id.home) {
                // Up starts SettingsActivity as a new activity.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }
}
