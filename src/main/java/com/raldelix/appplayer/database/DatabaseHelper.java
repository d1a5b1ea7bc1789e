/*
 * Defines the column and table names used to build rows for the cache tables, and manages the
 * SQLite schema of one database file. That file holds a shared song cache table plus song,
 * playlist, friend, group and catalog tables whose names end with an owner id. The public ownerId
 * field decides which per-owner tables onCreate creates and onUpgrade drops, so it has to be set
 * before the database is first opened. Separate helpers copy the database file to and from a
 * numbered .sqlite backup in a folder on external storage, check for that backup and delete it.
 */
package com.raldelix.appplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String ACCESS_KEY = "access_key";
    public static final String ALBUM_COVER = "album_cover";
    public static final String ALBUM_COVER_MINI = "album_cover_mini";
    public static final String ALBUM_ID = "album_id";
    public static final String ARTIST = "artist";
    public static final String CACHE_PATH = "cache_path";
    public static final String DATABASE_NAME = "audios_vk.db";
    private static final int DATABASE_VERSION = 4;
    public static final String DURATION = "duration";
    public static final String GENRE = "genre";
    public static final String ID = "id";
    public static final String IS_EXPLICIT = "is_explicit";
    public static final String IS_LICENSED = "is_licensed";
    public static final String LYRICS_ID = "lyrics_id";
    public static final String ORDER_POSITION = "order_position";
    public static final String ORIGINAL_ID = "original_id";
    public static final String OWNER_ID = "owner_id";
    public static final String PHOTO = "photo";
    public static final String PLAYLIST_ID = "playlist_id";
    public static final String RESPONSE = "response";
    public static final String TABLE_NAME_CACHE = "my_vk_audio";
    public static final String TABLE_NAME_CATALOG = "vk_catalog_";
    public static final String TABLE_NAME_CATALOG_CHART = "vk_catalog_chart_";
    public static final String TABLE_NAME_FRIENDS = "vk_friends_";
    public static final String TABLE_NAME_GROUPS = "vk_groups_";
    public static final String TABLE_NAME_PLAYLISTS = "vk_playlists_";
    public static final String TABLE_NAME_SONGS = "vk_songs_";
    public static final String THUMBS = "thumbs";
    public static final String TITLE = "title";
    public static final String URL = "url";
    /**
     * Owner whose tables onCreate and onUpgrade handle; a value of 0 or below skips every
     * per-owner table.
     */
    public int ownerId = 0;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Copies the live database file byte for byte to "<id>.sqlite" in the backup folder,
     * overwriting any earlier backup; for example, id 77 gives "77.sqlite". Nothing happens if the
     * folder is not writable or the database file does not exist, and errors are swallowed.
     */
    public void backupDatabase(Context context, String databaseName, int id) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/RelaxPlayer");
            if (file.canWrite()) {
                File source = context.getDatabasePath(databaseName);
                File target = new File(file, String.format("%d.sqlite", id));
                if (source.exists()) {
                    // Try-with-resources closes both channels even when the transfer throws.
                    try (FileChannel sourceChannel = new FileInputStream(source).getChannel();
                         FileChannel targetChannel = new FileOutputStream(target).getChannel()) {
                        targetChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True only when the folder is readable and the backup for this id exists; an unreadable
     * folder reports false even if the file is there.
     */
    public boolean checkDatabase(int id) {
        File file = new File(Environment.getExternalStorageDirectory() + "/RelaxPlayer");
        if (file.canRead()) {
            File backup = new File(file, String.format("%d.sqlite", id));
            return backup.exists();
        }
        return false;
    }

    /**
     * Each response table stores one string per row beside an integer _id.
     */
    public void createTableResponse(@NonNull SQLiteDatabase database, String tableName) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(_id INT,response STRING);");
    }

    /**
     * These column names must match the DatabaseHelper constants used when rows are built.
     */
    public void createTableSongs(@NonNull SQLiteDatabase database, String tableName) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(_id INT,id INT,owner_id INT,artist STRING,title STRING,duration INT,url STRING,cache_path STRING,lyrics_id INT,album_id INT,genre INT,access_key STRING,album_cover STRING,original_id INT,is_explicit INT,is_licensed INT,album_cover_mini STRING);");
    }

    /**
     * Runs when the database file is first created. It creates the cache table, and the songs
     * table for ownerId only when ownerId is positive; no other per-owner table is created here.
     */
    public void onCreate(SQLiteDatabase database) {
        try {
            if (database.isOpen()) {
                createTableSongs(database, TABLE_NAME_CACHE);
            }
            if (this.ownerId > 0) {
                if (database.isOpen()) {
                    createTableSongs(database, TABLE_NAME_SONGS + this.ownerId);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Every version change first deletes this owner's backup, so restoreDatabase finds nothing for
     * that owner afterwards.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        int ownerId = this.ownerId;
        if (ownerId > 0) {
            removeBackupDatabase(ownerId);
        }
        // From any version other than 3, the tables are dropped and onCreate rebuilds them, losing
        // their rows. From version 3, the cache table keeps its rows and gains the explicit,
        // licensed and mini-cover columns, defaulting to 0, 1 and null. The per-owner tables are
        // dropped and not recreated here.
        if (oldVersion != 3) {
            database.execSQL("DROP TABLE IF EXISTS my_vk_audio");
            if (this.ownerId > 0) {
                database.execSQL("DROP TABLE IF EXISTS vk_songs_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_playlists_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_friends_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_groups_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_catalog_chart_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_catalog_" + this.ownerId);
            }
            onCreate(database);
        } else {
            database.execSQL("ALTER TABLE " + TABLE_NAME_CACHE + " ADD " + IS_EXPLICIT + " INT DEFAULT 0");
            database.execSQL("ALTER TABLE " + TABLE_NAME_CACHE + " ADD " + IS_LICENSED + " INT DEFAULT 1");
            database.execSQL("ALTER TABLE " + TABLE_NAME_CACHE + " ADD " + ALBUM_COVER_MINI + " STRING");
            if (this.ownerId > 0) {
                database.execSQL("DROP TABLE IF EXISTS vk_songs_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_playlists_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_friends_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_groups_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_catalog_chart_" + this.ownerId);
                database.execSQL("DROP TABLE IF EXISTS vk_catalog_" + this.ownerId);
            }
        }
    }

    public boolean removeBackupDatabase(int id) {
        File file = new File(Environment.getExternalStorageDirectory() + "/RelaxPlayer");
        if (file.canRead()) {
            File backup = new File(file, String.format("%d.sqlite", id));
            if (backup.exists()) {
                return backup.delete();
            }
        }
        return false;
    }

    /**
     * Copies "<id>.sqlite" from the backup folder over the live database file. It does nothing if
     * the folder is unreadable or the backup is missing, and errors are swallowed.
     */
    public void restoreDatabase(Context context, String databaseName, int id) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/RelaxPlayer");
            if (file.canRead()) {
                File source = new File(file, String.format("%d.sqlite", id));
                File target = context.getDatabasePath(databaseName);
                if (source.exists()) {
                    Log.d("AudioDatabaseHelper", "restoreDatabase exists");
                    try (FileChannel sourceChannel = new FileInputStream(source).getChannel();
                         FileChannel targetChannel = new FileOutputStream(target).getChannel()) {
                        targetChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
