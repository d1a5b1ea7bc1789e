/*
 * Parses one catalog block's title, audio list and playlist list. Each item is handed to the parse
 * method of Song or VKPlaylist.
 */
package com.raldelix.appplayer.model.vk;

import com.raldelix.appplayer.model.Song;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One block of the VK audio catalog: {id, title, audios: [audio...], playlists: [playlist...]}.
 */
public class AudioCatalog {

    protected String title;
    /**
     * The lists are final and parse only appends to them, so calling parse twice on one object
     * collects items from both calls.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private final ArrayList<VKPlaylist> playlists = new ArrayList<>();

    public AudioCatalog parse(JSONObject jsonObject) {
        title = jsonObject.optString("title");
        JSONArray audios = jsonObject.optJSONArray("audios");
        // A missing or non-array "audios" value gives null, so the loop never runs. Entries that
        // are not objects are skipped.
        for (int i = 0; audios != null && i < audios.length(); i++) {
            JSONObject audio = audios.optJSONObject(i);
            if (audio != null) songs.add(new Song().parse(audio));
        }
        JSONArray items = jsonObject.optJSONArray("playlists");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject playlist = items.optJSONObject(i);
            if (playlist != null) playlists.add(new VKPlaylist().parse(playlist));
        }
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }

    public ArrayList<VKPlaylist> getPlaylists() {
        return playlists;
    }
}
