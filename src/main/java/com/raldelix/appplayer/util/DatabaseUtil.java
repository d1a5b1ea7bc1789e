package com.raldelix.appplayer.util;

import android.content.Context;
import android.os.Environment;

import com.raldelix.appplayer.database.DatabaseHelper;

import java.io.File;

/**
 * Backup of the app's database (the cache provider's) for a VK user, as RelaxPlayer/[owner id].sqlite
 * on the shared storage, through DatabaseHelper. Nothing is done for a signed-out user (id 0).
 */
public class DatabaseUtil {

    public static void backupDatabase(Context context, int ownerId) {
        if (ownerId > 0 && Util.createPath(new File(Environment.getExternalStorageDirectory(), "RelaxPlayer"))) {
            new DatabaseHelper(context).backupDatabase(context, DatabaseHelper.DATABASE_NAME, ownerId);
        }
    }

    public static void restoreDatabase(Context context, int ownerId) {
        if (ownerId > 0) {
            new DatabaseHelper(context).restoreDatabase(context, DatabaseHelper.DATABASE_NAME, ownerId);
        }
    }
}
