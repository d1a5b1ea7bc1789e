/*
 * Robolectric tests of EqualizerActivity against a bound MusicService that is playing a two-song
 * queue. The tests drive the on/off switch, the band SeekBars and the preset dialogs. They then
 * check the equaliser effect that BassPlayer keeps in its static bfxEQ handle, the saved
 * preferences and the preset spinner. bar() finds a band's SeekBar, gain() reads a band's live
 * gain, and open()/click() show a dialog fragment and press its buttons.
 */
package com.raldelix.appplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.providers.PresetsEqualiser;
import com.raldelix.appplayer.service.BassPlayer;
import com.raldelix.appplayer.service.PlayingService;
import com.raldelix.appplayer.ui.activities.EqualizerActivity;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    private EqualizerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the service bound and a queue of two 10-second songs opened at
        // index 0.
        PlayingService.bind();
        MusicPlayerRemote.openQueue(PlayingService.songs(2, 10), 0, true);
        activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // Runs the work the activity posted during setup before the test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar bar(int band) {
        // Each band takes two children of the bands layout, and the SeekBar is the second one.
        // Band 3's bar is therefore child 3 * 2 + 1 = 7.
        return (SeekBar) ((LinearLayout) activity.findViewById(R.id.bands)).getChildAt(band * 2 + 1);
    }

    /** The gain of the band on the playing channel's equaliser, or NaN without one. */
    private static float gain(int band) {
        BASS_FX.BASS_BFX_PEAKEQ p = new BASS_FX.BASS_BFX_PEAKEQ();
        p.lBand = band;
        // The equaliser handle is a private static field of BassPlayer, read by reflection. When
        // the handle is not a live effect, BASS_FXGetParameters returns false, and gain() gives
        // NaN.
        int eq = ReflectionHelpers.getStaticField(BassPlayer.class, "bfxEQ");
        return BASS.BASS_FXGetParameters(eq, p) ? p.fGain : Float.NaN;
    }

    @Test
    public void onOffAndBandsReachThePlayingChannel() {
        // Before the switch is turned on, the playing channel has no equaliser effect.
        assertTrue(Float.isNaN(gain(3)));
        ((SwitchCompat) activity.findViewById(R.id.eq_switch)).setChecked(true);
        assertEquals(0f, gain(3), 0f);
        // Progress 25 must give a gain of 10 on the channel. The raw progress 25 is what gets
        // saved in the preferences.
        bar(3).setProgress(25);
        assertEquals(10f, gain(3), 0f);
        assertEquals(25, PreferenceHelper.getInstance(activity).getEQBands()[3]);

        // The next song's channel gets the saved bands too.
        MusicPlayerRemote.playNextSong();
        // playNextSong starts a new channel, which must receive the saved band gains.
        assertEquals(10f, gain(3), 0f);

        ((SwitchCompat) activity.findViewById(R.id.eq_switch)).setChecked(false);
        assertFalse(PreferenceHelper.getInstance(activity).getEqualiserEnable());
        assertTrue(Float.isNaN(gain(3)));
        BASS.FloatValue tone = new BASS.FloatValue();
        // Reads attribute 65537 of the channel in BassPlayer's private static chan field. Once the
        // switch is off, it must be 0.
        BASS.BASS_ChannelGetAttribute(ReflectionHelpers.getStaticField(BassPlayer.class, "chan"), 65537, tone);
        assertEquals(0f, tone.value, 0f);
    }

    /**
     * Clicks the button and idles so the dialog fragment gets shown. It then returns the
     * MaterialDialog of the fragment with that tag; the cast fails with an exception if no such
     * fragment was added.
     */
    private MaterialDialog open(int button, String tag) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Idles after the click so that work posted by the button's listener has run before the test
     * checks anything.
     */
    private static void click(MaterialDialog dialog, WhichButton which) {
        DialogActionExtKt.getActionButton(dialog, which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetsAreSavedAppliedAndDeletedThroughTheDialogs() {
        // Band 0 is set to 30 before saving, so the preset captures 30 for that band.
        bar(0).setProgress(30);
        MaterialDialog create = open(R.id.save_preset, "create_preset");
        for (WhichButton which : new WhichButton[]{WhichButton.NEGATIVE, WhichButton.POSITIVE}) {  // readable on the white dialog
            // Both action buttons need a contrast ratio above 3 against white.
            assertTrue(ColorUtils.calculateContrast(DialogActionExtKt.getActionButton(create, which).getCurrentTextColor(), Color.WHITE) > 3);
        }
        click(create, WhichButton.POSITIVE);
        assertTrue(create.isShowing());  // a blank name is refused
        ((android.widget.EditText) create.findViewById(R.id.actionNewPreset)).setText("Loud");
        click(create, WhichButton.POSITIVE);
        assertFalse(create.isShowing());
        assertEquals(Arrays.asList("Loud"), PresetsEqualiser.getInstance(activity).getPresetNames());
        Spinner presets = activity.findViewById(R.id.presets);
        // The spinner holds the custom entry plus the new preset "Loud", and the new preset is
        // selected at position 1.
        assertEquals(2, presets.getCount());
        assertEquals(1, presets.getSelectedItemPosition());

        // A bar moved by hand goes back to the custom bands; choosing the preset sets its bands again.
        bar(0).setProgress(5);
        // setProgress on its own reports fromUser as false, so the listener is called directly
        // with true to act as a hand-made change. That change must switch the saved preset back to
        // 0.
        shadowOf(bar(0)).getOnSeekBarChangeListener().onProgressChanged(bar(0), 5, true);
        assertEquals(0, PreferenceHelper.getInstance(activity).getEQPreset());
        presets.setSelection(1);
        // The spinner reports a selection through a posted callback, which only runs once the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, bar(0).getProgress());
        assertEquals(30, PreferenceHelper.getInstance(activity).getEQBands()[0]);

        // Deleting the selected preset leaves only the custom entry and saves preset 0.
        click(open(R.id.delete_preset, "delete_preset"), WhichButton.POSITIVE);
        assertTrue(PresetsEqualiser.getInstance(activity).getPresetNames().isEmpty());
        assertEquals(1, presets.getCount());
        assertEquals(0, PreferenceHelper.getInstance(activity).getEQPreset());
    }
}
