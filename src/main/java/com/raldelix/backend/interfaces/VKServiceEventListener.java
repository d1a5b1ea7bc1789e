/*
 * One no-argument callback; its signature equals MusicServiceEventListener's onMediaStoreChanged,
 * so one method can implement both.
 */
package com.raldelix.backend.interfaces;

public interface VKServiceEventListener {

    void onMediaStoreChanged();
}
