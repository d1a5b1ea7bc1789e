package com.raldelix.appplayer.database;

import android.content.ContentResolver;

/**
 * Holds the resolver that the database services use; App sets it when the application starts.
 */
public class BaseDatabaseService {

    public static ContentResolver contentResolver;
}
