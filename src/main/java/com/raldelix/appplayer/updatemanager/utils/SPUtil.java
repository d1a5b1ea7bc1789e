package com.raldelix.appplayer.updatemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** What the update manager keeps about the offered version. */
public class SPUtil {
    private static final String NAME = "update_manager";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The version name of the last version offered, "" before any. */
    public static String getApkVerName(Context context) {
        return prefs(context).getString("apk_ver_name", "");
    }

    public static void saveApkVerName(Context context, String versionName) {
        prefs(context).edit().putString("apk_ver_name", versionName).apply();
    }

    public static void saveApkUrl(Context context, String url) {
        prefs(context).edit().putString("apk_url", url).apply();
    }

    public static void saveMd5ApkFile(Context context, String md5) {
        prefs(context).edit().putString("apk_md5", md5).apply();
    }
}
