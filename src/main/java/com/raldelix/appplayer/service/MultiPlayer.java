package com.raldelix.appplayer.service;

import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.playback.Playback;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The service's Playback, played by a BassPlayer (effects, cache while streaming, link refresh).
 * The end of a song is reported through the callbacks as onTrackEnded.
 */
public class MultiPlayer implements Playback, BassPlayer.OnCompletionListener {

    private final BassPlayer player;
    private PlaybackCallbacks callbacks;
    private boolean mIsInitialized = false;

    public MultiPlayer(MusicService service) {
        player = new BassPlayer(service);
        player.setOnCompletetion(this);
    }

    @Override
    public boolean setDataSource(Song song, boolean force) {
        mIsInitialized = false;
        // prepareSong stops the old channel but leaves the flag of the song that played on it.
        player.isPlaying = false;
        try {
            player.prepareSong(song);
            // No channel after an expired link: BassPlayer asks for a fresh one and prepares again.
            mIsInitialized = bassChan() != 0;
        } catch (IOException e) {
            player.isPrepare = false;
        }
        return mIsInitialized;
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized || bassChan() != 0;
    }

    @Override
    public boolean start() {
        if (!isInitialized())
            return false;
        player.start();
        return true;
    }

    @Override
    public void stop() {
        player.stop();
        mIsInitialized = false;
    }

    @Override
    public void release() {
        stop();
        player.releaseTotal();
    }

    @Override
    public boolean pause() {
        player.pause();
        return true;
    }

    @Override
    public boolean isPrepare() {
        return player.isPrepare();
    }

    @Override
    public boolean isPlaying() {
        return mIsInitialized && player.isPlaying();
    }

    @Override
    public int duration() {
        return mIsInitialized ? player.getTotalTime() : -1;
    }

    @Override
    public int position() {
        return mIsInitialized ? player.getCurrentPosition() : -1;
    }

    @Override
    public boolean setVolume(float vol) {
        player.setVolume(vol);
        return true;
    }

    @Override
    public void setCallbacks(PlaybackCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int getAudioSessionId() {
        return BassPlayer.audioSessionId;
    }

    @Override
    public int percentBuffer() {
        return player.getPercentBuffer();
    }

    @Override
    public int seek(int whereto) {
        return player.seekTo(whereto);
    }

    /** BassPlayer keeps its channel in a private static field and has no getter for it. */
    @Override
    public int bassChan() {
        try {
            Field chan = BassPlayer.class.getDeclaredField("chan");
            chan.setAccessible(true);
            return chan.getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    @Override
    public void onCompletion() {
        if (callbacks != null)
            callbacks.onTrackEnded();
    }
}
