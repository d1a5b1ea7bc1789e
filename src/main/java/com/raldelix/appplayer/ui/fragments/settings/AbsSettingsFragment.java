package com.raldelix.appplayer.ui.fragments.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A settings screen: once its preferences are shown, invalidateSettings wires them up.
 */
public abstract class AbsSettingsFragment extends PreferenceFragmentCompat {

    public abstract void invalidateSettings();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        invalidateSettings();
    }
}
