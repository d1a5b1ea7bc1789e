// Stand-in for the device's media store provider (authority "media"), used because there is no
// device here. It keeps audio, album, artist and playlist rows in SQLite under the column names
// and URIs of android.provider.MediaStore, and fills the audio rows from the audio files of the
// folder named by the system property "appplayer.music.dir" (default: the public Music folder).
package com.raldelix.stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists.Members;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MediaStoreProvider extends ContentProvider {
    /** System property naming the folder whose audio files fill the store. */
    public static final String MUSIC_DIR_PROPERTY = "appplayer.music.dir";
    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private static final String DATABASE = "mediastore-standin.db";
    private static final String ID = MediaStore.Audio.Media._ID;
    private static final String UNKNOWN = MediaStore.UNKNOWN_STRING;

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTIST_ID = 6;
    private static final int ARTIST_ALBUMS = 7;
    private static final int PLAYLISTS = 8;
    private static final int PLAYLIST_ID = 9;
    private static final int MEMBERS = 10;
    private static final int MEMBER_ID = 11;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the external volumes are registered, so an internal-volume URI or a genres URI
        // fails in match with IllegalArgumentException. The platform's media store also serves the
        // internal volume and audio genres.
        for (String volume : new String[] {MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_EXTERNAL_PRIMARY}) {
            MATCHER.addURI(AUTHORITY, volume + "/audio/media", AUDIO);
            MATCHER.addURI(AUTHORITY, volume + "/audio/media/#", AUDIO_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/albums", ALBUMS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/albums/#", ALBUM_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/artists", ARTISTS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/artists/#", ARTIST_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/artists/#/albums", ARTIST_ALBUMS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists", PLAYLISTS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists/#", PLAYLIST_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists/#/members", MEMBERS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists/#/members/#", MEMBER_ID);
        }
    }

    /** The audio columns, as the audio table holds them and the members view repeats them. */
    private static final String[] AUDIO_COLUMNS = {
            "_data TEXT UNIQUE", "_display_name TEXT", "_size INTEGER", "mime_type TEXT",
            "date_added INTEGER", "date_modified INTEGER", "title TEXT", "title_key TEXT",
            "track INTEGER DEFAULT 0", "year INTEGER DEFAULT 0", "duration INTEGER DEFAULT 0",
            "album_id INTEGER", "album TEXT", "album_key TEXT", "artist_id INTEGER", "artist TEXT",
            "artist_key TEXT", "album_artist TEXT", "composer TEXT", "is_music INTEGER DEFAULT 1",
            "is_podcast INTEGER DEFAULT 0", "is_ringtone INTEGER DEFAULT 0",
            "is_alarm INTEGER DEFAULT 0", "is_notification INTEGER DEFAULT 0"};

    private SQLiteOpenHelper helper;
    private boolean scanned;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO: case MEMBERS: return MediaStore.Audio.Media.CONTENT_TYPE;
            case AUDIO_ID: case MEMBER_ID: return MediaStore.Audio.Media.ENTRY_CONTENT_TYPE;
            case ALBUMS: case ARTIST_ALBUMS: return MediaStore.Audio.Albums.CONTENT_TYPE;
            case ALBUM_ID: return MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE;
            case ARTISTS: return MediaStore.Audio.Artists.CONTENT_TYPE;
            case ARTIST_ID: return MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE;
            case PLAYLISTS: return MediaStore.Audio.Playlists.CONTENT_TYPE;
            case PLAYLIST_ID: return MediaStore.Audio.Playlists.ENTRY_CONTENT_TYPE;
            default: return null;
        }
    }

    /**
     * No permission is checked here or in insert, update or delete. The platform's media store
     * limits what a caller sees by its storage or audio permissions.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String table;
        String order;
        switch (code) {
            case AUDIO: case AUDIO_ID:
                table = "audio";
                order = MediaStore.Audio.Media.DEFAULT_SORT_ORDER;
                break;
            case ALBUMS: case ALBUM_ID: case ARTIST_ALBUMS:
                table = "album_view";
                order = MediaStore.Audio.Albums.DEFAULT_SORT_ORDER;
                break;
            case ARTISTS: case ARTIST_ID:
                table = "artist_view";
                order = MediaStore.Audio.Artists.DEFAULT_SORT_ORDER;
                break;
            case PLAYLISTS: case PLAYLIST_ID:
                table = "playlists";
                order = MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER;
                break;
            default:
                table = "member_view";
                order = Members.DEFAULT_SORT_ORDER;
                break;
        }
        List<String> args = new ArrayList<>();
        Cursor cursor = database().query(table, projection, where(code, uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder != null ? sortOrder : order);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database();
        int code = match(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        long id;
        if (code == AUDIO) {
            id = insertAudio(db, row);
        } else if (code == PLAYLISTS) {
            putIfAbsent(row, MediaStore.Audio.Playlists.DATE_ADDED, now);
            putIfAbsent(row, MediaStore.Audio.Playlists.DATE_MODIFIED, now);
            id = db.insert("playlists", null, row);
        } else if (code == MEMBERS) {
            long playlistId = segment(uri, 3);
            row.put(Members.PLAYLIST_ID, playlistId);
            putIfAbsent(row, Members.PLAY_ORDER, DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL(MAX(play_order), 0) + 1 FROM playlist_members WHERE playlist_id = ?",
                    new String[] {String.valueOf(playlistId)}));
            id = db.insert("playlist_members", null, row);
            touchPlaylist(db, playlistId);
        } else {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        int code = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(code, uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        int count;
        if (code == AUDIO || code == AUDIO_ID) {
            count = updateAudio(db, values, where, whereArgs);
        } else if (code == PLAYLISTS || code == PLAYLIST_ID) {
            ContentValues row = new ContentValues(values);
            putIfAbsent(row, MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            count = db.update("playlists", row, where, whereArgs);
        } else if (code == MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            // Members.moveItem: the last segment and PLAY_ORDER are positions in the playlist.
            count = moveMember(db, segment(uri, 3), (int) segment(uri, 5), values.getAsInteger(Members.PLAY_ORDER));
        } else if (code == MEMBERS || code == MEMBER_ID) {
            count = db.update("playlist_members", values, memberWhere(where), whereArgs);
            touchPlaylist(db, segment(uri, 3));
        } else {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        int code = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(code, uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        int count;
        if (code == AUDIO || code == AUDIO_ID) {
            // Only the row is removed and the file stays on disk. On scoped-storage Android
            // versions, deleting a media store row also deletes its file.
            count = db.delete("audio", where, whereArgs);
        } else if (code == PLAYLISTS || code == PLAYLIST_ID) {
            count = db.delete("playlists", where, whereArgs);
        } else if (code == MEMBERS || code == MEMBER_ID) {
            count = db.delete("playlist_members", memberWhere(where), whereArgs);
            touchPlaylist(db, segment(uri, 3));
        } else {
            throw new UnsupportedOperationException("Cannot delete from " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static long segment(Uri uri, int index) {
        return Long.parseLong(uri.getPathSegments().get(index));
    }

    /**
     * The caller's selection limited to the row or the playlist that the URI names; args receives
     * the URI's values and then the caller's, in the order of their places.
     */
    private static String where(int code, Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String limit;
        switch (code) {
            case AUDIO_ID: case ALBUM_ID: case ARTIST_ID: case PLAYLIST_ID:
                limit = ID + " = ?";
                args.add(String.valueOf(ContentUris.parseId(uri)));
                break;
            case ARTIST_ALBUMS:
                limit = ID + " IN (SELECT album_id FROM audio WHERE artist_id = ?)";
                args.add(String.valueOf(segment(uri, 3)));
                break;
            case MEMBERS:
                limit = "playlist_id = ?";
                args.add(String.valueOf(segment(uri, 3)));
                break;
            case MEMBER_ID:
                limit = "playlist_id = ? AND " + ID + " = ?";
                args.add(String.valueOf(segment(uri, 3)));
                args.add(String.valueOf(segment(uri, 5)));
                break;
            default:
                limit = null;
        }
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        if (limit == null) return selection;
        return selection == null || selection.isEmpty() ? limit : limit + " AND (" + selection + ")";
    }

    /** Member rows chosen through the members view, so a selection may name audio columns too. */
    private static String memberWhere(String where) {
        return ID + " IN (SELECT " + ID + " FROM member_view WHERE " + where + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static void putIfAbsent(ContentValues values, String key, long value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    private static void touchPlaylist(SQLiteDatabase db, long playlistId) {
        db.execSQL("UPDATE playlists SET date_modified = ? WHERE _id = ?",
                new Object[] {System.currentTimeMillis() / 1000, playlistId});
    }

    /** Inserts an audio row, or updates the row that already has its file; returns the row id. */
    private static long insertAudio(SQLiteDatabase db, ContentValues row) {
        String data = row.getAsString(MediaStore.Audio.Media.DATA);
        if (data != null) {
            long existing = DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL(MAX(_id), -1) FROM audio WHERE _data = ?", new String[] {data});
            if (existing >= 0) {
                row.remove(MediaStore.Audio.Media.DATE_ADDED);
                updateAudio(db, row, ID + " = ?", new String[] {String.valueOf(existing)});
                return existing;
            }
            if (!row.containsKey(MediaStore.Audio.Media.DISPLAY_NAME)) {
                row.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(data).getName());
            }
            if (!row.containsKey(MediaStore.Audio.Media.TITLE)) {
                row.put(MediaStore.Audio.Media.TITLE, MediaFolderScanner.baseName(new File(data)));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        putIfAbsent(row, MediaStore.Audio.Media.DATE_ADDED, now);
        putIfAbsent(row, MediaStore.Audio.Media.DATE_MODIFIED, now);
        long id = db.insert("audio", null, row);
        if (id >= 0) {
            refreshKeys(db, id);
        }
        return id;
    }

    /** Updates audio rows; a changed title, artist or album gets new keys and album/artist ids. */
    private static int updateAudio(SQLiteDatabase db, ContentValues values, String where, String[] whereArgs) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query("audio", new String[] {ID}, where, whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        int count = db.update("audio", values, where, whereArgs);
        for (long id : ids) {
            refreshKeys(db, id);
        }
        return count;
    }

    /** Sets the sort keys and the album and artist ids of one audio row from its names. */
    private static void refreshKeys(SQLiteDatabase db, long id) {
        String title;
        String artist;
        String album;
        String albumArtist;
        try (Cursor cursor = db.rawQuery("SELECT title, artist, album, album_artist FROM audio WHERE _id = ?",
                new String[] {String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return;
            }
            title = cursor.isNull(0) ? UNKNOWN : cursor.getString(0);
            artist = cursor.isNull(1) || cursor.getString(1).isEmpty() ? UNKNOWN : cursor.getString(1);
            album = cursor.isNull(2) || cursor.getString(2).isEmpty() ? UNKNOWN : cursor.getString(2);
            albumArtist = cursor.isNull(3) || cursor.getString(3).isEmpty() ? artist : cursor.getString(3);
        }
        ContentValues albumKey = new ContentValues();
        albumKey.put("album", album);
        albumKey.put("artist", albumArtist);
        ContentValues artistKey = new ContentValues();
        artistKey.put("artist", artist);

        ContentValues keys = new ContentValues();
        keys.put(MediaStore.Audio.Media.ARTIST, artist);
        keys.put(MediaStore.Audio.Media.ALBUM, album);
        // The keys here are the lowercase names. The platform's TITLE_KEY, ARTIST_KEY and
        // ALBUM_KEY are non-human-readable keys computed for sorting and grouping, so sort order
        // and comparisons of a key with a name can differ.
        keys.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase(Locale.ROOT));
        keys.put(MediaStore.Audio.Media.ARTIST_KEY, artist.toLowerCase(Locale.ROOT));
        keys.put(MediaStore.Audio.Media.ALBUM_KEY, album.toLowerCase(Locale.ROOT));
        keys.put(MediaStore.Audio.Media.ALBUM_ID, keyId(db, "album_ids", albumKey));
        keys.put(MediaStore.Audio.Media.ARTIST_ID, keyId(db, "artist_ids", artistKey));
        db.update("audio", keys, ID + " = ?", new String[] {String.valueOf(id)});
    }

    /** The lasting id of a distinct album (album, album artist) or artist name. */
    private static long keyId(SQLiteDatabase db, String table, ContentValues key) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String column : key.keySet()) {
            where.append(args.isEmpty() ? "" : " AND ").append(column).append(" = ?");
            args.add(key.getAsString(column));
        }
        try (Cursor cursor = db.query(table, new String[] {ID}, where.toString(), args.toArray(new String[0]), null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return db.insert(table, null, key);
    }

    /** Moves the member at position from to position to, keeping the playlist's PLAY_ORDER values. */
    private static int moveMember(SQLiteDatabase db, long playlistId, int from, Integer to) {
        List<Long> ids = new ArrayList<>();
        List<Long> orders = new ArrayList<>();
        try (Cursor cursor = db.query("playlist_members", new String[] {ID, Members.PLAY_ORDER},
                "playlist_id = ?", new String[] {String.valueOf(playlistId)}, null, null, "play_order, _id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                orders.add(cursor.getLong(1));
            }
        }
        if (to == null || from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            ContentValues order = new ContentValues();
            order.put(Members.PLAY_ORDER, orders.get(i));
            db.update("playlist_members", order, ID + " = ?", new String[] {String.valueOf(ids.get(i))});
        }
        touchPlaylist(db, playlistId);
        return 1;
    }

    /** The database, brought in line with the music folder on first use. */
    private synchronized SQLiteDatabase database() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The folder is scanned only once per provider instance, on first database use. Files
        // added, changed or removed later are not seen until the provider is created again,
        // whereas the device keeps its store up to date through its media scanner.
        if (!scanned) {
            scanned = true;
            scan(db);
        }
        return db;
    }

    /** Adds new and changed files of the music folder, and drops rows of its files that are gone. */
    private static void scan(SQLiteDatabase db) {
        String prefix = MediaFolderScanner.musicFolder().getAbsolutePath() + File.separator;
        Map<String, long[]> known = new HashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT _id, _data, date_modified, _size FROM audio WHERE _data IS NOT NULL", null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1).startsWith(prefix)) {
                    known.put(cursor.getString(1), new long[] {cursor.getLong(0), cursor.getLong(2), cursor.getLong(3)});
                }
            }
        }
        db.beginTransaction();
        try {
            for (File file : MediaFolderScanner.audioFiles(MediaFolderScanner.musicFolder())) {
                long[] row = known.remove(file.getAbsolutePath());
                if (row == null || row[1] != file.lastModified() / 1000 || row[2] != file.length()) {
                    insertAudio(db, MediaFolderScanner.read(file));
                }
            }
            for (long[] gone : known.values()) {
                db.delete("audio", ID + " = ?", new String[] {String.valueOf(gone[0])});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder audio = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            StringBuilder members = new StringBuilder("CREATE VIEW member_view AS SELECT m._id AS _id,"
                    + " m.audio_id AS audio_id, m.playlist_id AS playlist_id, m.play_order AS play_order");
            for (String column : AUDIO_COLUMNS) {
                String name = column.substring(0, column.indexOf(' '));
                audio.append(", ").append(column);
                members.append(", a.").append(name).append(" AS ").append(name);
            }
            db.execSQL(audio.append(")").toString());
            db.execSQL(members.append(" FROM playlist_members m JOIN audio a ON a._id = m.audio_id").toString());
            db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " album TEXT NOT NULL, artist TEXT NOT NULL, UNIQUE (album, artist))");
            db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT NOT NULL UNIQUE)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " playlist_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TRIGGER audio_deleted AFTER DELETE ON audio"
                    + " BEGIN DELETE FROM playlist_members WHERE audio_id = old._id; END");
            db.execSQL("CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists"
                    + " BEGIN DELETE FROM playlist_members WHERE playlist_id = old._id; END");
            // album_art is always NULL in this stub. The platform's albums table can give a path
            // to the album's artwork.
            db.execSQL("CREATE VIEW album_view AS SELECT album_id AS _id, album_id, MAX(album) AS album,"
                    + " MAX(album_key) AS album_key, MAX(owner) AS artist, MIN(artist_id) AS artist_id,"
                    + " LOWER(MAX(owner)) AS artist_key, COUNT(*) AS numsongs, MIN(NULLIF(year, 0)) AS minyear,"
                    + " MAX(NULLIF(year, 0)) AS maxyear, NULL AS album_art FROM (SELECT *, CASE WHEN"
                    + " album_artist IS NULL OR album_artist = '' THEN artist ELSE album_artist END AS owner"
                    + " FROM audio) GROUP BY album_id");
            db.execSQL("CREATE VIEW artist_view AS SELECT artist_id AS _id, MAX(artist) AS artist,"
                    + " MAX(artist_key) AS artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
