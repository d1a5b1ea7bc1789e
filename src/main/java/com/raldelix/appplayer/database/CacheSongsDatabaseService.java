/*
 * Wraps content-provider reads and writes for a local song cache, cached-file records, saved
 * search keywords and stored response strings, all as static methods over the contentResolver
 * inherited from BaseDatabaseService. Writers build ContentValues with the createContentValues
 * helpers, then either insert directly or first query for an existing row and then update, insert
 * or skip. Readers pass the query Cursor to a SongLoader converter. Every provider call sits in a
 * try block that swallows exceptions, so failed writes are silent and failed reads fall back to 0,
 * an empty list or a fresh empty object instead of throwing.
 */
package com.raldelix.appplayer.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.CacheFiles;
import com.raldelix.appplayer.model.vk.CacheResponse;
import com.raldelix.appplayer.model.vk.SuggestionsViewType;

import java.io.File;
import java.util.ArrayList;

public class CacheSongsDatabaseService extends BaseDatabaseService {

    /**
     * Upserts a song into the cache table, keyed by the pair of id and owner_id: a matching row is
     * overwritten with every column from the song, otherwise a new row is inserted. The existence
     * check concatenates the two numbers into its selection, while the update binds them as
     * arguments; both select the same pair.
     */
    public static void addCache(Song info) {
        try {
            ContentValues values = createContentValuesFromSong(info);
            Cursor cursor = contentResolver.query(CacheSongsContentProvider.CONTENT_URI_CACHE, null, "id = " + info.getId() + " AND owner_id = " + info.getOwnerId(), null, null);
            // A null cursor counts as no match, so the song is inserted.
            if (cursor != null && cursor.getCount() > 0) {
                String[] selectionArgs = {String.valueOf(info.getId()), String.valueOf(info.getOwnerId())};
                contentResolver.update(CacheSongsContentProvider.CONTENT_URI_CACHE, values, "id == ? AND owner_id == ?", selectionArgs);
            } else {
                contentResolver.insert(CacheSongsContentProvider.CONTENT_URI_CACHE, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores a search keyword at most once: the keyword is trimmed, blank input is dropped, and a
     * row is inserted only when no existing title equals it. For example "  rock " is saved as
     * "rock", and a second call with "rock" adds nothing.
     */
    public static void addSearchRequest(String keywords) {
        try {
            keywords = keywords.trim();
            if (keywords.isEmpty()) {
                return;
            }
            ContentValues contentValues = createContentValuesSearchRequest(keywords);
            String[] selectionArgs = {keywords.trim()};
            Cursor cursor = contentResolver.query(CacheSongsContentProvider.CONTENT_URI_MY_SEARCH, null, "title == ?", selectionArgs, null);
            // A null cursor is handled like an existing match, so nothing is inserted when the
            // query returns no cursor.
            if (cursor == null || cursor.getCount() != 0) {
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                contentResolver.insert(CacheSongsContentProvider.CONTENT_URI_MY_SEARCH, contentValues);
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void clearMySearch() {
        try {
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_SEARCH, null, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Counts every row in the cache-files table; a null cursor or an exception leaves the result
     * at 0.
     */
    public static int countCacheFiles() {
        int count = 0;
        try {
            Cursor cursor = contentResolver.query(CacheSongsContentProvider.CONTENT_URI_MY_CACHE_FILES, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * The file name goes into the title column, which is the key that updateCacheFiles and
     * deleteFromCacheFiles look up.
     */
    public static ContentValues createContentValuesCacheFiles(String fileName, String path) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.TITLE, fileName);
        contentValues.put("path", path);
        return contentValues;
    }

    /**
     * Maps each song field to its column; the two booleans are stored as 1 or 0, and the
     * modification date goes into a column named date.
     */
    public static ContentValues createContentValuesFromSong(Song audio) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.ID, audio.getId());
        contentValues.put(DatabaseHelper.OWNER_ID, audio.getOwnerId());
        contentValues.put(DatabaseHelper.ARTIST, audio.getArtist());
        contentValues.put(DatabaseHelper.TITLE, audio.getTitle());
        contentValues.put(DatabaseHelper.DURATION, audio.getDuration());
        contentValues.put(DatabaseHelper.URL, audio.getUrl());
        contentValues.put(DatabaseHelper.CACHE_PATH, audio.getCachePath());
        contentValues.put(DatabaseHelper.LYRICS_ID, audio.getLyricsId());
        contentValues.put(DatabaseHelper.ALBUM_ID, audio.getAlbumId());
        contentValues.put(DatabaseHelper.GENRE, audio.getGenre());
        contentValues.put(DatabaseHelper.ACCESS_KEY, audio.getAccessKey());
        contentValues.put(DatabaseHelper.ALBUM_COVER, audio.getAlbumCover());
        contentValues.put(DatabaseHelper.ORIGINAL_ID, audio.getOriginalId());
        contentValues.put(DatabaseHelper.IS_EXPLICIT, audio.isExplicit() ? 1 : 0);
        contentValues.put(DatabaseHelper.IS_LICENSED, audio.isLicensed() ? 1 : 0);
        contentValues.put(DatabaseHelper.ALBUM_COVER_MINI, audio.getMiniAlbumCover());
        contentValues.put("date", audio.getDateModified());
        return contentValues;
    }

    /**
     * Row holding a raw response string for an id, plus the time it was stored, in whatever
     * seconds value the caller passes.
     */
    public static ContentValues createContentValuesMy(int id, int date, String response) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.ID, id);
        contentValues.put("date_response", date);
        contentValues.put(DatabaseHelper.RESPONSE, response);
        return contentValues;
    }

    public static ContentValues createContentValuesPlaylistSongs(int playlistId, String response) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.ID, playlistId);
        contentValues.put(DatabaseHelper.RESPONSE, response);
        return contentValues;
    }

    /**
     * Same as createContentValuesMy, without the id column.
     */
    public static ContentValues createContentValuesResponse(int date, String response) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date_response", date);
        contentValues.put(DatabaseHelper.RESPONSE, response);
        return contentValues;
    }

    public static ContentValues createContentValuesSearchRequest(String request) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.TITLE, request);
        return contentValues;
    }

    /**
     * Empties the response tables behind the MY, MY_WALL, MY_PLAYLISTS, MY_FRIENDS, MY_GROUPS and
     * MY_CATALOG URIs, in that order. The song cache, cache-files, search and playlist-songs
     * tables are left alone. If one delete throws, the deletes after it are skipped.
     */
    public static void deleteAll() {
        try {
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY, null, null);
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_WALL, null, null);
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_PLAYLISTS, null, null);
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_FRIENDS, null, null);
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_GROUPS, null, null);
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_CATALOG, null, null);
        } catch (Exception ignored) {
        }
    }

    public static void deleteAllCache() {
        try {
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_CACHE, null, null);
        } catch (Exception ignored) {
        }
    }

    public static void deleteCacheFiles() {
        try {
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_CACHE_FILES, null, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the song's row from the cache table by id and owner_id, then always removes its
     * cache-files record, even when the first delete threw.
     */
    public static void deleteFromCache(Song info) {
        try {
            String[] selectionArgs = {String.valueOf(info.getId()), String.valueOf(info.getOwnerId())};
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_CACHE, "id == ? AND owner_id == ?", selectionArgs);
        } catch (Exception ignored) {
        }
        deleteFromCacheFiles(info);
    }

    public static void deleteFromCacheFiles(Song info) {
        try {
            // The key is the owner id, an underscore and the song id: owner 5 and song 42 give
            // "5_42".
            String[] selectionArgs = {info.getOwnerId() + "_" + info.getId()};
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_CACHE_FILES, "title == ?", selectionArgs);
        } catch (Exception ignored) {
        }
    }

    public static void deleteMyPlaylistSongsResponse(int playlistId) {
        try {
            String[] selectionArgs = {String.valueOf(playlistId)};
            contentResolver.delete(CacheSongsContentProvider.CONTENT_URI_MY_PLAYLIST_SONGS, "id == ?", selectionArgs);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes every row behind the given uri; the caller chooses the table.
     */
    public static void deleteMyResponse(Uri uri) {
        try {
            contentResolver.delete(uri, null, null);
        } catch (Exception ignored) {
        }
    }

    @NonNull
    public static ArrayList<Song> getAllCacheSongs() {
        try {
            return SongLoader.getSongsVK(contentResolver.query(CacheSongsContentProvider.CONTENT_URI_CACHE, null, null, null, null));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Runs the same full-table query as getAllCacheSongs but converts it with
     * SongLoader.getSongsVKCached instead.
     */
    @NonNull
    public static ArrayList<Song> getAllCached() {
        try {
            return SongLoader.getSongsVKCached(contentResolver.query(CacheSongsContentProvider.CONTENT_URI_CACHE, null, null, null, null));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @NonNull
    public static CacheFiles getCacheFiles() {
        try {
            return SongLoader.getMyCacheFilesResponse(contentResolver.query(CacheSongsContentProvider.CONTENT_URI_MY_CACHE_FILES, null, null, null, null));
        } catch (Exception e) {
            return new CacheFiles();
        }
    }

    /**
     * Reads every row behind uri through SongLoader.getMyString2Response;
     * getMyPlaylistSongsResponse applies the same converter to one playlist's rows.
     */
    @NonNull
    public static ArrayList<String> getMy2Response(Uri uri) {
        try {
            return SongLoader.getMyString2Response(contentResolver.query(uri, null, null, null, null));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @NonNull
    public static ArrayList<String> getMyPlaylistSongsResponse(int playlistId) {
        try {
            String[] selectionArgs = {String.valueOf(playlistId)};
            return SongLoader.getMyString2Response(contentResolver.query(CacheSongsContentProvider.CONTENT_URI_MY_PLAYLIST_SONGS, null, "id == ?", selectionArgs, null));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @NonNull
    public static ArrayList<String> getMyResponse(Uri uri) {
        try {
            return SongLoader.getMyStringResponse(contentResolver.query(uri, null, null, null, null));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The context is only passed through to SongLoader.getMySearch.
     */
    @NonNull
    public static ArrayList<SuggestionsViewType> getMySearch(Context context) {
        try {
            return SongLoader.getMySearch(contentResolver.query(CacheSongsContentProvider.CONTENT_URI_MY_SEARCH, null, null, null, null), context);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @NonNull
    public static CacheResponse getMySongResponse(Uri uri) {
        try {
            return SongLoader.getMySongsStringResponse(contentResolver.query(uri, null, null, null, null));
        } catch (Exception e) {
            return new CacheResponse();
        }
    }

    /**
     * Upserts the response for one playlist: an existing row with that id is updated in place,
     * otherwise a row is added. As long as writes go through here, each playlist id keeps a single
     * row.
     */
    public static void insertMyPlaylistSongsResponse(int playlistId, String response) {
        try {
            ContentValues newValues = createContentValuesPlaylistSongs(playlistId, response);
            String[] whereArgs = {String.valueOf(playlistId)};
            Cursor cursor = contentResolver.query(CacheSongsContentProvider.CONTENT_URI_MY_PLAYLIST_SONGS, null, "id == ?", whereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                contentResolver.update(CacheSongsContentProvider.CONTENT_URI_MY_PLAYLIST_SONGS, newValues, "id == ?", whereArgs);
            } else {
                contentResolver.insert(CacheSongsContentProvider.CONTENT_URI_MY_PLAYLIST_SONGS, newValues);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Inserts a new row stamped with the current time in whole seconds cast to int; for example
     * 2500 ms becomes 2.
     */
    public static void insertMyResponse(String response, Uri uri) {
        try {
            contentResolver.insert(uri, createContentValuesResponse((int) (System.currentTimeMillis() / 1000), response));
        } catch (Exception ignored) {
        }
    }

    /**
     * Like insertMyResponse, but also stores ownerId in the id column.
     */
    public static void insertMySongResponse(int ownerId, String response, Uri uri) {
        try {
            contentResolver.insert(uri, createContentValuesMy(ownerId, (int) (System.currentTimeMillis() / 1000), response));
        } catch (Exception ignored) {
        }
    }

    /**
     * Records a file on disk in the cache-files table once per file name. Its name and absolute
     * path are inserted only if no row already has that title, so an existing row keeps its old
     * path.
     */
    public static void updateCacheFiles(File file) {
        try {
            ContentValues contentValues = createContentValuesCacheFiles(file.getName(), file.getAbsolutePath());
            String[] selectionArgs = {file.getName().trim()};
            Cursor cursor = contentResolver.query(CacheSongsContentProvider.CONTENT_URI_MY_CACHE_FILES, null, "title == ?", selectionArgs, null);
            // A null cursor is handled like an existing row, so nothing is inserted.
            if (cursor == null || cursor.getCount() != 0) {
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                contentResolver.insert(CacheSongsContentProvider.CONTENT_URI_MY_CACHE_FILES, contentValues);
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
