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

    // ---- VK account (keys as MainActivity writes them) ----

    public static final String OWNER_ID = "user_id";
    public static final String USER_FIRST_NAME = "user_first_name";
    public static final String USER_LAST_NAME = "user_second_name";
    public static final String USER_PHOTO_URL = "user_photo_url";
    public static final String COUNT_MY_AUDIO = "count_my_audio";

    /** The signed-in VK user's id, 0 when signed out. */
    public int getOwnerId() {
        return mPreferences.getInt(OWNER_ID, 0);
    }

    public void setOwnerId(int ownerId) {
        mPreferences.edit().putInt(OWNER_ID, ownerId).apply();
    }

    public String getUserFirstName() {
        return mPreferences.getString(USER_FIRST_NAME, "");
    }

    public void setUserFirstName(String name) {
        mPreferences.edit().putString(USER_FIRST_NAME, name).apply();
    }

    public String getUserLastName() {
        return mPreferences.getString(USER_LAST_NAME, "");
    }

    public void setUserLastName(String name) {
        mPreferences.edit().putString(USER_LAST_NAME, name).apply();
    }

    /** First and last name, or null when no user is stored. */
    public String getUserFullName() {
        String name = (getUserFirstName() + " " + getUserLastName()).trim();
        return name.isEmpty() ? null : name;
    }

    public String getUserPhotoUrl() {
        return mPreferences.getString(USER_PHOTO_URL, "");
    }

    public void setUserPhotoUrl(String url) {
        mPreferences.edit().putString(USER_PHOTO_URL, url).apply();
    }

    /** How many of my VK audios to sync, a multiple of 100; 0 means all. */
    public int getCountMyAudio() {
        return mPreferences.getInt(COUNT_MY_AUDIO, 0);
    }

    public void setCountMyAudio(int count) {
        mPreferences.edit().putInt(COUNT_MY_AUDIO, count).apply();
    }
}
