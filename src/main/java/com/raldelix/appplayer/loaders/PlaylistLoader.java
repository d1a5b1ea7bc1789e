/*
 * Reads the id and name of each media store playlist into a Playlist and returns the whole list as
 * a one-item Observable. A SecurityException or a null cursor gives an empty list.
 */
package com.raldelix.appplayer.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.PlaylistsColumns;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.model.Playlist;

import java.util.ArrayList;

import io.reactivex.Observable;

@SuppressWarnings("deprecation")
public class PlaylistLoader {

    /**
     * The local playlists of the device's media store, by name.
     */
    @NonNull
    public static Observable<ArrayList<Playlist>> getAllPlaylists(@NonNull Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // Try-with-resources closes the cursor. Only _ID and NAME are projected, in that order,
        // which the positional reads at indices 0 and 1 rely on.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID, PlaylistsColumns.NAME}, null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER)) {
            // The query may return null, which ends the loop at once.
            while (cursor != null && cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
        } catch (SecurityException ignored) {
        }
        return Observable.just(playlists);
    }
}
