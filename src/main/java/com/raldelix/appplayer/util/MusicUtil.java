package com.raldelix.appplayer.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MusicUtil {

    /** The song's row in the device's media store. */
    @NonNull
    public static Uri getSongFileUri(long songId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }

    /** Shares the local song's file, through its media store uri. */
    @NonNull
    public static Intent createShareSongFileIntent(@NonNull Song song, Context context) {
        return new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, getSongFileUri(song.id))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setType("audio/*");
    }

    /** Shares the VK song as text: what is playing, and its link when it has one. */
    @NonNull
    public static Intent createShareSongVKIntent(@NonNull Song song, @NonNull Context context) {
        String text = context.getString(R.string.currently_listening_to_x_by_x, song.title, song.artistName);
        if (!TextUtils.isEmpty(song.getUrl())) text += "\n" + song.getUrl();
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    @NonNull
    public static String getReadableDurationString(long songDurationMillis) {
        long seconds = songDurationMillis / 1000;
        long minutes = seconds / 60;
        if (minutes < 60) {
            return String.format(Locale.getDefault(), "%01d:%02d", minutes, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d:%02d", minutes / 60, minutes % 60, seconds % 60);
    }

    /**
     * Deletes the songs' files and their media store rows (which drops them from every playlist).
     */
    public static void deleteTracks(@NonNull Context context, @NonNull List<Song> songs) {
        int deleted = 0;
        for (Song song : songs) {
            if (song.data != null) {
                File file = new File(song.data);
                if (file.exists() && !file.delete()) continue;
            }
            context.getContentResolver().delete(getSongFileUri(song.id), null, null);
            deleted++;
        }
        Toast.makeText(context, context.getString(R.string.deleted_x_songs, deleted), Toast.LENGTH_SHORT).show();
        PlaylistsUtil.notifyChanged(context);
    }
}
