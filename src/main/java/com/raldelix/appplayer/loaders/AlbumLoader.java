/*
 * Loads one album's songs from the media store through SongLoader. Observable.just takes a
 * finished value, so the query runs when getAlbum is called, not when the Observable is subscribed
 * to.
 */
package com.raldelix.appplayer.loaders;

import android.content.Context;
import android.provider.MediaStore.Audio.AudioColumns;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.model.Album;

import io.reactivex.Observable;

public class AlbumLoader {

    /**
     * The album's songs in disc and track order.
     */
    @NonNull
    public static Observable<Album> getAlbum(@NonNull Context context, int albumId) {
        // Songs that share a TRACK value fall back to TITLE_KEY order.
        return Observable.just(new Album(SongLoader.getSongs(SongLoader.makeSongCursor(context,
                AudioColumns.ALBUM_ID + "=?", new String[]{String.valueOf(albumId)},
                AudioColumns.TRACK + ", " + AudioColumns.TITLE_KEY))));
    }
}
