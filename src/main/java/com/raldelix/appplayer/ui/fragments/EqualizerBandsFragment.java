package com.raldelix.appplayer.ui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.raldelix.appplayer.App;
import com.raldelix.appplayer.util.PreferenceHelper;

/**
 * The equaliser's band screen. Its static helpers turn the bars' progress values into the gains
 * and volumes that the player's effects take.
 */
public class EqualizerBandsFragment extends Fragment {

    /** The highest band level; half of it is a flat band. */
    public static final int MAX_BAND_LEVEL = 30;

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
