/*
 * Exposes a set of cached SQLite tables through Android content URIs, one URI path per table under
 * a single authority. Each call to query, insert, update or delete first resolves the URI through
 * the shared static UriMatcher to an integer code, and a switch on that code picks the table name;
 * an unrecognised URI throws IllegalArgumentException. The static create-table builders and the
 * default projection arrays describe the same column sets. query uses those arrays as the
 * projection when the caller passes none, and through checkColumns as the allowed set when the
 * caller passes one. Each update, delete and successful insert notifies observers of the request
 * URI, and query registers that same URI on its cursor, so readers of a path hear about writes to
 * it. The database handle sqlDatabase is not declared here and is used directly by every
 * operation.
 */
package com.raldelix.appplayer.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;

public class CacheSongsContentProvider extends CacheBaseContentProvider {
    /**
     * The column-name constants below are shared by the schema builders, the projection arrays and
     * any caller building ContentValues or selections, so renaming one changes the SQL of all of
     * them at once.
     */
    public static final String ID = "id";
    public static final String OWNER_ID = "owner_id";
    public static final String ARTIST = "artist";
    public static final String TITLE = "title";
    public static final String DURATION = "duration";
    public static final String URL = "url";
    public static final String CACHE_PATH = "cache_path";
    public static final String LYRICS_ID = "lyrics_id";
    public static final String ALBUM_ID = "album_id";
    public static final String GENRE = "genre";
    public static final String ACCESS_KEY = "access_key";
    public static final String ALBUM_COVER = "album_cover";
    public static final String ORIGINAL_ID = "original_id";
    public static final String IS_EXPLICIT = "is_explicit";
    public static final String IS_LICENSED = "is_licensed";
    public static final String ALBUM_COVER_MINI = "album_cover_mini";
    public static final String DATE = "date";
    public static final String PATH = "path";
    public static final String RESPONSE = "response";
    public static final String DATE_RESPONSE = "date_response";
    public static final String ORDER_POSITION = "order_position";

    /**
     * Physical table names; query, insert, update and delete each map every registered match code
     * to exactly one of these, so all four switches must stay in step when a table is added.
     */
    public static final String TABLE_NAME_GROUPS = "vk_groups";
    public static final String TABLE_NAME_SONGS = "vk_my_song";
    public static final String TABLE_NAME_CACHE = "my_vk_audio";
    public static final String TABLE_NAME_FRIENDS = "vk_friends";
    public static final String TABLE_NAME_PLAYLISTS = "vk_playlists";
    public static final String TABLE_NAME_WALL = "vk_wall";
    public static final String TABLE_NAME_CATALOG = "vk_catalog";
    public static final String TABLE_NAME_PLAYLIST_SONGS = "vk_playlists_songs";
    public static final String TABLE_NAME_CACHE_FILES = "vk_cache_files";
    public static final String TABLE_NAME_CATALOG_CHART = "vk_catalog_chart";
    public static final String TABLE_NAME_SEARCH = "vk_my_search";

    /**
     * Builds the full song-row schema used by TABLE_NAME_CACHE, and must list the same columns as
     * defaultProjectionCache. Because of IF NOT EXISTS, running it against an existing
     * table leaves that table's columns unchanged, so adding a column here does not reach existing
     * databases by itself. Here _id is declared INT, not INTEGER PRIMARY KEY, so it is an ordinary
     * column and not the SQLite rowid that insert returns.
     */
    public static String createTableSongs(String tableName) {
        // Example: createTableSongs("my_vk_audio") yields CREATE TABLE IF NOT EXISTS
        // my_vk_audio(_id INT,id INT,owner_id INT, ... ,date INT); with eighteen columns.
        // tableName is concatenated unquoted, so it has to be a plain identifier like the
        // TABLE_NAME constants.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName + "(_id" + " INT" + ","
                + ID + " INT" + ","
                + OWNER_ID + " INT" + ","
                + ARTIST + " TEXT" + ","
                + TITLE + " TEXT" + ","
                + DURATION + " INT" + ","
                + URL + " TEXT" + ","
                + CACHE_PATH + " TEXT" + ","
                + LYRICS_ID + " INT" + ","
                + ALBUM_ID + " INT" + ","
                + GENRE + " INT" + ","
                + ACCESS_KEY + " TEXT" + ","
                + ALBUM_COVER + " TEXT" + ","
                + ORIGINAL_ID + " INT" + ","
                + IS_EXPLICIT + " INT" + ","
                + IS_LICENSED + " INT" + ","
                + ALBUM_COVER_MINI + " TEXT" + ","
                + DATE + " INT" + ");";
        return sql;
    }

