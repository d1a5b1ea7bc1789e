/*
 * Plays one song at a time through the BASS audio library on behalf of a MusicService. The
 * constructor sets process-wide BASS options, opens the output at the device's reported sample
 * rate and loads every native library as a BASS plugin. setDataSource must run before start,
 * pause, seek or any position query: it frees the previous channel, opens a decode stream from the
 * cache, a URL or a local path, wraps it in a tempo channel kept in chan, and registers an end
 * sync. When the track ends, endSync clears the flags and calls the service's onTrackWentToNext.
 */
package com.raldelix.appplayer.service

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import com.raldelix.appplayer.App
import com.raldelix.appplayer.model.Song
import com.raldelix.appplayer.util.Util
import com.un4seen.bass.BASS
import com.un4seen.bass.BASS_FX
import com.vk.sdk.Constants
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

class BassPlayerKt(service: MusicService) {
    /**
     * A weak reference does not keep the service alive; every use below dereferences it with !!.
     */
    val mService: WeakReference<MusicService>
    /**
     * Handle of the current tempo channel; 0 until the first successful setDataSource. Every
     * playback call passes it to BASS.
     */
    var chan: Int = 0

    lateinit var song: Song

    var isInitialized: Boolean = false
    var isPlaying: Boolean = false
    var isPreparing: Boolean = false
    var startPlaying: Boolean = false
    var autoNextTrackCount: Int = 0

    /**
     * Registered on each new channel in setDataSource and called by BASS when playback reaches the
     * end.
     */
    private val endSync = object : BASS.SYNCPROC {
        override fun SYNCPROC(handle: Int, channel: Int, data: Int, user: Any?) {
            isPlaying = false
            isPreparing = false
            mService.get()!!.onTrackWentToNext()
        }
    }

