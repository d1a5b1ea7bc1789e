package com.raldelix.appplayer.helper;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The local songs a "play from search" request asks for.
 */
public class SearchQueryHelper {

    /**
     * The songs matching the artist, album and title the extras name, the closest match first:
     * all three, then artist and title, album and title, artist, album, title; then the free
     * query against title, artist or album.
     */
    @NonNull
    public static ArrayList<Song> getSongs(@NonNull Context context, @NonNull Bundle extras) {
        String artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
        String album = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM);
        String title = extras.getString(MediaStore.EXTRA_MEDIA_TITLE);
        String[][] tries = {{artist, album, title}, {artist, null, title}, {null, album, title},
                {artist, null, null}, {null, album, null}, {null, null, title}};
        for (String[] names : tries) {
            ArrayList<Song> songs = find(context, names);
            if (!songs.isEmpty()) return songs;
        }
        String query = extras.getString(SearchManager.QUERY);
        if (query == null || query.trim().isEmpty()) return new ArrayList<>();
        String like = "%" + query.trim().toLowerCase(Locale.ROOT) + "%";
        return SongLoader.getSongs(SongLoader.makeSongCursor(context, "(LOWER(" + AudioColumns.TITLE + ") LIKE ? OR LOWER("
                + AudioColumns.ARTIST + ") LIKE ? OR LOWER(" + AudioColumns.ALBUM + ") LIKE ?)", new String[]{like, like, like}));
    }

    /** Songs whose artist, album and title equal the given ones (case aside); none if all are null. */
    private static ArrayList<Song> find(Context context, String[] names) {
        String[] columns = {AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.TITLE};
        StringBuilder selection = new StringBuilder();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            if (names[i] == null || names[i].trim().isEmpty()) continue;
            if (selection.length() > 0) selection.append(" AND ");
            selection.append("LOWER(").append(columns[i]).append(") = ?");
            values.add(names[i].trim().toLowerCase(Locale.ROOT));
        }
        if (values.isEmpty()) return new ArrayList<>();
        return SongLoader.getSongs(SongLoader.makeSongCursor(context, selection.toString(), values.toArray(new String[0])));
    }
}
