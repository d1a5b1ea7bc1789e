/*
 * Collects a playlist's songs by running Song.parse on each object in the audios array. Entries
 * that are not objects are skipped, and a missing array or null input leaves the list empty.
 */
package com.raldelix.appplayer.model.vk;

import com.raldelix.appplayer.model.Song;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "response" of execute.getPlaylist: {playlist: {...}, audios: [audio...]}. A null object
 * gives no songs.
 */
public class VKPlaylistDetails {

    private final ArrayList<Song> songs = new ArrayList<>();

    public VKPlaylistDetails parse(JSONObject jsonObject) {
        JSONArray audios = jsonObject != null ? jsonObject.optJSONArray("audios") : null;
        for (int i = 0; audios != null && i < audios.length(); i++) {
            JSONObject audio = audios.optJSONObject(i);
            if (audio != null) songs.add(new Song().parse(audio));
        }
        return this;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
