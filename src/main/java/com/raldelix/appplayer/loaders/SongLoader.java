/*
 * Builds Song lists and cached answers from two kinds of cursor. Media store cursors made by
 * makeSongCursor are filtered by BASE_SELECTION and read by column position. Cursors over the
 * app's cache provider are read by column name. Each reader walks the cursor with moveToNext and
 * then closes it, so a caller must not reuse a cursor it passes in. A null cursor gives an empty
 * or default result. The public media store loaders wrap their list in a one-item Observable that
 * is built at call time.
 */
package com.raldelix.appplayer.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldelix.appplayer.database.CacheSongsContentProvider;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.CacheFiles;
import com.raldelix.appplayer.model.vk.CacheResponse;
import com.raldelix.appplayer.model.vk.SuggestionsViewType;

import java.util.ArrayList;

import io.reactivex.Observable;

public class SongLoader {
    /** Music rows only, with a title. */
    protected static final String BASE_SELECTION = AudioColumns.IS_MUSIC + "=1 AND " + AudioColumns.TITLE + " != ''";
    /**
     * getSongFromCursor reads these columns by index, so adding or moving a column means updating
     * that method too.
     */
    protected static final String[] BASE_PROJECTION = {BaseColumns._ID, AudioColumns.TITLE, AudioColumns.TRACK,
            AudioColumns.YEAR, AudioColumns.DURATION, AudioColumns.DATA, AudioColumns.DATE_MODIFIED,
            AudioColumns.ALBUM_ID, AudioColumns.ALBUM, AudioColumns.ARTIST_ID, AudioColumns.ARTIST};

    /**
     * Every song of the device's media store, by title.
     */
    @NonNull
    public static Observable<ArrayList<Song>> getAllSongs(@NonNull Context context) {
        // A null selection and null arguments leave only BASE_SELECTION in force, sorted in the
        // media store's default order.
        return Observable.just(getSongs(makeSongCursor(context, null, null)));
    }