    /**
     * Columns match defaultResponse, which query uses for the wall, catalog, playlists, groups and
     * friends codes; no primary key is declared, so rows are told apart only by SQLite's implicit
     * rowid, which insert returns and appends to the item URI.
     */
    public static String createTableMyResponse(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName + "("
                + DATE_RESPONSE + " INT" + ","
                + RESPONSE + " TEXT" + ");";
        return sql;
    }

    /**
     * Adds an integer ID column in front of the response pair; the column set matches
     * defaultMyResponse, the projection for the mysongs path.
     */
    public static String createTableMySongResponse(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName + "("
                + ID + " INT" + ","
                + DATE_RESPONSE + " INT" + ","
                + RESPONSE + " TEXT" + ");";
        return sql;
    }

    /**
     * Column set matches defaultPlaylistSongsResponse, the projection for the myplaylistsongs
     * path; unlike the other response layouts it has no DATE_RESPONSE.
     */
    public static String createTableMyPlaylistResponseFromId(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName + "("
                + ID + " INT" + ","
                + RESPONSE + " TEXT" + ");";
        return sql;
    }

    /**
     * Column set matches defaultCacheFiles, the projection for the mycachefiles path.
     */
    public static String createTableMyCacheFiles(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName + "("
                + TITLE + " TEXT" + ","
                + PATH + " TEXT" + ");";
        return sql;
    }

    /**
     * Example: createTableMySearch("vk_my_search") gives CREATE TABLE IF NOT EXISTS
     * vk_my_search(title TEXT); matching the single-column defaultSearch.
     */
    public static String createTableMySearch(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName + "("
                + TITLE + " TEXT" + ");";
        return sql;
    }

    /**
     * The CONTENT_URI constants and the static block both build from these same strings, so a URI
     * made from a constant matches exactly when its path was registered with sURIMatcher.
     */
    private static final String PATH_MY_CACHE = "mycache";
    private static final String PATH_MY_CACHE_FILES = "mycachefiles";
    private static final String PATH_MY_CATALOG = "mycatalog";
    private static final String PATH_MY_FRIENDS = "myfriends";
    private static final String PATH_MY_GROUPS = "mygroups";
    private static final String PATH_MY_PLAYLISTS = "myplaylists";
    private static final String PATH_MY_PLAYLIST_SONGS = "myplaylistsongs";
    private static final String PATH_MY_SEARCH = "mysearch";
    private static final String PATH_MY_SONGS = "mysongs";
    private static final String PATH_MY_SONGS_ORIGINAL = "mysongsoriginal";
    private static final String PATH_MY_WALL = "mywall";

