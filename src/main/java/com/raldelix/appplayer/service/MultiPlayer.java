package com.raldelix.appplayer.service;

import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.playback.Playback;

import java.io.IOException;

/**
 * The service's Playback, played by a BassPlayer (effects, cache while streaming, link refresh).
 * The end of a song is reported through the callbacks as onTrackEnded.
 */
public class MultiPlayer implements Playback, BassPlayer.OnCompletionListener {

    private final BassPlayer player;
    private PlaybackCallbacks callbacks;
    /** False after a failed open or stop(): BassPlayer's channel is then the freed one. */
    private boolean opened = false;

    public MultiPlayer(MusicService service) {
        player = new BassPlayer(service);
        player.setOnCompletetion(this);
    }

    @Override
    public boolean setDataSource(Song song, boolean force) {
        // prepareSong stops the old channel but leaves the flag of the song that played on it.
        player.isPlaying = false;
        try {
            player.prepareSong(song);
            opened = true;
        } catch (IOException e) {
            player.isPrepare = false;
            opened = false;
        }
        return isInitialized();
    }

    /**
     * No channel after an expired link: BassPlayer asks for a fresh one and prepares it later,
     * which makes the player initialised from then on.
     */
    @Override
    public boolean isInitialized() {
        return opened && bassChan() != 0;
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
        opened = false;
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
        return isInitialized() && player.isPlaying();
    }

    @Override
    public int duration() {
        return isInitialized() ? player.getTotalTime() : -1;
    }

    @Override
    public int position() {
        return isInitialized() ? player.getCurrentPosition() : -1;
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

    @Override
    public int bassChan() {
        return BassPlayer.chan;
    }

    @Override
    public void onCompletion() {
        if (callbacks != null)
            callbacks.onTrackEnded();
    }
}