    init {
        this.mService = WeakReference(service)

        // These settings are global to the BASS instance and are applied before BASS_Init; the two
        // network timeouts are in milliseconds.
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 500)
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_FLOATDSP, 1)
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_TIMEOUT, 16000)
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_READTIMEOUT, 16000)
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, 60000)
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 60)
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_VERIFY_NET, 65536)
        BASS.BASS_SetConfig(67, 1)
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, Constants.USER_AGENT(0))

        val audioManager = mService.get()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Returns the property as a string, or null when the device does not report it.
        val sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
        // Falls back to 48000 when the property is missing or cannot be parsed as a number.
        var sampleRate = parseInt(sampleRateStr, 48000)

        // Device -1 selects the default output device, opened at the sample rate found above.
        BASS.BASS_Init(-1, sampleRate, 131080)
        BASS.BASS_Start()

        // load every library in the native library dir as a BASS plugin
        val appInfo = App.context.applicationInfo
        if (appInfo != null) {
            val libPath = appInfo.nativeLibraryDir
            // Each file name is joined to the directory path; a library that is not a BASS plugin
            // makes BASS_PluginLoad return 0 and the loop carries on.
            val soList = File(libPath).list()
            for (i in 0 until soList.size) {
                BASS.BASS_PluginLoad(libPath + "/" + soList[i], 0)
            }
        }
    }

    /**
     * Announces the BASS output session so audio effect controllers can attach; nothing is sent
     * while the session id is 0.
     */
    private fun setAudioSession() {
        val session = BASS.BASS_GetConfig(62)
        if (session != 0) {
            val intent = Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, session)
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, mService.get()!!.packageName)
            mService.get()!!.sendBroadcast(intent)
        }
    }

    /**
     * Reads the same config value that setAudioSession broadcasts.
     */
    fun getAudioSessionId(): Int {
        return BASS.BASS_GetConfig(62)
    }

    fun getBassChan(): Int {
        return chan
    }

    /**
     * Returns defaultValue on any parse failure.
     */
    fun parseInt(value: String?, defaultValue: Int): Int {
        // Example: "44100" gives 44100, null gives the default through the elvis operator, and
        // "abc" throws NumberFormatException, which is caught, leaving the default.
        var i = defaultValue
        try {
            i = value?.toInt() ?: defaultValue
        } catch (_: Exception) {
        }
        return i
    }

    @Throws(IOException::class)
    fun setDataSource(song: Song, startPlaying: Boolean) {
        this.song = song
        this.startPlaying = startPlaying
        isPreparing = true

        var chanNew: Int
        var tempoChan: Int

        // The old tempo channel was created with BASS_FX_FREESOURCE, so freeing it also frees its
        // decode stream.
        BASS.BASS_ChannelStop(chan)

        BASS.BASS_StreamFree(chan)

        if (song.isCached(mService.get())) {
            // Decode-only streams are not played directly; they are only read through the tempo
            // channel made from them.
            chanNew = BASS.BASS_StreamCreateFile(
                song.cachePath,
                0,
                0,
                BASS.BASS_STREAM_DECODE
            )

            if (chanNew == 0) {
                // Falls back to the MOD music loader when the file cannot be opened as a stream.
                chanNew = BASS.BASS_MusicLoad(
                    song.cachePath,
                    0,
                    0,
                    BASS.BASS_STREAM_DECODE,
                    1
                )
                if (chanNew == 0) {
                    // not an audio file
                    throw IOException(
                        "prepare exception " + BASS.BASS_ErrorGetCode()
                    )
                }
            }

            // FREESOURCE ties the source stream's lifetime to the tempo channel, so later code
            // only has to free chan.
            tempoChan = BASS_FX.BASS_FX_TempoCreate(chanNew, BASS_FX.BASS_FX_FREESOURCE)
            if (tempoChan == 0) {
                // not an audio file
                throw IOException(
                    "prepare exception " + BASS.BASS_ErrorGetCode()
                )
            }
        } else if (Util.nonEmpty(song.url)) {
            // Seconds since the epoch, the unit dateResponse is compared in. Example: urldt 1000
            // and now 1201 give 1200 < 1201, so it throws. urldt 0 skips the check.
            val dt = (System.currentTimeMillis() / 1000).toInt()
            val urldt = song.dateResponse
            // fail if the url was received more than 200 seconds ago
            if (urldt > 0 && urldt + 200 < dt) {
                throw IOException(
                    "prepare exception "
                )
            }
            val url = song.url

            // A URL containing index.m3u8 is not opened itself; the stream is built from
            // song.mp3FromM3u8 instead.
            if (url.contains("index.m3u8")) {
                chanNew = BASS.BASS_StreamCreateURL(song.mp3FromM3u8,
                    0, BASS.BASS_STREAM_DECODE, null, null)
                if (chanNew == 0) {
                    throw IOException(
                        "prepare exception " + BASS.BASS_ErrorGetCode()
                    )
                }
                tempoChan = BASS_FX.BASS_FX_TempoCreate(chanNew, BASS_FX.BASS_FX_FREESOURCE)
                if (tempoChan == 0) {
                    throw IOException(
                        "prepare exception " + BASS.BASS_ErrorGetCode()
                    )
                }
            } else {
                chanNew = BASS.BASS_StreamCreateURL(song.url,
                    0, BASS.BASS_STREAM_DECODE, null, null)
                if (chanNew == 0) {
                    throw IOException(
                        "prepare exception " + BASS.BASS_ErrorGetCode()
                    )
                }
                tempoChan = BASS_FX.BASS_FX_TempoCreate(chanNew, BASS_FX.BASS_FX_FREESOURCE)
                if (tempoChan == 0) {
                    throw IOException(
                        "prepare exception " + BASS.BASS_ErrorGetCode()
                    )
                }
            }
        } else if (Util.isEmpty(song.data)) {
            throw IOException(
                "prepare exception"
            )
        } else {
            // Same stream-then-music fallback as the cached branch, using the song's local data
            // path.
            chanNew = BASS.BASS_StreamCreateFile(
                song.data,
                0,
                0,
                BASS.BASS_STREAM_DECODE
            )
            if (chanNew == 0) {
                chanNew = BASS.BASS_MusicLoad(
                    song.data,
                    0,
                    0,
                    BASS.BASS_STREAM_DECODE,
                    1
                )
                if (chanNew == 0) {
                    throw IOException(
                        "prepare exception " + BASS.BASS_ErrorGetCode()
                    )
                }
            }
            tempoChan = BASS_FX.BASS_FX_TempoCreate(chanNew, BASS_FX.BASS_FX_FREESOURCE)
            if (tempoChan == 0) {
                throw IOException(
                    "prepare exception " + BASS.BASS_ErrorGetCode()
                )
            }
        }
        chan = tempoChan
        if (chan == 0) {
            return
        }

        val chanInfo = BASS.BASS_CHANNELINFO()
        BASS.BASS_ChannelGetInfo(chan, chanInfo)

        // BASS_SYNC_END fires when the channel reaches its end, which runs endSync.
        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, endSync, 0)

        setAudioSession()
        BassEq.getInstance(mService.get() as Context).checkEffects(chan)
    }

    fun getSongLength(): Long {
        // Length of the decoded output in bytes; getTotalTime converts it to milliseconds.
        return BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE)
    }

    fun pause() {
        isPlaying = false
        isPreparing = false
        BASS.BASS_ChannelPause(chan)
    }

    fun release() {
        // Freeing the tempo channel also frees its source; chan keeps the freed handle until the
        // next setDataSource.
        BASS.BASS_ChannelStop(chan)
        BASS.BASS_StreamFree(chan)
    }

    fun seekTo(whereto: Int): Int {
        // whereto is in milliseconds, and integer division keeps whole seconds: 2500 seeks to 2 s.
        // The requested value is returned, not the position reached.
        BASS.BASS_ChannelSetPosition(
            chan,
            BASS.BASS_ChannelSeconds2Bytes(chan, (whereto / 1000).toDouble()),
            BASS.BASS_POS_BYTE)
        return whereto
    }

    fun setVolume(volume: Float) {
        BASS.BASS_SetVolume(volume)
    }

    fun start() {
        isPlaying = true
        isPreparing = false
        // restart=false resumes from the current position, so start also serves as resume after
        // pause.
        BASS.BASS_ChannelPlay(chan, false)
    }

    fun getCurrentPosition(): Int {
        // Seconds are truncated before multiplying, so the result is always a multiple of 1000:
        // 12.7 s gives 12000.
        return BASS.BASS_ChannelBytes2Seconds(chan,
            BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE)).toInt() * 1000
    }

    fun getTotalTime(): Int {
        return BASS.BASS_ChannelBytes2Seconds(chan, getSongLength()).toInt() * 1000
    }

    fun stop() {
        isPlaying = false
        // The channel is freed, so setDataSource must run again before start.
        release()
    }

    fun getPercentBuffer(): Int {
        // Example: 300000 buffered bytes of a 1200000-byte file gives 25.
        val lengFile = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END)
        val lengBuffer = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_BUFFER)

        // file length not known yet: report 0
        return if (lengFile > 0) (lengBuffer * 100 / lengFile).toInt() else 0
    }

}
