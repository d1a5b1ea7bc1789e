/*
 * Stand-in for the un4seen BASS_FX add-on of the BASS native audio engine. The native library
 * can't run here (no device, Robolectric on a plain JVM); it plays no sound. It has only the
 * members that the app's players call. Tempo streams and effect state live in BASS.java: a tempo
 * stream has its source's length and follows its own play clock, sped up or slowed down by its
 * BASS_ATTRIB_TEMPO attribute; the parameter classes below are what BASS_FXSetParameters stores
 * and BASS_FXGetParameters reads back.
 */
package com.un4seen.bass;

public class BASS_FX {

    /** TempoCreate flag: freeing the tempo stream also frees its source. */
    public static final int BASS_FX_FREESOURCE = 0x10000;

    public static final int BASS_BFX_BQF_LOWSHELF = 7;
    public static final int BASS_BFX_BQF_HIGHSHELF = 8;

    /**
     * Wraps a decoding channel (made with BASS_STREAM_DECODE) in a new playable tempo stream.
     * Returns 0 with BASS_ERROR_HANDLE or BASS_ERROR_DECODE when chan is unknown or not decoding.
     */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        return BASS.tempoCreate(chan, flags);
    }

    public static class BASS_BFX_VOLUME {
        public int lChannel;
        public float fVolume;
    }

    public static class BASS_BFX_PEAKEQ {
        public int lBand;
        public float fBandwidth;
        public float fQ;
        public float fCenter;
        public float fGain;
        public int lChannel;
    }

    public static class BASS_BFX_BQF {
        public int lFilter;
        public float fCenter;
        public float fGain;
        public float fBandwidth;
        public float fS;
        public int lChannel;
    }

    public static class BASS_BFX_DAMP {
        public float fTarget;
        public float fQuiet;
        public float fRate;
        public float fGain;
        public float fDelay;
        public int lChannel;
    }

    public static class BASS_BFX_AUTOWAH {
        public float fFeedback;
    }

    public static class BASS_BFX_COMPRESSOR2 {
        public float fGain;
        public float fThreshold;
        public float fAttack;
        public float fRelease;
    }

    /** Older compressor parameters; no effect type here takes them. */
    public static class BASS_BFX_COMPRESSOR {
        public float fThreshold;
        public float fAttacktime;
        public float fReleasetime;
        public int lChannel;
    }
}
