/*
 * Eight no-argument callbacks, two for service connection and six for change events; implementers
 * must supply every one.
 */
package com.raldelix.backend.interfaces;

public interface MusicServiceEventListener {

    void onServiceConnected();

    void onServiceDisconnected();

    void onQueueChanged();

    void onPlayingMetaChanged();

    void onPlayStateChanged();

    void onMediaStoreChanged();

    void onRepeatModeChanged();

    void onShuffleModeChanged();
}
