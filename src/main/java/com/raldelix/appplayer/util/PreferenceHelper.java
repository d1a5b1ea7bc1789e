package com.raldelix.appplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's settings, one SharedPreferences key per getter and setter.
 */
public class PreferenceHelper {

    public static final String CACHE_PATH = "cache_path";

    private static PreferenceHelper sInstance;

    private final Context context;
    private final SharedPreferences mPreferences;

    private PreferenceHelper(Context context) {
        this.context = context.getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new PreferenceHelper(context);
        }
        return sInstance;
    }

    public String getCachePath() {
        File files = context.getExternalFilesDir(null);
        return mPreferences.getString(CACHE_PATH, (files != null ? files : context.getFilesDir()).getAbsolutePath());
    }

    public void setCachePath(String path) {
        mPreferences.edit().putString(CACHE_PATH, path).apply();
    }

    /**
     * The folders a cached song may lie in: the cache folder and, for a folder outside the app's
     * files, the tracks folder that the player and the downloads write to.
     */
    public ArrayList<String> getListCachePath() {
        ArrayList<String> paths = new ArrayList<>();
        String path = getCachePath();
        paths.add(path);
        if (!path.contains("files")) {
            paths.add(path + "/RelaxPlayer/Tracks");
        }
        return paths;
    }
}