    /**
     * The songs of a media store cursor made by makeSongCursor; the cursor is closed.
     */
    @NonNull
    public static ArrayList<Song> getSongs(@Nullable Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor != null) {
            // On a fresh cursor, moveToNext starts before the first row and returns false once
            // past the last, so an empty cursor gives an empty list.
            while (cursor.moveToNext()) {
                songs.add(getSongFromCursor(cursor));
            }
            // The cursor is closed here, so the caller's cursor is used up.
            cursor.close();
        }
        return songs;
    }

    /**
     * A local song from the current row: the columns of BASE_PROJECTION, in that order.
     */
    @NonNull
    private static Song getSongFromCursor(@NonNull Cursor cursor) {
        // Index 0 is _ID, read as an int. The second argument and the trailing nulls, zeros and
        // falses leave the rest of the constructor's fields at their defaults for a local song.
        return new Song(cursor.getInt(0), 0, cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7),
                cursor.getString(8), cursor.getLong(9), cursor.getString(10), null, null, null, null,
                0, 0, false, false, 0);
    }

    /**
     * Same as the four-argument form, using the media store's default sort order.
     */
    @Nullable
    public static Cursor makeSongCursor(@NonNull Context context, @Nullable String selection, String[] selectionValues) {
        return makeSongCursor(context, selection, selectionValues, Media.DEFAULT_SORT_ORDER);
    }

    /**
     * The music rows matching the selection, BASE_PROJECTION's columns; null if the store can't be read.
     */
    @Nullable
    public static Cursor makeSongCursor(@NonNull Context context, @Nullable String selection, String[] selectionValues, String sortOrder) {
        // The caller's selection is joined after BASE_SELECTION with AND. For example,
        // "album_id=?" becomes "is_music=1 AND title != '' AND album_id=?". A null or blank
        // selection leaves BASE_SELECTION alone. The caller's text is not wrapped in parentheses,
        // so a selection with a top-level OR must bring its own, as SearchQueryHelper does.
        selection = selection != null && !selection.trim().isEmpty() ? BASE_SELECTION + " AND " + selection : BASE_SELECTION;
        try {
            return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, BASE_PROJECTION, selection, selectionValues, sortOrder);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The cached VK songs, one per row of the cache table.
     */
    @NonNull
    public static ArrayList<Song> getSongsVK(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(getSongVKFromCursor(cursor));
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * The cached VK songs whose file is still on the device.
     */
    @NonNull
    public static ArrayList<Song> getSongsVKCached(Cursor cursor) {
        // getSongsVK has already closed the cursor. The result keeps, in cursor order, only the
        // songs whose isCached() is true.
        ArrayList<Song> songs = getSongsVK(cursor);
        ArrayList<Song> cached = new ArrayList<>();
        for (Song song : songs) {
            if (song.isCached()) {
                cached.add(song);
            }
        }
        return cached;
    }

    /**
     * Each field is read by column name through getInt and getString. A column missing from the
     * cursor throws IllegalArgumentException instead of reading the wrong value.
     */
    private static Song getSongVKFromCursor(Cursor cursor) {
        Song song = new Song();
        song.setId(getInt(cursor, CacheSongsContentProvider.ID));
        song.setOwnerId(getInt(cursor, CacheSongsContentProvider.OWNER_ID));
        song.setArtist(getString(cursor, CacheSongsContentProvider.ARTIST));
        song.setTitle(getString(cursor, CacheSongsContentProvider.TITLE));
        song.setDuration(getInt(cursor, CacheSongsContentProvider.DURATION));
        song.setUrl(getString(cursor, CacheSongsContentProvider.URL));
        song.setCacheFile(getString(cursor, CacheSongsContentProvider.CACHE_PATH));
        song.setLyricsId(getInt(cursor, CacheSongsContentProvider.LYRICS_ID));
        song.setAlbumId(getInt(cursor, CacheSongsContentProvider.ALBUM_ID));
        song.setGenre(getInt(cursor, CacheSongsContentProvider.GENRE));
        song.setAccessKey(getString(cursor, CacheSongsContentProvider.ACCESS_KEY));
        song.setAlbumCover(getString(cursor, CacheSongsContentProvider.ALBUM_COVER));
        song.setOriginalId(getInt(cursor, CacheSongsContentProvider.ORIGINAL_ID));
        // The flags are stored as integers, and only 1 counts as true.
        song.setExplicit(getInt(cursor, CacheSongsContentProvider.IS_EXPLICIT) == 1);
        song.setLicensed(getInt(cursor, CacheSongsContentProvider.IS_LICENSED) == 1);
        song.setMiniAlbumCover(getString(cursor, CacheSongsContentProvider.ALBUM_COVER_MINI));
        song.setDateModified(getInt(cursor, CacheSongsContentProvider.DATE));
        return song;
    }

    @NonNull
    public static CacheFiles getMyCacheFilesResponse(Cursor cursor) {
        // Each row adds its TITLE with its PATH to getFiles(), in cursor order. A null cursor
        // returns a new CacheFiles untouched.
        CacheFiles cacheFiles = new CacheFiles();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                cacheFiles.getFiles().put(getString(cursor, CacheSongsContentProvider.TITLE), getString(cursor, CacheSongsContentProvider.PATH));
            }
            cursor.close();
        }
        return cacheFiles;
    }

    /**
     * The stored answers, each followed by the column that keys it (its id or its date).
     */
    @NonNull
    public static ArrayList<String> getMyString2Response(Cursor cursor) {
        ArrayList<String> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(getString(cursor, CacheSongsContentProvider.RESPONSE));
                // Column 0 is whatever the query projected first. The list therefore alternates
                // answer and key: answers at even indices, keys at odd ones. For example, two rows
                // give [a, 5, b, 7].
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The stored answers, oldest first.
     */
    @NonNull
    public static ArrayList<String> getMyStringResponse(Cursor cursor) {
        ArrayList<String> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(getString(cursor, CacheSongsContentProvider.RESPONSE));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The search history, newest first.
     */
    @NonNull
    public static ArrayList<SuggestionsViewType> getMySearch(Cursor cursor, Context context) {
        ArrayList<SuggestionsViewType> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Inserting at index 0 reverses the cursor order, so the last row read ends up
                // first.
                list.add(0, new SuggestionsViewType.ContentItem(getString(cursor, CacheSongsContentProvider.TITLE)));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The newest stored answer for "my songs".
     */
    @NonNull
    public static CacheResponse getMySongsStringResponse(Cursor cursor) {
        // A default CacheResponse is returned when the cursor is null or empty.
        CacheResponse response = new CacheResponse();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row replaces the previous one, so the result comes from the cursor's last
                // row. The query's sort order decides which row that is.
                response = new CacheResponse(getInt(cursor, CacheSongsContentProvider.ID),
                        getInt(cursor, CacheSongsContentProvider.DATE_RESPONSE),
                        getString(cursor, CacheSongsContentProvider.RESPONSE));
            }
            cursor.close();
        }
        return response;
    }

    /**
     * Looks the column up by name and throws IllegalArgumentException if the cursor lacks it.
     */
    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Same lookup as getInt, returning the column's text.
     */
    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
