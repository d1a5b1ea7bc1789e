/*
 * Loads an artist's songs from the media store by artist id through SongLoader, wrapped in a
 * one-item Observable that is built at call time.
 */
package com.raldelix.appplayer.loaders;

import android.content.Context;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.model.Song;

import java.util.ArrayList;

import io.reactivex.Observable;

public class ArtistSongLoader {

    /**
     * The artist's songs, by title.
     */
    @NonNull
    public static Observable<ArrayList<Song>> getArtistSongList(@NonNull Context context, int artistId) {
        // The id goes in as a bound selection argument. If the store can't be read, this gives an
        // empty list, not an error.
        return Observable.just(SongLoader.getSongs(SongLoader.makeSongCursor(context,
                AudioColumns.ARTIST_ID + "=?", new String[]{String.valueOf(artistId)}, Media.DEFAULT_SORT_ORDER)));
    }
}
