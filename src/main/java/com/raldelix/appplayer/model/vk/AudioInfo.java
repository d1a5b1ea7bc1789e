package com.raldelix.appplayer.model.vk;

/**
 * Extra audio details a Song carries (Song.getAudioInfo()). Nothing in the app reads any yet, so
 * it holds no fields.
 */
public class AudioInfo {

    public AudioInfo() {}
}
