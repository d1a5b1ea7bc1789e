/*
 * Builds the effect chain for one BASS channel from saved preferences. It adds a pre-amp volume, a
 * peak equaliser with one band per FREQUENCIES entry, optional filters and effects, and then the
 * balance, tone and speed attributes. add records each handle in applied, and appliedChan
 * remembers their channel, so the next checkEffects on that channel can undo them.
 */
package com.raldelix.appplayer.service;

import android.content.Context;

import com.raldelix.appplayer.ui.fragments.EqualizerBandsFragment;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the saved equaliser and effects to a channel (BassPlayerKt's channels). Applying again
 * to the same channel first removes what was applied before; with the equaliser off, tone, speed
 * and balance go back to neutral and no effect stays.
 */
public class BassEq {

    private static BassEq sInstance;

    private final Context context;
    /**
     * Holds the handles that add created on appliedChan; it is cleared on every checkEffects call.
     */
    private final List<Integer> applied = new ArrayList<>();
    private int appliedChan;

    private BassEq(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BassEq getInstance(Context context) {
        // A new instance is made when none exists or the application context differs, and the old
        // instance's recorded handles go with it.
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new BassEq(context);
        }
        return sInstance;
    }

    public void checkEffects(int chan) {
        // Handles are removed only when the same channel comes back; for any other channel the old
        // list is just forgotten.
        if (chan == appliedChan) {
            for (int fx : applied)
                BASS.BASS_ChannelRemoveFX(chan, fx);
        }
        applied.clear();
        appliedChan = chan;
        PreferenceHelper prefs = PreferenceHelper.getInstance(context);
        // With the equaliser off, nothing is added and the three attributes get 0, the neutral
        // value of the mappings at the end.
        if (!prefs.getEqualiserEnable()) {
            BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_PAN, 0);
            BASS.BASS_ChannelSetAttribute(chan, 0x10001, 0);
            BASS.BASS_ChannelSetAttribute(chan, 0x10000, 0);
            return;
        }
        BASS_FX.BASS_BFX_VOLUME volume = new BASS_FX.BASS_BFX_VOLUME();
        volume.lChannel = -1;
        volume.fVolume = EqualizerBandsFragment.convertVolume(prefs.getEQPreAmp());
        add(chan, 0x10003, 1, volume);

        // The saved array must hold at least as many levels as FREQUENCIES has entries, because
        // the loop indexes it by band.
        int[] bands = EqualizerBandsFragment.getSavedEQ();
        // Added with no parameters because each band is set separately below, reusing one
        // parameter object whose band, centre and gain change on each pass.
        int eq = add(chan, 0x10004, 0, null);
        BASS_FX.BASS_BFX_PEAKEQ p = new BASS_FX.BASS_BFX_PEAKEQ();
        p.lChannel = -1;
        p.fBandwidth = 0.8333333f;
        for (int band = 0; band < EqualizerBandsFragment.FREQUENCIES.length; band++) {
            p.lBand = band;
            p.fCenter = EqualizerBandsFragment.FREQUENCIES[band];
            p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(context, bands[band]);
            BASS.BASS_FXSetParameters(eq, p);
        }

        // Saved strengths of 0 or 1 leave an effect off; larger ones are scaled by 4 to 0-100.
        if (prefs.getEQBass() > 1)
            add(chan, 0x10013, 1, bqf(BASS_FX.BASS_BFX_BQF_LOWSHELF, 150, prefs.getEQBass() * 4));
        if (prefs.getEQMids() > 1)
            add(chan, 0x10013, 1, bqf(6, 500, prefs.getEQMids() * 4));
        if (prefs.getEQTreble() > 1)
            add(chan, 0x10013, 1, bqf(BASS_FX.BASS_BFX_BQF_HIGHSHELF, 7000, prefs.getEQTreble() * 4));
        if (prefs.getEQCompressor() > 1) {
            BASS_FX.BASS_BFX_COMPRESSOR2 c = new BASS_FX.BASS_BFX_COMPRESSOR2();
            c.fAttack = 5;
            c.fRelease = 300;
            c.fThreshold = -20;
            // Example: strength 25 gives 7 - 100/10 = -3, and strength 2 gives 6.2.
            c.fGain = 7 - prefs.getEQCompressor() * 4 / 10.0f;
            add(chan, 0x10011, 0, c);
        }
        if (prefs.getEQGainControl()) {
            BASS_FX.BASS_BFX_DAMP d = new BASS_FX.BASS_BFX_DAMP();
            d.fTarget = 0.98f;
            d.fQuiet = 0.04f;
            d.fRate = 0.04f;
            d.fDelay = 0.2f;
            d.fGain = 2;
            d.lChannel = -1;
            add(chan, 0x10008, 0, d);
        }
        if (prefs.getEQEho() > 1) {
            BASS.BASS_DX8_ECHO e = new BASS.BASS_DX8_ECHO();
            e.fWetDryMix = prefs.getEQEho() * 4;
            add(chan, BASS.BASS_FX_DX8_ECHO, 1, e);
        }
        if (prefs.getEQAutoWah() > 1) {
            BASS_FX.BASS_BFX_AUTOWAH w = new BASS_FX.BASS_BFX_AUTOWAH();
            // Example: strength 25 gives 100 × 0.0182 - 1 = 0.82 feedback; strength 2 gives about
            // -0.85.
            w.fFeedback = prefs.getEQAutoWah() * 4 * 0.0182f - 1;
            add(chan, 0x10009, 1, w);
        }
        if (prefs.getEQReverb() > 1) {
            BASS.BASS_DX8_REVERB r = new BASS.BASS_DX8_REVERB();
            // The natural log of the 0-1 share, times 20: strength 25 gives 0, and strength 5
            // gives about -32.
            r.fReverbMix = (float) Math.log(prefs.getEQReverb() * 4 / 100f) * 20;
            add(chan, BASS.BASS_FX_DX8_REVERB, 0, r);
        }
        if (prefs.getEQFlahger() > 1) {
            BASS.BASS_DX8_FLANGER f = new BASS.BASS_DX8_FLANGER();
            f.fDepth = prefs.getEQFlahger() * 4;
            add(chan, BASS.BASS_FX_DX8_FLANGER, 0, f);
        }
        // The same mappings as BassPlayer.balans, tone and speed: 50 is neutral.
        BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_PAN, (float) prefs.getEQBalans() / 50 - 1);
        // Example: tone 50 gives 300/25 - 12 = 0, tone 0 gives -12 and tone 100 gives 12; likewise
        // speed 60 gives 10 and balance 100 gives pan 1.
        BASS.BASS_ChannelSetAttribute(chan, 0x10001, ((float) prefs.getEQTone() * 2 * 3) / 25 - 12);
        BASS.BASS_ChannelSetAttribute(chan, 0x10000, (float) prefs.getEQSpeed() - 50);
    }

    private int add(int chan, int type, int priority, Object params) {
        // A 0 handle means the effect was not added, so it is neither recorded nor configured, and
        // the 0 goes back to the caller.
        int fx = BASS.BASS_ChannelSetFX(chan, type, priority);
        if (fx != 0) {
            applied.add(fx);
            if (params != null)
                BASS.BASS_FXSetParameters(fx, params);
        }
        return fx;
    }

    private static BASS_FX.BASS_BFX_BQF bqf(int filter, float center, int progress) {
        BASS_FX.BASS_BFX_BQF p = new BASS_FX.BASS_BFX_BQF();
        p.lFilter = filter;
        p.fCenter = center;
        p.fGain = EqualizerBandsFragment.convertProgressBassToGain(progress);
        // The filter type passed for mids takes a bandwidth; the two shelf filters take a slope
        // instead.
        if (filter == 6)
            p.fBandwidth = 0.8333333f;
        else
            p.fS = 0.5f;
        p.lChannel = -1;
        return p;
    }
}
