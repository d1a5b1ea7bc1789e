/*
 * Manages local playlists in the device's media store through the context's content resolver: it
 * creates them, adds songs, removes entries, renames them and deletes them. Names resolve to ids
 * through getPlaylistId, which gives -1 when no row matches, and createPlaylist uses that to reuse
 * a playlist of the same name. addToPlaylist, removeFromPlaylist, renamePlaylist and
 * deletePlaylists each end with notifyChanged, and createPlaylist does too when it adds a row, so
 * one broadcast follows each batch of writes.
 */
package com.raldelix.appplayer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists.Members;
import android.provider.MediaStore.Audio.PlaylistsColumns;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Playlist;
import com.raldelix.appplayer.model.PlaylistSong;
import com.raldelix.appplayer.model.Song;
import com.raldelix.backend.RelaxConstants;

import java.util.List;

/**
 * Local playlists, kept in the device's media store.
 */
@SuppressWarnings("deprecation")
public class PlaylistsUtil {
    /**
     * The external volume's playlist table; a single playlist's row is this uri with its id
     * appended.
     */
    private static final Uri PLAYLISTS = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    public static boolean doesPlaylistExist(@NonNull Context context, @NonNull String name) {
        return getPlaylistId(context, name) != -1;
    }

    /**
     * Creates the playlist unless one of that name exists; returns its id, or -1 on failure.
     */
    public static long createPlaylist(@NonNull Context context, @NonNull String name) {
        long id = getPlaylistId(context, name);
        // -1 means no playlist has that name; an existing id comes back as it is, with no toast
        // and no broadcast.
        if (id == -1) {
            ContentValues values = new ContentValues();
            values.put(PlaylistsColumns.NAME, name);
            Uri uri = context.getContentResolver().insert(PLAYLISTS, values);
            // A null uri means the provider added no row, so there is no id to parse.
            if (uri == null) {
                Toast.makeText(context, R.string.could_not_create_playlist, Toast.LENGTH_SHORT).show();
                return -1;
            }
            // parseId reads the last path segment, so a new row at .../playlists/42 gives 42.
            id = ContentUris.parseId(uri);
            Toast.makeText(context, context.getString(R.string.created_playlist_x, name), Toast.LENGTH_SHORT).show();
            notifyChanged(context);
        }
        return id;
    }

    /**
     * Appends the songs to the end of the playlist.
     */
    public static void addToPlaylist(@NonNull Context context, @NonNull List<Song> songs, long playlistId, boolean showToastOnFinish) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Members.getContentUri(MediaStore.VOLUME_EXTERNAL, playlistId);
        int inserted = 0;
        // One insert per song with only the audio id set; a song listed twice gets two inserts.
        for (Song song : songs) {
            ContentValues values = new ContentValues();
            values.put(Members.AUDIO_ID, song.id);
            // Only inserts that return a uri are counted, so five songs with one refused report 4.
            if (resolver.insert(uri, values) != null) inserted++;
        }
        if (showToastOnFinish) {
            // getPlaylistName costs one more query and gives an empty name if the playlist row is
            // gone.
            Toast.makeText(context, context.getString(R.string.inserted_x_songs_into_playlist_x, inserted,
                    getPlaylistName(context, playlistId)), Toast.LENGTH_SHORT).show();
        }
        notifyChanged(context);
    }

    public static void removeFromPlaylist(@NonNull Context context, @NonNull List<PlaylistSong> songs) {
        // Each entry names its own playlist, so one call may touch several playlists. The row is
        // picked by its member id, not the audio id, so only that one entry of a repeated song is
        // removed.
        for (PlaylistSong song : songs) {
            context.getContentResolver().delete(Members.getContentUri(MediaStore.VOLUME_EXTERNAL, song.playlistId),
                    BaseColumns._ID + "=?", new String[]{String.valueOf(song.idInPlayList)});
        }
        notifyChanged(context);
    }

    public static void renamePlaylist(@NonNull Context context, long id, String newName) {
        ContentValues values = new ContentValues();
        values.put(PlaylistsColumns.NAME, newName);
        // The row is updated by its id; nothing here checks the new name against other playlists.
        context.getContentResolver().update(ContentUris.withAppendedId(PLAYLISTS, id), values, null, null);
        notifyChanged(context);
    }

    public static void deletePlaylists(@NonNull Context context, @NonNull List<Playlist> playlists) {
        for (Playlist playlist : playlists) {
            context.getContentResolver().delete(ContentUris.withAppendedId(PLAYLISTS, playlist.id), null, null);
        }
        notifyChanged(context);
    }

    private static long getPlaylistId(Context context, String name) {
        try (Cursor cursor = context.getContentResolver().query(PLAYLISTS, new String[]{BaseColumns._ID},
                PlaylistsColumns.NAME + "=?", new String[]{name}, null)) {
            // Gives the first matching row's id, or -1 when the query returns null or no rows; the
            // try block closes the cursor either way.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static String getPlaylistName(Context context, long id) {
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(PLAYLISTS, id),
                new String[]{PlaylistsColumns.NAME}, null, null, null)) {
            // An empty string, not null, when the row is missing.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /** The lists on screen reload on this broadcast. */
    static void notifyChanged(Context context) {
        context.sendBroadcast(new Intent(RelaxConstants.MEDIA_STORE_CHANGED));
    }
}
