/*
 * Puts VKSettingsFragment in as the whole content of an activity whose action bar shows Up. Up
 * finishes the activity and does not navigate to a parent screen.
 */
package com.raldelix.appplayer.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.ui.fragments.settings.VKSettingsFragment;

/**
 * The settings screen: the VK account, sync and cache settings under an action bar with Up.
 */
public class SettingsActivityNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_settings);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs only on a fresh start. After a configuration change the fragment manager
        // restores the fragment itself, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new VKSettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
