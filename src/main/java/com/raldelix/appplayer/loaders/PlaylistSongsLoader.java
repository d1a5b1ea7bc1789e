/*
 * Reads a playlist's member rows from the media store and turns each into a PlaylistSong. Each one
 * holds both the song's audio id and the member row's own _ID. Rows that fail
 * SongLoader.BASE_SELECTION are left out, and a SecurityException ends the read with whatever rows
 * were already collected.
 */
package com.raldelix.appplayer.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Playlists.Members;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.model.PlaylistSong;
import com.raldelix.appplayer.model.Song;

import java.util.ArrayList;

import io.reactivex.Observable;

@SuppressWarnings("deprecation")
public class PlaylistSongsLoader {

    /**
     * The playlist's songs in play order, each a PlaylistSong.
     */
    @NonNull
    public static Observable<ArrayList<Song>> getPlaylistSongList(@NonNull Context context, int playlistId) {
        ArrayList<Song> songs = new ArrayList<>();
        // The positional reads below depend on this projection order: AUDIO_ID first and the
        // member row's _ID last. The selection arguments are null because BASE_SELECTION has no
        // placeholders.
        try (Cursor cursor = context.getContentResolver().query(Members.getContentUri(MediaStore.VOLUME_EXTERNAL, playlistId),
                new String[]{Members.AUDIO_ID, AudioColumns.TITLE, AudioColumns.TRACK, AudioColumns.YEAR,
                        AudioColumns.DURATION, AudioColumns.DATA, AudioColumns.DATE_MODIFIED, AudioColumns.ALBUM_ID,
                        AudioColumns.ALBUM, AudioColumns.ARTIST_ID, AudioColumns.ARTIST, BaseColumns._ID},
                SongLoader.BASE_SELECTION, null, Members.DEFAULT_SORT_ORDER)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column 0, the audio id, is read as an int and becomes the Song id. Column 11,
                // the member row's _ID, becomes idInPlayList. The playlistId argument is stored as
                // given.
                songs.add(new PlaylistSong(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7), cursor.getString(8),
                        cursor.getLong(9), cursor.getString(10), playlistId, cursor.getLong(11)));
            }
        } catch (SecurityException ignored) {
        }
        return Observable.just(songs);
    }
}
