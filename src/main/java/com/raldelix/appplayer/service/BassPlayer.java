/*
 * Plays audio through the BASS library for a music service and applies a chain of sound effects to
 * the current channel. The constructor configures and starts BASS. prepareSong then opens a
 * decoding stream from a cached file, a remote URL or a local path, wraps it in a BASS_FX tempo
 * stream and installs it in the static chan, and start, pause, seekTo and the position getters act
 * on that handle. While a URL stream downloads, StatusProc writes the bytes to a temporary plain
 * File or DocumentFile, and downloadFinished renames it into the cache, records it and broadcasts
 * the result. The static effect methods add, update or remove FX on chan through FX handles and,
 * for most effects, ON flags kept in static fields, and prepareSong rebuilds or strips that chain
 * through checkEffects.
 */
package com.raldelix.appplayer.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import com.raldelix.appplayer.App;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.fragments.EqualizerBandsFragment;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.appplayer.util.Util;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.vk.sdk.Constants;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Per-song and download state lives in instance fields. The channel handle, the service reference
 * and every effect handle except bfxCompressor3 are static, so the static effect methods always
 * act on whichever channel was prepared last.
 */
public class BassPlayer {


    private static final boolean DEBUG = false;


    /**
     * Called from EndSync once the playing channel reaches its end, after isPlaying and isPrepare
     * have been cleared.
     */
    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * Action of the broadcast that downloadFinished sends after a downloaded copy has been renamed
     * into the cache; the "audio_id" extra carries the Song.
     */
    public static final String DOWNLOAD_FINISHED = "download_service.download_finished";

    /**
     * Read from BASS config in the constructor; a value of 0 means no session broadcast is sent,
     * and createEffectsIntent passes whatever value is stored.
     */
    static int audioSessionId;
    private static int bfxAutoWah;
    private static boolean bfxAutoWahON = false;
    private static int bfxBqf;
    private static int bfxBqf2;
    private static boolean bfxBqf2ON = false;
    private static int bfxBqf3;
    private static boolean bfxBqf3ON = false;
    private static boolean bfxBqfON = false;
    private static int bfxCompressor;
    private static int bfxCompressor2;
    private int bfxCompressor3;
    private static boolean bfxCompressor2ON = false;
    private static int bfxDamp;
    private static boolean bfxDampON = false;
    private static int bfxEQ;
    /**
     * Twelve band gains as saved progress values, reloaded from EqualizerBandsFragment.getSavedEQ
     * by BFXPeakeq; index i feeds band i.
     */
    static int[] fxBands = new int[12];
    private static int bfxVolume;
    /**
     * Handle of the current tempo stream, 0 until a prepareSong succeeds; the constructor resets
     * it to 0 and every playback and effect call passes it to BASS.
     */
    static int chan = 0;
    private static int dx8Echo;
    private static boolean dx8EchoON = false;
    private static int dx8Flanger;
    private static boolean dx8FlangerON = false;
    private static int dx8Reverb;
    private static boolean dx8ReverbON;
    private static MusicService musicService;
    /**
     * Guards req and the final swap of chan, so overlapping prepareSong calls cannot interleave
     * their ticket check and assignment.
     */
    private final Object lock = new Object();
    public boolean isPlaying = false;
    public boolean isPrepare = false;
    /**
     * Which writer StatusProc and downloadFinished use for the cache copy, INTERNAL or SAF; set
     * only by checkPath.
     */
    int type;
    private OnCompletionListener completionListener;
    private FileChannel fc;
    private OutputStream outputStream;
    private String path;
    private Song song;
    private int totalTime;
    private WritableByteChannel wc;
    /**
     * Count of prepareSong calls; each call keeps the incremented value as its ticket, and a call
     * whose ticket no longer equals req at the end discards its stream.
     */
    int req;

    private boolean mIsInitialized = false;

    private File copyFile = null;
    DocumentFile copySAFFile = null;
    /**
     * Byte length of the prepared channel; resetCache sets it to 0 and downloadFinished accepts a
     * copy only when it is above 0.
     */
    long songLength = 0;
    String songName;
    /**
     * Appended by checkPath to the preferred cache path when that path does not contain "files".
     */
    String addPath = "/RelaxPlayer/Tracks";
    /**
     * Name prefix of temporary copies; downloadFinished deletes every entry in the cache folder
     * whose name contains it.
     */
    String tmp = "tmp";

