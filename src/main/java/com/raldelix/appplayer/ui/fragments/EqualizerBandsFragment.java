package com.raldelix.appplayer.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.raldelix.appplayer.App;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.CreatePresetDialog;
import com.raldelix.appplayer.dialogs.DeletePresetDialog;
import com.raldelix.appplayer.providers.PresetsEqualiser;
import com.raldelix.appplayer.service.BassPlayer;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.backend.RelaxConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The equaliser's band screen: an on/off switch, the saved presets with save and delete, and one
 * bar per band. Changes are saved and sent to the player's effects at once. Its static helpers
 * turn the bars' progress values into the gains and volumes that the player's effects take.
 */
public class EqualizerBandsFragment extends Fragment {

    /** The highest band level; half of it is a flat band. */
    public static final int MAX_BAND_LEVEL = 30;
    /** The bands' centre frequencies in Hz, as BassPlayer sets them. */
    public static final int[] FREQUENCIES = {29, 52, 92, 164, 292, 520, 928, 1653, 2946, 5250, 9353, 16000};

    private final SeekBar[] bars = new SeekBar[PreferenceHelper.EQ_BAND_COUNT];
    private Spinner presets;
    private PreferenceHelper preferences;
    private final BroadcastReceiver presetsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPresets();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer_bands, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Context context = requireContext();
        preferences = PreferenceHelper.getInstance(context);

        SwitchCompat enable = view.findViewById(R.id.eq_switch);
        enable.setChecked(preferences.getEqualiserEnable());
        enable.setOnCheckedChangeListener((button, checked) -> {
            preferences.setEqualiserEnable(checked);
            BassPlayer.checkEffects(checked);
        });

        LinearLayout bandsView = view.findViewById(R.id.bands);
        int[] levels = getSavedEQ();
        for (int i = 0; i < bars.length; i++) {
            TextView label = new TextView(context);
            label.setText(FREQUENCIES[i] < 1000 ? FREQUENCIES[i] + " Hz" : FREQUENCIES[i] / 1000f + " kHz");
            bars[i] = new SeekBar(context);
            bars[i].setMax(MAX_BAND_LEVEL);
            bars[i].setProgress(levels[i]);
            final int band = i;
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onBandChanged(band, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bandsView.addView(label);
            bandsView.addView(bars[i]);
        }

        presets = view.findViewById(R.id.presets);
        presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                applyPreset(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.save_preset).setOnClickListener(v ->
                CreatePresetDialog.create(PresetsEqualiser.getInstance(context).getPresetNames().size(), getSavedEQ())
                        .show(getParentFragmentManager(), "create_preset"));
        view.findViewById(R.id.delete_preset).setOnClickListener(v -> {
            int preset = preferences.getEQPreset();
            if (preset > 0)
                DeletePresetDialog.create(PresetsEqualiser.getInstance(context).getPresetNames().get(preset - 1))
                        .show(getParentFragmentManager(), "delete_preset");
        });
        loadPresets();
        context.registerReceiver(presetsChanged, new IntentFilter(RelaxConstants.EQUALIZER_FINISH));
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(presetsChanged);
        super.onDestroyView();
    }

    /** Saves the band and, with the equaliser on, sets its gain on the playing channel. */
    private void onBandChanged(int band, int level, boolean fromUser) {
        int[] levels = getSavedEQ();
        levels[band] = level;
        preferences.setEQBands(levels);
        if (preferences.getEqualiserEnable())
            BassPlayer.updateFX(level, band);
        // A bar moved by hand makes the bands the user's own again.
        if (fromUser && preferences.getEQPreset() != 0) {
            preferences.setEQPreset(0);
            presets.setSelection(0);
        }
    }

    /** Position 0 keeps the bands as they are; position n sets the bars to the n-th preset. */
    private void applyPreset(int position) {
        preferences.setEQPreset(position);
        if (position == 0)
            return;
        int[] levels = PresetsEqualiser.getInstance(requireContext()).getBands(position - 1);
        for (int i = 0; i < bars.length && i < levels.length; i++) bars[i].setProgress(levels[i]);
    }

    private void loadPresets() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.preset_custom));
        names.addAll(PresetsEqualiser.getInstance(requireContext()).getPresetNames());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presets.setAdapter(adapter);
        int preset = preferences.getEQPreset();
        presets.setSelection(preset < names.size() ? preset : 0);
    }

    /**
     * A band level (0-30) as a peaking-equaliser gain in dB: 0 gives -15, 15 gives 0, 30 gives 15.
     */
    public static float convertProgressToGainInEq(Context context, int progress) {
        return progress - MAX_BAND_LEVEL / 2f;
    }

    /**
     * A 0-100 progress as a gain of 0-60 (tenths of the compressor's gain range).
     */
    public static float convertProgressToGain(int progress) {
        return progress * 60 / 100f;
    }

    /**
     * A 0-100 progress as a shelf or band filter gain of 0-15 dB.
     */
    public static float convertProgressBassToGain(int progress) {
        return progress * 15 / 100f;
    }

    /**
     * The pre-amplifier level (0-100) as a volume factor: 0 gives silence, 50 leaves the volume
     * as it is, 100 doubles it.
     */
    public static float convertVolume(float progress) {
        return progress / 50f;
    }

    /**
     * The 12 saved band levels (0-30).
     */
    public static int[] getSavedEQ() {
        return PreferenceHelper.getInstance(App.Companion.getContext()).getEQBands();
    }
}
