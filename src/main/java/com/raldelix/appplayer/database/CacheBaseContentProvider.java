/*
 * Subclasses get an open database in sqlDatabase, set up in onCreate before any query reaches the
 * provider. The table statements come from CacheSongsContentProvider's static builders, and each
 * table name goes to the builder that matches its row layout. Subclasses also supply checkColumns,
 * which checks a projection against a table number.
 */
package com.raldelix.appplayer.database;

import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database and creates the tables that CacheSongsContentProvider serves.
 */
public abstract class CacheBaseContentProvider extends ContentProvider {

    /**
     * Null until onCreate runs; subclasses read and write through it.
     */
    protected SQLiteDatabase sqlDatabase;

    @Override
    public boolean onCreate() {
        sqlDatabase = getContext().openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        sqlDatabase.execSQL(CacheSongsContentProvider.createTableSongs(CacheSongsContentProvider.TABLE_NAME_CACHE));
        sqlDatabase.execSQL(CacheSongsContentProvider.createTableMySongResponse(CacheSongsContentProvider.TABLE_NAME_SONGS));
        // These five tables share one row layout, so one builder makes all of them.
        for (String table : new String[]{CacheSongsContentProvider.TABLE_NAME_FRIENDS, CacheSongsContentProvider.TABLE_NAME_GROUPS,
                CacheSongsContentProvider.TABLE_NAME_PLAYLISTS, CacheSongsContentProvider.TABLE_NAME_WALL, CacheSongsContentProvider.TABLE_NAME_CATALOG}) {
            sqlDatabase.execSQL(CacheSongsContentProvider.createTableMyResponse(table));
        }
        sqlDatabase.execSQL(CacheSongsContentProvider.createTableMyPlaylistResponseFromId(CacheSongsContentProvider.TABLE_NAME_PLAYLIST_SONGS));
        sqlDatabase.execSQL(CacheSongsContentProvider.createTableMyCacheFiles(CacheSongsContentProvider.TABLE_NAME_CACHE_FILES));
        sqlDatabase.execSQL(CacheSongsContentProvider.createTableMySearch(CacheSongsContentProvider.TABLE_NAME_SEARCH));
        // Returning true reports that the provider loaded.
        return true;
    }

    protected abstract void checkColumns(String[] projection, int table);
}