    public static final Uri CONTENT_URI_MY = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_SONGS);
    public static final Uri CONTENT_URI_MY_ORIGINAL = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_SONGS_ORIGINAL);
    public static final Uri CONTENT_URI_CACHE = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_CACHE);
    public static final Uri CONTENT_URI_MY_FRIENDS = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_FRIENDS);
    public static final Uri CONTENT_URI_MY_GROUPS = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_GROUPS);
    public static final Uri CONTENT_URI_MY_WALL = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_WALL);
    public static final Uri CONTENT_URI_MY_PLAYLISTS = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_PLAYLISTS);
    public static final Uri CONTENT_URI_MY_CATALOG = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_CATALOG);
    public static final Uri CONTENT_URI_MY_PLAYLIST_SONGS = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_PLAYLIST_SONGS);
    public static final Uri CONTENT_URI_MY_CACHE_FILES = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_CACHE_FILES);
    public static final Uri CONTENT_URI_MY_SEARCH = Uri.parse("content://" + "com.raldelix.appplayer.cacheprovider" + "/" + PATH_MY_SEARCH);

    /**
     * Match codes returned by sURIMatcher; they are distinct and positive, so none collides with
     * UriMatcher.NO_MATCH (-1), which falls to the default branch of each switch.
     */
    private static final int CACHE_MY = 10;
    private static final int CACHE_MY_SONGS = 11;
    private static final int CACHE_MY_SONGS_ORIG = 12;
    private static final int CACHE_MY_FRIENDS = 13;
    private static final int CACHE_MY_GROUPS = 14;
    private static final int CACHE_MY_PLAYLISTS = 15;
    private static final int CACHE_MY_WALL = 16;
    private static final int CACHE_MY_CATALOG = 17;
    private static final int CACHE_MY_PLAYLIST_SONGS = 18;
    private static final int CACHE_MY_CACHE_FILES = 19;
    private static final int CACHE_MY_SEARCH = 20;

    /**
     * Static and filled once in the initializer below, so every instance shares it and only reads
     * it afterwards.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each registration uses the same authority as the CONTENT_URI constants and a path with
        // no # wildcard, so only the bare collection URI matches; a URI with a row id appended,
        // such as .../mysongs/5, yields NO_MATCH.
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_CACHE, CACHE_MY);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_SONGS, CACHE_MY_SONGS);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_FRIENDS, CACHE_MY_FRIENDS);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_GROUPS, CACHE_MY_GROUPS);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_PLAYLISTS, CACHE_MY_PLAYLISTS);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_WALL, CACHE_MY_WALL);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_CATALOG, CACHE_MY_CATALOG);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_PLAYLIST_SONGS, CACHE_MY_PLAYLIST_SONGS);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_CACHE_FILES, CACHE_MY_CACHE_FILES);
        sURIMatcher.addURI("com.raldelix.appplayer.cacheprovider", PATH_MY_SEARCH, CACHE_MY_SEARCH);
    }

    /**
     * No MIME type is reported for any URI, so a resolver asking for the type of any of these
     * paths gets null.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Serves both as the column list query uses when the caller passes no projection for the
     * mycache path and as the set checkColumns accepts there; the order here becomes the column
     * order of such a default cursor.
     */
    private static final String[] defaultProjectionCache = new String[]{
            "_id",
            ID,
            OWNER_ID,
            ARTIST,
            TITLE,
            DURATION,
            URL,
            CACHE_PATH,
            LYRICS_ID,
            ALBUM_ID,
            GENRE,
            ACCESS_KEY,
            ALBUM_COVER,
            ORIGINAL_ID,
            IS_EXPLICIT,
            IS_LICENSED,
            ALBUM_COVER_MINI,
            DATE
    };

    /**
     * Shared by five codes (wall, catalog, playlists, groups, friends), so a column added here
     * becomes valid for all five in both query and checkColumns.
     */
    private static final String[] defaultResponse = new String[]{
            DATE_RESPONSE,
            RESPONSE
    };

    /**
     * Used for CACHE_MY_SONGS: the response pair plus ID.
     */
    private static final String[] defaultMyResponse = new String[]{
            ID,
            DATE_RESPONSE,
            RESPONSE
    };

    /**
     * Used for CACHE_MY_PLAYLIST_SONGS; since DATE_RESPONSE is absent, asking for date_response on
     * that path throws in checkColumns.
     */
    private static final String[] defaultPlaylistSongsResponse = new String[]{
            ID,
            RESPONSE
    };

    /**
     * Used for CACHE_MY_CACHE_FILES.
     */
    private static final String[] defaultCacheFiles = new String[]{
            TITLE,
            PATH
    };

    /**
     * Used for CACHE_MY_SEARCH; a projection of {"title"} passes, and any other column throws.
     */
    private static final String[] defaultSearch = new String[]{
            TITLE
    };

    /**
     * Throws IllegalArgumentException when the projection names a column outside the list for the
     * given match code; a null projection passes unchecked, and an unknown code throws only when a
     * projection is given.
     */
    @Override
    protected void checkColumns(String[] projection, int table) {
        if (projection != null) {
            // Set comparison ignores order and duplicates: {"title","title","path"} on
            // CACHE_MY_CACHE_FILES passes because it reduces to {title, path}. An empty projection
            // array also passes, as an empty set is contained in any set.
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns;

            switch (table) {
                case CACHE_MY:
                    availableColumns = new HashSet<>(Arrays.asList(defaultProjectionCache));
                    break;
                case CACHE_MY_WALL:
                case CACHE_MY_CATALOG:
                case CACHE_MY_PLAYLISTS:
                case CACHE_MY_GROUPS:
                case CACHE_MY_FRIENDS:
                    availableColumns = new HashSet<>(Arrays.asList(defaultResponse));
                    break;
                case CACHE_MY_SONGS:
                    availableColumns = new HashSet<>(Arrays.asList(defaultMyResponse));
                    break;
                case CACHE_MY_PLAYLIST_SONGS:
                    availableColumns = new HashSet<>(Arrays.asList(defaultPlaylistSongsResponse));
                    break;
                case CACHE_MY_CACHE_FILES:
                    availableColumns = new HashSet<>(Arrays.asList(defaultCacheFiles));
                    break;
                case CACHE_MY_SEARCH:
                    availableColumns = new HashSet<>(Arrays.asList(defaultSearch));
                    break;
                default:
                    // The message carries the integer code rather than the URI, e.g. Unknown URI:
                    // 12.
                    throw new IllegalArgumentException("Unknown URI: " + table);
            }
            // Example: projection {"id","url"} on CACHE_MY_SONGS fails, because url is not among
            // id, date_response and response.
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Routes by match code to one table; selection and selectionArgs go to SQLiteDatabase.delete
     * as given, so a null selection deletes every row of that table.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        switch (sURIMatcher.match(uri)) {
            case CACHE_MY_SONGS:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_SONGS, selection, selectionArgs);
                break;
            case CACHE_MY_FRIENDS:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_FRIENDS, selection, selectionArgs);
                break;
            case CACHE_MY_GROUPS:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_GROUPS, selection, selectionArgs);
                break;
            case CACHE_MY_PLAYLISTS:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_PLAYLISTS, selection, selectionArgs);
                break;
            case CACHE_MY_CATALOG:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_CATALOG, selection, selectionArgs);
                break;
            case CACHE_MY_WALL:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_WALL, selection, selectionArgs);
                break;
            case CACHE_MY_PLAYLIST_SONGS:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_PLAYLIST_SONGS, selection, selectionArgs);
                break;
            case CACHE_MY_CACHE_FILES:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_CACHE_FILES, selection, selectionArgs);
                break;
            case CACHE_MY_SEARCH:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_SEARCH, selection, selectionArgs);
                break;
            case CACHE_MY:
                rowsDeleted = sqlDatabase.delete(TABLE_NAME_CACHE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the request URI are notified after the delete even when no row matched; an
        // unknown URI throws before this point, so nothing is notified then.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Each branch inserts into its table, returns the collection URI with the new rowid appended,
     * and notifies observers only when the insert succeeded.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id;
        Uri itemUri;
        switch (sURIMatcher.match(uri)) {
            case CACHE_MY_SONGS:
                // "nullhack" is the nullColumnHack argument, which SQLiteDatabase consults only
                // when values is null or empty, to name a column that receives NULL.
                id = sqlDatabase.insert(TABLE_NAME_SONGS, "nullhack", values);
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so this
                // positive-id test is what turns a failed insert into the SQLException below.
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY, id);
                    // The notification goes to the request URI, not the item URI, so cursors that
                    // query registered on the collection path are the ones told.
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                // A failed insert throws without notifying anyone, so observers see no change.
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_FRIENDS:
                id = sqlDatabase.insert(TABLE_NAME_FRIENDS, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_FRIENDS, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_GROUPS:
                id = sqlDatabase.insert(TABLE_NAME_GROUPS, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_GROUPS, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_PLAYLISTS:
                id = sqlDatabase.insert(TABLE_NAME_PLAYLISTS, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_PLAYLISTS, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_CATALOG:
                id = sqlDatabase.insert(TABLE_NAME_CATALOG, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_CATALOG, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_WALL:
                id = sqlDatabase.insert(TABLE_NAME_WALL, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_WALL, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_PLAYLIST_SONGS:
                id = sqlDatabase.insert(TABLE_NAME_PLAYLIST_SONGS, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_PLAYLIST_SONGS, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_CACHE_FILES:
                id = sqlDatabase.insert(TABLE_NAME_CACHE_FILES, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_CACHE_FILES, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY_SEARCH:
                id = sqlDatabase.insert(TABLE_NAME_SEARCH, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_MY_SEARCH, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case CACHE_MY:
                // A value for _id in values does not change the appended id: if values carries _id
                // 7 and SQLite assigns rowid 3, the returned URI ends in /mycache/3.
                id = sqlDatabase.insert(TABLE_NAME_CACHE, "nullhack", values);
                if (id > 0) {
                    itemUri = ContentUris.withAppendedId(CONTENT_URI_CACHE, id);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            // An unknown URI throws before any write is attempted.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The match code is kept because it drives two switches: the table choice and the default
        // projection.
        int uriType = sURIMatcher.match(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Resolving the table first means an unknown URI throws IllegalArgumentException here,
        // before checkColumns could run.
        switch (uriType) {
            case CACHE_MY_SONGS:
                queryBuilder.setTables(TABLE_NAME_SONGS);
                break;
            case CACHE_MY_FRIENDS:
                queryBuilder.setTables(TABLE_NAME_FRIENDS);
                break;
            case CACHE_MY_GROUPS:
                queryBuilder.setTables(TABLE_NAME_GROUPS);
                break;
            case CACHE_MY_PLAYLISTS:
                queryBuilder.setTables(TABLE_NAME_PLAYLISTS);
                break;
            case CACHE_MY_WALL:
                queryBuilder.setTables(TABLE_NAME_WALL);
                break;
            case CACHE_MY_CATALOG:
                queryBuilder.setTables(TABLE_NAME_CATALOG);
                break;
            case CACHE_MY_PLAYLIST_SONGS:
                queryBuilder.setTables(TABLE_NAME_PLAYLIST_SONGS);
                break;
            case CACHE_MY_CACHE_FILES:
                queryBuilder.setTables(TABLE_NAME_CACHE_FILES);
                break;
            case CACHE_MY_SEARCH:
                queryBuilder.setTables(TABLE_NAME_SEARCH);
                break;
            case CACHE_MY:
                queryBuilder.setTables(TABLE_NAME_CACHE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A null projection is replaced by the full column list for the path rather than SQL's *,
        // so the cursor has a fixed column set and order; e.g. the mycache path gets the 18 song
        // columns starting with _id.
        if (projection == null) {
            switch (uriType) {
                case CACHE_MY:
                    projection = defaultProjectionCache;
                    break;
                case CACHE_MY_WALL:
                case CACHE_MY_CATALOG:
                case CACHE_MY_PLAYLISTS:
                case CACHE_MY_GROUPS:
                case CACHE_MY_FRIENDS:
                    projection = defaultResponse;
                    break;
                case CACHE_MY_SONGS:
                    projection = defaultMyResponse;
                    break;
                case CACHE_MY_PLAYLIST_SONGS:
                    projection = defaultPlaylistSongsResponse;
                    break;
                case CACHE_MY_CACHE_FILES:
                    projection = defaultCacheFiles;
                    break;
                case CACHE_MY_SEARCH:
                    projection = defaultSearch;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } else {
            // A caller-supplied projection is checked against the same list; a bad column throws
            // here, outside the try below, which wraps only the database call.
            checkColumns(projection, uriType);
        }

        // Any exception inside the try is caught and discarded; if the query itself fails, cursor
        // stays null and null is returned, so callers have to handle a null cursor.
        Cursor cursor = null;
        try {
            // groupBy and having are null; selection and sortOrder go into the SQL as given, with
            // ? placeholders filled from selectionArgs.
            cursor = queryBuilder.query(sqlDatabase, projection, selection,
                    selectionArgs, null, null, sortOrder);
            // Registering the request URI ties this cursor to the notifyChange calls that insert,
            // update and delete make for the same path.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception ignored) {
        }
        // If only setNotificationUri failed, the cursor was already assigned and is returned
        // without change notifications.
        return cursor;
    }

    /**
     * Same URI-to-table routing as delete; values are written as given with no column check,
     * unlike query's projection, and a null selection updates every row.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated;
        switch (sURIMatcher.match(uri)) {
            case CACHE_MY_SONGS:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_SONGS, values, selection, selectionArgs);
                break;
            case CACHE_MY_FRIENDS:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_FRIENDS, values, selection, selectionArgs);
                break;
            case CACHE_MY_GROUPS:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_GROUPS, values, selection, selectionArgs);
                break;
            case CACHE_MY_PLAYLISTS:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_PLAYLISTS, values, selection, selectionArgs);
                break;
            case CACHE_MY_WALL:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_WALL, values, selection, selectionArgs);
                break;
            case CACHE_MY_CATALOG:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_CATALOG, values, selection, selectionArgs);
                break;
            case CACHE_MY_PLAYLIST_SONGS:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_PLAYLIST_SONGS, values, selection, selectionArgs);
                break;
            case CACHE_MY_CACHE_FILES:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_CACHE_FILES, values, selection, selectionArgs);
                break;
            case CACHE_MY_SEARCH:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_SEARCH, values, selection, selectionArgs);
                break;
            case CACHE_MY:
                rowsUpdated = sqlDatabase.update(TABLE_NAME_CACHE, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies the request URI after the update, including when zero rows changed; an unknown
        // URI has already thrown and notifies nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
