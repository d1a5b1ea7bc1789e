/*
 * Abstracts the audio player the music service drives: loading and lifecycle, state and position
 * queries, volume, seeking and buffering, with PlaybackCallbacks reporting when a track ends or
 * advances.
 */
package com.raldelix.appplayer.service.playback;

import com.raldelix.appplayer.model.Song;

public interface Playback {
    boolean isInitialized();

    boolean start();

    void stop();

    void release();

    boolean pause();

    boolean isPrepare();

    boolean isPlaying();

    int duration();

    int position();

    boolean setVolume(float vol);

    void setCallbacks(PlaybackCallbacks callbacks);

    boolean setDataSource(Song song, boolean force);

    interface PlaybackCallbacks {
        void onTrackWentToNext();

        void onTrackEnded();
    }

    int getAudioSessionId();

    int percentBuffer();

    int seek(int whereto);

    int bassChan();
}
