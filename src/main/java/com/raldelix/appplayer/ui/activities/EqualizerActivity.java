/*
 * Shows the equaliser screen: it sets the layout and title and places an EqualizerBandsFragment in
 * the container.
 */
package com.raldelix.appplayer.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.ui.fragments.EqualizerBandsFragment;

/**
 * The equaliser screen: holds the band fragment.
 */
public class EqualizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setTitle(R.string.equalizer);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.equalizer_container, new EqualizerBandsFragment())
                    .commit();
        }
    }
}