    /**
     * Registered as an end sync in prepareSong; BASS invokes it when the channel ends, not on the
     * caller's thread.
     */
    private final BASS.SYNCPROC EndSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            isPlaying = false;
            isPrepare = false;
            if (completionListener != null)
                completionListener.onCompletion();
        }
    };

    /**
     * Values for type; INTERNAL writes through a FileChannel and SAF through a channel over a
     * content resolver stream.
     */
    private int INTERNAL = 0;
    private int SAF = 1;

    /**
     * Bytes written to the current temporary copy; downloadFinished compares it with the file
     * length to confirm every buffer was written.
     */
    private int size = 0;
    /**
     * Download callback given to BASS_StreamCreateURL. Data is copied only when auto caching is
     * on, or my-tracks caching is on and the song's owner id matches the saved one. The writer
     * opens lazily on the first buffer, a null buffer closes it and finishes the copy, and any
     * exception is caught here, so it never leaves the callback.
     */
    private final BASS.DOWNLOADPROC StatusProc = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
            boolean ok = false;
            if (PreferenceHelper.getInstance(musicService).getAutoCache()) {
                ok = true;
            } else if (PreferenceHelper.getInstance(musicService).getMyTracksAutoCache()) {
                if (song.getOwnerId() == PreferenceHelper.getInstance(musicService).getOwnerId()) {
                    ok = true;
                }
            }
            if (ok) {
                // A song that already has a cache file is not copied again.
                if (song.isCached())
                    return;
                try {
                    if (type == INTERNAL) {
                        // A null buffer marks the end of the download
                        if (buffer == null) {
                            if (fc != null) {
                                fc.close();
                                downloadFinished();
                                fc = null;
                            }
                            return;

                        }
                        if (fc == null)
                            if (copyFile != null) {
                                // Resetting size when a writer opens makes the count cover only
                                // bytes written to this file.
                                size = 0;
                                fc = new FileOutputStream(copyFile).getChannel();
                            }

                        fc.write(buffer);
                        size += length;

                    } else if (type == SAF) {
                        if (buffer == null) {
                            if (wc != null) {
                                wc.close();
                                downloadFinished();
                                wc = null;
                            }
                            return;
                        }

                        if (wc == null)
                            if (copySAFFile != null) {
                                size = 0;
                                // The DocumentFile's uri is opened through the content resolver
                                // and wrapped as a channel, so the write below takes the same
                                // ByteBuffer as the FileChannel branch.
                                outputStream = musicService.getContentResolver().openOutputStream(copySAFFile.getUri());
                                wc = Channels.newChannel(outputStream);
                            }

                        wc.write(buffer);
                        size += length;

                    }
                } catch (Exception e) {
                }
            }

        }
    };

    /**
     * Sets global BASS options, initialises output at the device's reported sample rate, starts
     * BASS, loads plugins from the native library folder and announces the audio session for
     * system effects.
     */
    public BassPlayer(MusicService service) {

        chan = 0;
        musicService = service;

        PreferenceHelper.getInstance(musicService).getAudioBufferValue();

        BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 500);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_FLOATDSP, 1);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_TIMEOUT, 16000);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_READTIMEOUT, 16000);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, 60000);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 60);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_VERIFY_NET, 65536);
        BASS.BASS_SetConfig(67, 1);
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, Constants.USER_AGENT(0));

        AudioManager am = (AudioManager) musicService.getSystemService(Context.AUDIO_SERVICE);
        // The property may be absent; parseInt then falls back to 48000, and a value that fails to
        // parse does the same.
        String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

        BASS.BASS_Init(-1, parseInt(rate, 48000), 131080);
        BASS.BASS_Start();


        final Application app = App.Companion.getContext();
        ApplicationInfo appInfo = app.getApplicationInfo();

        // Load every BASS plugin shipped in the native library folder
        if (appInfo != null) {
            // Every file in nativeLibraryDir is passed to BASS_PluginLoad; the result is not
            // checked, so a file that does not load is simply passed over.
            String path = appInfo.nativeLibraryDir;
            int a;
            String[] list = new File(path).list();
            for (a = 0; a < list.length; a++) {
                BASS.BASS_PluginLoad(path + "/" + list[a], 0);
            }
        }

        // The session id is stored before the test, so createEffectsIntent sees it even when it is
        // 0. A non-zero id is announced with ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION and the
        // music content type.
        if ((audioSessionId = BASS.BASS_GetConfig(62)) != 0) {
            final Context context = App.Companion.getContext();
            Intent openEffects = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            openEffects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
            openEffects.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
            openEffects.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            context.sendBroadcast(openEffects);
        }

    }

    /**
     * Converts the byte position to seconds, but the cast applies to sec before the multiply, so
     * the result is whole seconds times 1000: 12.7 s gives 12000. A thrown exception gives 0.
     */
    public int getCurrentPosition() {
        try {
            long bytes = BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE);
            double sec = BASS.BASS_ChannelBytes2Seconds(chan, bytes);
            return (int) sec * 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Percentage of the stream file held in the download buffer: 1,500,000 buffered of 3,000,000
     * gives 50. An end position of 0 or less returns 0, which also avoids dividing by zero.
     */
    public int getPercentBuffer() {
        try {
            long end = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END);
            long buffered = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_BUFFER);
            if (end > 0)
                return (int) (buffered * 100 / end);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Example: position 30000 ms of a 200000 ms track gives 15; a total of 0, as before any
     * prepare, returns 0 without dividing.
     */
    public int getPercentage() {
        if (getTotalTime() == 0) {
            return 0;
        } else {
            return getCurrentPosition() * 100 / getTotalTime();
        }
    }

    /**
     * totalTime is stored in whole seconds by prepareSong, so the result is always a multiple of
     * 1000.
     */
    public int getTotalTime() {
        return totalTime * 1000;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) musicService
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPrepare() {
        return isPrepare;
    }

    /**
     * The channel is paused, not freed, so a later start resumes from the same position.
     */
    public void pause() {
        BASS.BASS_ChannelPause(chan);
        isPlaying = false;
        isPrepare = false;
    }

    /**
     * Takes a ticket, frees the old channel, picks a cache target when auto caching applies, then
     * builds a tempo stream from the first source available: cache file, URL, then song.data. With
     * none of these, newChan stays 0, chan becomes 0 and the method returns before any sync or
     * effects.
     */
    public void prepareSong(Song song) throws IOException {
        int ticket;
        synchronized (lock) {
            ticket = ++req;
        }
        isPrepare = true;
        this.song = song;
        // Any writer of the previous download is closed here without downloadFinished, so its
        // partial temporary file stays until a later tmp cleanup.
        resetCache();
        int newChan = 0;
        // The old channel is stopped and freed before the new one exists; chan still holds the
        // freed handle until the swap below.
        BASS.BASS_ChannelStop(chan);
        BASS.BASS_StreamFree(chan);
        boolean ok = false;
        if (PreferenceHelper.getInstance(musicService).getAutoCache()) {
            ok = true;
        } else if (PreferenceHelper.getInstance(musicService).getMyTracksAutoCache()) {
            if (song.getOwnerId() == PreferenceHelper.getInstance(musicService).getOwnerId()) {
                ok = true;
            }
        }
        if (ok) {
            checkPath();
        }
        String filePath = "";
        if (song.isCached(musicService)) {
            filePath = song.getCacheFile().getPath();
            // Opened as a decoding channel, which the tempo stream takes as its source; if stream
            // creation fails, BASS_MusicLoad is tried before giving up with the BASS error code.
            newChan = BASS.BASS_StreamCreateFile(filePath, 0, 0, BASS.BASS_STREAM_DECODE);
            if (newChan == 0) {
                newChan = BASS.BASS_MusicLoad(filePath, 0, 0, BASS.BASS_STREAM_DECODE, 1);
                if (newChan == 0)
                    throw new IOException("prepare exception " + BASS.BASS_ErrorGetCode());
            }
            // BASS_FX_FREESOURCE ties the source to the tempo stream, so freeing chan later frees
            // both.
            newChan = BASS_FX.BASS_FX_TempoCreate(newChan, BASS_FX.BASS_FX_FREESOURCE);
            if (newChan == 0)
                throw new IOException("prepare exception " + BASS.BASS_ErrorGetCode());

        } else if (song.getUrl() != null) {
            // Times are in seconds. A link older than 200 s is refreshed: response 1000 and now
            // 1201 gives 1200 < 1201, so it has expired. A dateResponse of 0 or less skips the
            // check.
            int dateNow = (int) (System.currentTimeMillis() / 1000);
            int dateResponse = song.getDateResponse();
            boolean expired = false;
            // The stream link is stale: request a fresh one and prepare again from the response
            if (dateResponse > 0)
                if ((dateResponse + 200) < dateNow) {
                    // The lookup runs asynchronously and calls prepareSong again with a newer
                    // ticket. This call keeps newChan at 0, so it installs chan 0 and returns, or
                    // throws if the refreshed call has already taken a newer ticket.
                    getUrlSongLast(song, true);
                    expired = true;
                }
            if (!expired) {
                String streamUrl = song.getMp3FromM3u8();
                // StatusProc receives the downloaded data, which is how the stream is copied into
                // the cache.
                newChan = BASS.BASS_StreamCreateURL(streamUrl, 0, BASS.BASS_STREAM_DECODE, StatusProc, null);
                if (newChan == 0)
                    throw new IOException("prepare exception " + BASS.BASS_ErrorGetCode());
                newChan = BASS_FX.BASS_FX_TempoCreate(newChan, BASS_FX.BASS_FX_FREESOURCE);
                if (newChan == 0)
                    throw new IOException("prepare exception " + BASS.BASS_ErrorGetCode());
            }
        } else if (song.data != null) {
            filePath = song.data;
            newChan = BASS.BASS_StreamCreateFile(filePath, 0, 0, BASS.BASS_STREAM_DECODE);
            if (newChan == 0) {
                newChan = BASS.BASS_MusicLoad(filePath, 0, 0, BASS.BASS_STREAM_DECODE, 1);
                if (newChan == 0)
                    throw new IOException("prepare exception " + BASS.BASS_ErrorGetCode());
            }
            newChan = BASS_FX.BASS_FX_TempoCreate(newChan, BASS_FX.BASS_FX_FREESOURCE);
            if (newChan == 0)
                throw new IOException("prepare exception " + BASS.BASS_ErrorGetCode());
        }
        // If another prepareSong started after this one took its ticket, the new stream is freed
        // and an IOException is thrown, so an older request never replaces a newer one.
        synchronized (lock) {
            if (ticket != req) {
                if (newChan != 0)
                    BASS.BASS_StreamFree(newChan);
                throw new IOException("prepare exception");
            }
            chan = newChan;
        }
        if (newChan == 0)
            return;
        // Length in bytes of the tempo stream; totalTime truncates it to whole seconds.
        songLength = BASS.BASS_ChannelGetLength(newChan, BASS.BASS_POS_BYTE);
        totalTime = (int) BASS.BASS_ChannelBytes2Seconds(chan, songLength);
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        BASS.BASS_ChannelGetInfo(chan, info);
        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0);
        // Effects attach to a channel handle, so the fresh channel starts with none; the chain is
        // rebuilt or stripped here according to the equaliser preference.
        checkEffects(PreferenceHelper.getInstance(musicService).getEqualiserEnable());
    }

    /**
     * msec / 1000 is integer division, so seeks land on whole seconds: 95800 goes to 95 s. The
     * requested msec is returned, not the position reached.
     */
    public int seekTo(int msec) {
        try {
            long bytes = BASS.BASS_ChannelSeconds2Bytes(chan, msec / 1000);
            BASS.BASS_ChannelSetPosition(chan, bytes, BASS.BASS_POS_BYTE);
            return msec;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces any previous listener; null turns completion notification off.
     */
    public void setOnCompletetion(OnCompletionListener cmp) {
        completionListener = cmp;
    }

    /**
     * BASS_SetVolume sets the output volume of BASS as a whole, not an attribute of chan.
     */
    public void setVolume(float vol) {
        BASS.BASS_SetVolume(vol);
    }

    /**
     * Playing without restart resumes a paused channel at its position.
     */
    public void start() {
        BASS.BASS_ChannelPlay(chan, false);
        isPlaying = true;
        isPrepare = false;
    }

    /**
     * release frees the channel, so start needs a new prepareSong afterwards; isPrepare is left
     * unchanged.
     */
    public void stop() {
        release();
        isPlaying = false;
    }

    /**
     * Sets the same BASS_CONFIG_BUFFER option that the constructor sets to 500.
     */
    public static void updateBuffer(int val) {
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, val);
    }

    /**
     * Any parse failure, including a null value, returns def.
     */
    public int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Looks up the song by its cache name through VKApi. On success, prepareSong runs with the
     * Song parsed from the JSON, and its exceptions are caught. The error callback only reads the
     * code.
     */
    private void getUrlSongLast(Song song, boolean isPlay) {
        VKApi.audio().getById(VKParameters.from("audios", song.getCacheName())).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                Song audio = AudioUtils.parseJSONResponseToSong(response.json);
                try {
                    prepareSong(audio);
                } catch (Exception r) {
                }

            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                int ecode = error.errorCode;
            }
        });
    }

    /**
     * Gain is 7 minus a tenth of the converted progress, so a converted value of 20 gives 5. The
     * FX type value is the same one BFXCompressor and BFXCompressor2 add.
     */
    public void BFXCompressor3(int progress) {
        // The compressor of the previous call is removed, so only one stays on the channel.
        BASS.BASS_ChannelRemoveFX(chan, bfxCompressor3);
        bfxCompressor3 = BASS.BASS_ChannelSetFX(chan, 65553, 2);
        BASS_FX.BASS_BFX_COMPRESSOR2 p = new BASS_FX.BASS_BFX_COMPRESSOR2();
        BASS.BASS_FXGetParameters(bfxCompressor3, p);
        p.fGain = 7 - EqualizerBandsFragment.convertProgressToGain(progress) / 10.0f;
        BASS.BASS_FXSetParameters(bfxCompressor3, p);
    }

    /**
     * Points the system effect control panel at the session id stored by the constructor.
     */
    public static Intent createEffectsIntent() {
        final Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        return intent;
    }

    private void resetCache() {
        songLength = 0;
        size = 0;
        try {
            if (fc != null) {

                fc.close();
                fc = null;
            } else if (wc != null) {
                wc.close();
                wc = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 0..100 to 1..4 linearly: 0 gives 1, 50 gives 2.5, 100 gives 4.
     */
    public static float convertProgressToFreq(int progress) {
        return 1 + (progress * 3) / 100f;
    }

    /**
     * True only when some activity resolves the effects intent with MATCH_DEFAULT_ONLY.
     */
    public static boolean hasEffectsPanel(Activity activity) {
        final Intent intent = createEffectsIntent();
        final PackageManager packageManager = activity.getPackageManager();
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null;
    }

    /**
     * The first call adds the effect and sets the ON flag. Later calls only update the existing
     * handle, until BFXAutoWahDisable clears the flag. Feedback is progress × 0.0182 − 1, so 0 gives
     * −1 and 100 gives 0.82.
     */
    public static void BFXAutoWah(int progress) {
        BASS_FX.BASS_BFX_AUTOWAH p;
        if (bfxAutoWahON) {
            p = new BASS_FX.BASS_BFX_AUTOWAH();
            BASS.BASS_FXGetParameters(bfxAutoWah, p);
            p.fFeedback = progress * 0.0182f - 1;
            BASS.BASS_FXSetParameters(bfxAutoWah, p);
        } else {
            bfxAutoWah = BASS.BASS_ChannelSetFX(chan, 65545, 1);
            p = new BASS_FX.BASS_BFX_AUTOWAH();
            BASS.BASS_FXGetParameters(bfxAutoWah, p);
            p.fFeedback = progress * 0.0182f - 1;
            BASS.BASS_FXSetParameters(bfxAutoWah, p);
            bfxAutoWahON = true;
        }

    }

    public static void BFXAutoWahDisable() {
        BASS.BASS_ChannelRemoveFX(chan, bfxAutoWah);
        bfxAutoWahON = false;
    }

    /**
     * Low-shelf filter at 150 Hz with slope 0.5 on all channels. The first call adds the FX and
     * sets bfxBqfON; later calls rewrite the full parameter set on the same handle.
     */
    public static void BFXBqf(int progress) {
        BASS_FX.BASS_BFX_BQF p;
        if (bfxBqfON) {
            p = new BASS_FX.BASS_BFX_BQF();
            p.lFilter = BASS_FX.BASS_BFX_BQF_LOWSHELF;
            p.fCenter = 150;
            p.fGain = EqualizerBandsFragment.convertProgressBassToGain(progress);
            p.fS = 0.5f;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxBqf, p);
        } else {
            bfxBqf = BASS.BASS_ChannelSetFX(chan, 65555, 0);
            p = new BASS_FX.BASS_BFX_BQF();
            p.lFilter = BASS_FX.BASS_BFX_BQF_LOWSHELF;
            p.fCenter = 150;
            p.fGain = EqualizerBandsFragment.convertProgressBassToGain(progress);
            p.fS = 0.5f;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxBqf, p);
            bfxBqfON = true;
        }

    }

    /**
     * Same pattern as BFXBqf with a high shelf at 7000 Hz, added at priority 1 and tracked by
     * bfxBqf2ON.
     */
    public static void BFXBqf2(int progress) {
        BASS_FX.BASS_BFX_BQF p;
        if (bfxBqf2ON) {
            p = new BASS_FX.BASS_BFX_BQF();
            p.lFilter = BASS_FX.BASS_BFX_BQF_HIGHSHELF;
            p.fCenter = 7000;
            p.fGain = EqualizerBandsFragment.convertProgressBassToGain(progress);
            p.fS = 0.5f;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxBqf2, p);
        } else {
            bfxBqf2 = BASS.BASS_ChannelSetFX(chan, 65555, 1);
            p = new BASS_FX.BASS_BFX_BQF();
            p.lFilter = BASS_FX.BASS_BFX_BQF_HIGHSHELF;
            p.fCenter = 7000;
            p.fGain = EqualizerBandsFragment.convertProgressBassToGain(progress);
            p.fS = 0.5f;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxBqf2, p);
            bfxBqf2ON = true;
        }

    }

    public static void BFXBqf2Disable() {
        BASS.BASS_ChannelRemoveFX(chan, bfxBqf2);
        bfxBqf2ON = false;
    }

    /**
     * Filter type value 6 centred at 500 Hz with bandwidth 0.8333333, the same bandwidth the EQ
     * bands use; fBandwidth is set in place of the shelf slope.
     */
    public static void BFXBqf3(int progress) {
        BASS_FX.BASS_BFX_BQF p;
        if (bfxBqf3ON) {
            p = new BASS_FX.BASS_BFX_BQF();
            p.lFilter = 6;
            p.fCenter = 500;
            p.fGain = EqualizerBandsFragment.convertProgressBassToGain(progress);
            p.fBandwidth = 0.8333333f;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxBqf3, p);
        } else {
            bfxBqf3 = BASS.BASS_ChannelSetFX(chan, 65555, 1);
            p = new BASS_FX.BASS_BFX_BQF();
            p.lFilter = 6;
            p.fCenter = 500;
            p.fGain = EqualizerBandsFragment.convertProgressBassToGain(progress);
            p.fBandwidth = 0.8333333f;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxBqf3, p);
            bfxBqf3ON = true;
        }

    }

    public static void BFXBqfDisable() {
        BASS.BASS_ChannelRemoveFX(chan, bfxBqf);
    }

    /**
     * Adds a new compressor with fixed threshold, attack and release on every call and overwrites
     * bfxCompressor, so BFXCompressorDisable removes only the FX from the latest call.
     */
    public static void BFXCompressor() {
        BASS_FX.BASS_BFX_COMPRESSOR p;
        bfxCompressor = BASS.BASS_ChannelSetFX(chan, 65553, 2);
        p = new BASS_FX.BASS_BFX_COMPRESSOR();
        p.lChannel = -1;
        p.fThreshold = 0.89f;
        p.fAttacktime = 20;
        p.fReleasetime = 350;
        BASS.BASS_FXSetParameters(bfxCompressor, p);
    }

    /**
     * Gain is 7 − progress / 10 with fixed attack 5, release 300 and threshold −20. BFXEffects1
     * passes the saved value × 4, so a saved 10 gives 40 and a gain of 3.
     */
    public static void BFXCompressor2(int progress) {
        BASS_FX.BASS_BFX_COMPRESSOR2 p;
        if (bfxCompressor2ON) {
            p = new BASS_FX.BASS_BFX_COMPRESSOR2();
            BASS.BASS_FXGetParameters(bfxCompressor2, p);
            p.fAttack = 5;
            p.fRelease = 300;
            p.fThreshold = -20;
            p.fGain = 7 - progress / 10.0f;
            BASS.BASS_FXSetParameters(bfxCompressor2, p);
        } else {
            bfxCompressor2 = BASS.BASS_ChannelSetFX(chan, 65553, 0);
            p = new BASS_FX.BASS_BFX_COMPRESSOR2();
            BASS.BASS_FXGetParameters(bfxCompressor2, p);
            p.fAttack = 5;
            p.fRelease = 300;
            p.fThreshold = -20;
            p.fGain = 7 - progress / 10.0f;
            BASS.BASS_FXSetParameters(bfxCompressor2, p);
            bfxCompressor2ON = true;
        }

    }

    public static void BFXCompressor2Disable() {
        BASS.BASS_ChannelRemoveFX(chan, bfxCompressor2);
        bfxCompressor2ON = false;
    }

    public static void BFXCompressorDisable() {
        BASS.BASS_ChannelRemoveFX(chan, bfxCompressor);
    }

    /**
     * Fixed parameters with no progress input; the first call adds the FX, and later calls rewrite
     * the same values.
     */
    public static void BFXDamp() {
        BASS_FX.BASS_BFX_DAMP p;
        if (bfxDampON) {
            p = new BASS_FX.BASS_BFX_DAMP();
            p.fTarget = 0.98f;
            p.fQuiet = 0.04f;
            p.fRate = 0.04f;
            p.fDelay = 0.2f;
            p.fGain = 2;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxDamp, p);
        } else {
            bfxDamp = BASS.BASS_ChannelSetFX(chan, 65544, 0);
            p = new BASS_FX.BASS_BFX_DAMP();
            p.fTarget = 0.98f;
            p.fQuiet = 0.04f;
            p.fRate = 0.04f;
            p.fDelay = 0.2f;
            p.fGain = 2;
            p.lChannel = -1;
            BASS.BASS_FXSetParameters(bfxDamp, p);
            bfxDampON = true;
        }

    }

    public static void BFXDampDisable() {
        BASS.BASS_ChannelRemoveFX(chan, bfxDamp);
        bfxDampON = false;
    }

    /**
     * Removes compressor2 and damp, then re-applies everything from preferences. Balance is always
     * applied. Each other saved value of 1 or less is skipped, and larger values are multiplied by
     * 4, so bass 25 becomes 100. The three filters are not removed first, so ones already ON are
     * updated in place.
     */
    public static void BFXEffects1() {
        BFXCompressor2Disable();
        BFXDampDisable();
        int balans = PreferenceHelper.getInstance(musicService).getEQBalans();
        balans(balans);
        int bass = PreferenceHelper.getInstance(musicService).getEQBass();
        if (bass > 1)
            BFXBqf(bass * 4);
        int compr = PreferenceHelper.getInstance(musicService).getEQCompressor();
        if (compr > 1)
            BFXCompressor2(compr * 4);
        int mids = PreferenceHelper.getInstance(musicService).getEQMids();
        if (mids > 1)
            BFXBqf3(mids * 4);
        int treble = PreferenceHelper.getInstance(musicService).getEQTreble();
        if (treble > 1)
            BFXBqf2(treble * 4);
        boolean gain = PreferenceHelper.getInstance(musicService).getEQGainControl();
        if (gain)
            BFXDamp();
    }

    /**
     * Removes echo, auto-wah, reverb and flanger, then re-adds each whose saved value exceeds 1,
     * scaled by 4. Tone and speed are always applied, even when the value is low.
     */
    public static void BFXEffects2() {
        DX8EchoDisable();
        BFXAutoWahDisable();
        DX8ReverbDisable();
        DX8FlangerDisable();
        int tone = PreferenceHelper.getInstance(musicService).getEQTone();
        tone(tone);
        int speed = PreferenceHelper.getInstance(musicService).getEQSpeed();
        speed(speed);
        int eho = PreferenceHelper.getInstance(musicService).getEQEho();
        if (eho > 1)
            DX8Echo(eho * 4);
        int autowah = PreferenceHelper.getInstance(musicService).getEQAutoWah();
        if (autowah > 1)
            BFXAutoWah(autowah * 4);
        int reberb = PreferenceHelper.getInstance(musicService).getEQReverb();
        if (reberb > 1)
            DX8Reverb(reberb * 4);
        int flahger = PreferenceHelper.getInstance(musicService).getEQFlahger();
        if (flahger > 1)
            DX8Flanger(flahger * 4);
    }

    /**
     * Adds one peaking EQ FX and configures 12 bands from 29 Hz to 16 kHz. Only lBand, fCenter and
     * fGain change between the calls, so every band keeps the channel, bandwidth and fQ set for
     * band 0. Each call adds a new FX, and updateFX edits the latest.
     */
    public static void BFXPeakeq() {
        fxBands = EqualizerBandsFragment.getSavedEQ();
        BASS_FX.BASS_BFX_PEAKEQ p = new BASS_FX.BASS_BFX_PEAKEQ();
        bfxEQ = BASS.BASS_ChannelSetFX(chan, 65540, 0);
        p.lChannel = -1;
        p.lBand = 0;
        p.fBandwidth = 0.8333333f;
        p.fCenter = 29;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[0]);
        p.fQ = 0;
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 1;
        p.fCenter = 52;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[1]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 2;
        p.fCenter = 92;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[2]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 3;
        p.fCenter = 164;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[3]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 4;
        p.fCenter = 292;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[4]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 5;
        p.fCenter = 520;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[5]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 6;
        p.fCenter = 928;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[6]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 7;
        p.fCenter = 1653;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[7]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 8;
        p.fCenter = 2946;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[8]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 9;
        p.fCenter = 5250;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[9]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 10;
        p.fCenter = 9353;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[10]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
        p.lBand = 11;
        p.fCenter = 16000;
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, fxBands[11]);
        BASS.BASS_FXSetParameters(bfxEQ, p);
    }

    /**
     * Writes to the handle created in setUpEffects and adds no FX itself, so it has an effect only
     * after that handle exists on chan.
     */
    public static void BFXVolume(float gain) {
        BASS_FX.BASS_BFX_VOLUME p = new BASS_FX.BASS_BFX_VOLUME();
        p.lChannel = -1;
        p.fVolume = EqualizerBandsFragment.convertVolume(gain);
        BASS.BASS_FXSetParameters(bfxVolume, p);
    }

    /**
     * The wet/dry mix is set to progress exactly as passed. The BFXEffects2 caller passes the saved
     * value × 4.
     */
    public static void DX8Echo(int progress) {
        BASS.BASS_DX8_ECHO p;
        if (dx8EchoON) {
            p = new BASS.BASS_DX8_ECHO();
            BASS.BASS_FXGetParameters(dx8Echo, p);
            p.fWetDryMix = progress;
            BASS.BASS_FXSetParameters(dx8Echo, p);
        } else {
            dx8Echo = BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_ECHO, 1);
            p = new BASS.BASS_DX8_ECHO();
            BASS.BASS_FXGetParameters(dx8Echo, p);
            p.fWetDryMix = progress;
            BASS.BASS_FXSetParameters(dx8Echo, p);
            dx8EchoON = true;
        }

    }

    public static void DX8EchoDisable() {
        BASS.BASS_ChannelRemoveFX(chan, dx8Echo);
        dx8EchoON = false;
    }

    /**
     * The flanger depth is set to progress as given; BFXEffects2 passes the saved value × 4.
     */
    public static void DX8Flanger(int progress) {
        BASS.BASS_DX8_FLANGER p;
        if (dx8FlangerON) {
            p = new BASS.BASS_DX8_FLANGER();
            BASS.BASS_FXGetParameters(dx8Flanger, p);
            p.fDepth = progress;
            BASS.BASS_FXSetParameters(dx8Flanger, p);
        } else {
            dx8Flanger = BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_FLANGER, 0);
            p = new BASS.BASS_DX8_FLANGER();
            BASS.BASS_FXGetParameters(dx8Flanger, p);
            p.fDepth = progress;
            BASS.BASS_FXSetParameters(dx8Flanger, p);
            dx8FlangerON = true;
        }

    }

    public static void DX8FlangerDisable() {
        BASS.BASS_ChannelRemoveFX(chan, dx8Flanger);
        dx8FlangerON = false;
    }

    /**
     * Mix is 20·ln(progress / 100): 100 gives 0, 50 gives about −13.9, and through BFXEffects2 a
     * saved 2 becomes 8 and about −50.5. A progress of 0 gives ln 0, which is negative infinity.
     */
    public static void DX8Reverb(int progress) {
        BASS.BASS_DX8_REVERB p;
        if (dx8ReverbON) {
            p = new BASS.BASS_DX8_REVERB();
            BASS.BASS_FXGetParameters(dx8Reverb, p);
            p.fReverbMix = (float) Math.log(progress / 100f) * 20;
            BASS.BASS_FXSetParameters(dx8Reverb, p);
        } else {
            dx8Reverb = BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_REVERB, 0);
            p = new BASS.BASS_DX8_REVERB();
            BASS.BASS_FXGetParameters(dx8Reverb, p);
            p.fReverbMix = (float) Math.log(progress / 100f) * 20;
            BASS.BASS_FXSetParameters(dx8Reverb, p);
            dx8ReverbON = true;
        }

    }

    public static void DX8ReverbDisable() {
        BASS.BASS_ChannelRemoveFX(chan, dx8Reverb);
        dx8ReverbON = false;
    }

    /**
     * Pan is progress / 50 − 1: 0 gives −1, 50 gives 0, 100 gives 1.
     */
    public static void balans(int progress) {
        BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_PAN, (float) progress / 50 - 1);
    }

    /**
     * true builds the chain through setUpEffects. false removes every stored FX handle from chan
     * and resets tone, speed and balance to 50, which maps each of them to 0.
     */
    public static void checkEffects(boolean needEffect) {
        if (needEffect) {
            BassPlayer.setUpEffects();
        } else {
            BASS.BASS_ChannelRemoveFX(chan, bfxVolume);
            BASS.BASS_ChannelRemoveFX(chan, bfxBqf);
            BASS.BASS_ChannelRemoveFX(chan, bfxBqf2);
            BASS.BASS_ChannelRemoveFX(chan, bfxBqf3);
            BASS.BASS_ChannelRemoveFX(chan, bfxEQ);
            BASS.BASS_ChannelRemoveFX(chan, bfxCompressor);
            BASS.BASS_ChannelRemoveFX(chan, bfxCompressor2);
            BASS.BASS_ChannelRemoveFX(chan, bfxDamp);
            BASS.BASS_ChannelRemoveFX(chan, dx8Flanger);
            BASS.BASS_ChannelRemoveFX(chan, dx8Reverb);
            BASS.BASS_ChannelRemoveFX(chan, dx8Echo);
            BASS.BASS_ChannelRemoveFX(chan, bfxAutoWah);
            tone(50);
            speed(50);
            balans(50);
        }
    }

    /**
     * Chooses the temporary cache target as type plus copyFile or copySAFFile. The name is tmp
     * followed by the song's cache name. Paths that do not contain "files" get addPath appended.
     * copyFile is built after that append, so the folder that is checked and made is the one the
     * file goes into.
     */
    private void checkPath() {
        songName = song.getCacheName();
        path = PreferenceHelper.getInstance(musicService).getCachePath();
        if (!path.contains("files")) {
            path += addPath;
        }
        // copyFile first holds the folder for the creation check; the INTERNAL branches then
        // replace it with the tmp file inside it.
        copyFile = new File(path);
        // On Lollipop and later, if the folder cannot be created, the SAF tree from
        // Util.createPathSAF is used; when that is null too, type and the targets keep their
        // previous values. On KitKat, a failed write check returns early and leaves copyFile
        // pointing at the folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!Util.createPath(copyFile)) {
                if (Util.createPathSAF(musicService) != null) {
                    type = SAF;
                    copySAFFile = Util.createPathSAF(musicService).createFile("", tmp + songName);
                }
            } else {
                type = INTERNAL;
                copyFile = new File(path, tmp + songName);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!path.contains("files")) {
                if (Util.createPath(copyFile)) {
                    type = INTERNAL;
                    copyFile = new File(path, tmp + songName);
                } else {
                    if (!Util.canWrite(DocumentFile.fromFile(new File(path))))
                        return;
                    type = INTERNAL;
                    copyFile = new File(path, tmp + songName);
                }
            } else {
                if (!Util.canWrite(DocumentFile.fromFile(new File(path))))
                    return;
                else {
                    type = INTERNAL;
                    copyFile = new File(path, tmp + songName);
                }
            }
        } else {
            type = INTERNAL;
            copyFile = new File(path, tmp + songName);
        }
    }

    /**
     * Accepts the copy only when the channel length is known and size equals the written file's
     * length. It then renames tmp plus name to name, records the cache entry and broadcasts
     * DOWNLOAD_FINISHED. Afterwards every name containing tmp in the folder is deleted, including
     * this copy if the rename failed.
     */
    private void downloadFinished() {
        if (type == INTERNAL) {
            if (songLength > 0 && size == copyFile.length()) {
                if (song != null) {
                    File file = new File(path, songName);
                    if (copyFile.renameTo(file)) {
                        song.setCacheFile(file);
                        CacheSongsDatabaseService.addCache(song);
                        Intent intent = new Intent(DOWNLOAD_FINISHED);
                        intent.putExtra("audio_id", song);
                        musicService.sendBroadcast(intent);
                    }

                    // Clean up leftover temporary downloads
                    File theCurrentDir = new File(path);
                    File[] dirFiles = theCurrentDir.listFiles();
                    for (File f : dirFiles) {
                        if (f.getName().contains(tmp)) {
                            f.delete();
                        }
                    }
                }
            }
        } else if (type == SAF) {
            if (songLength > 0 && size == copySAFFile.length()) {
                if (song != null) {

                    // The document is renamed in place in the SAF tree, while the Song records a
                    // File under path with the final name.
                    if (copySAFFile.renameTo(songName)) {
                        File file = new File(path, songName);
                        song.setCacheFile(file);
                        CacheSongsDatabaseService.addCache(song);
                        Intent intent = new Intent(DOWNLOAD_FINISHED);
                        intent.putExtra("audio_id", song);
                        musicService.sendBroadcast(intent);
                    }

                    DocumentFile[] dirFiles = Util.createPathSAF(musicService).listFiles();
                    for (DocumentFile f : dirFiles) {
                        if (f.getName().contains(tmp)) {
                            f.delete();
                        }
                    }
                }
            }
        }


    }


    /**
     * Attribute value is progress × 6 / 25 − 12: 0 gives −12, 50 gives 0, 100 gives 12.
     */
    public static void tone(int progress) {
        BASS.BASS_ChannelSetAttribute(chan, 65537, ((float) progress * 2 * 3) / 25 - 12);
    }

    /**
     * Attribute value is progress − 50: 0 gives −50, 50 gives 0, 100 gives 50.
     */
    public static void speed(int progress) {
        BASS.BASS_ChannelSetAttribute(chan, 65536, (float) progress - 50);
    }

    /**
     * lBand is set before the get, so BASS fills in that band's current parameters; only the gain
     * is then changed, and centre and bandwidth stay as they are.
     */
    public static void updateFX(int value, int band) {
        BASS_FX.BASS_BFX_PEAKEQ p = new BASS_FX.BASS_BFX_PEAKEQ();
        p.lBand = band;
        BASS.BASS_FXGetParameters(bfxEQ, p);
        p.fGain = EqualizerBandsFragment.convertProgressToGainInEq(musicService, value);
        BASS.BASS_FXSetParameters(bfxEQ, p);
    }

    /**
     * Adds the volume FX and three filter handles first, so BFXVolume and the filter updates have
     * handles on chan. It then adds the EQ, applies the pre-amp, and re-applies both effect groups
     * from preferences.
     */
    public static void setUpEffects() {

        bfxVolume = BASS.BASS_ChannelSetFX(chan, 65539, 1);

        bfxBqf = BASS.BASS_ChannelSetFX(chan, 65555, 1);
        bfxBqf2 = BASS.BASS_ChannelSetFX(chan, 65555, 1);
        bfxBqf3 = BASS.BASS_ChannelSetFX(chan, 65555, 1);
        BFXPeakeq();
        BassPlayer.BFXVolume(PreferenceHelper.getInstance(musicService).getEQPreAmp());
        BassPlayer.BFXEffects1();
        BassPlayer.BFXEffects2();
    }

    /**
     * Stops and frees the channel but leaves chan holding the freed handle until the next
     * prepareSong.
     */
    public void release() {
        BASS.BASS_ChannelStop(chan);
        BASS.BASS_StreamFree(chan);
    }

    /**
     * Frees BASS and every loaded plugin; playback needs a new BassPlayer, whose constructor
     * initialises BASS again.
     */
    public void releaseTotal() {
        BASS.BASS_Free();
        BASS.BASS_PluginFree(0);
        mIsInitialized = false;
    }
}
