/*
 * Reads and writes the app's settings in the application's default SharedPreferences: cache
 * folders, the VK account, sync, the audio buffer, the equaliser, the notification colour, and
 * flags and strings for premium, ads, sharing and updates. getInstance hands out one shared
 * instance and builds a new one only when the caller's application context differs from the one it
 * holds. Each getter returns a fixed default when its key is missing. Each setter writes through
 * apply(), so the next getter sees the value at once while the disk write runs in the background.
 * Listeners can be added for changes to any key.
 */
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

    /**
     * These strings are the stored keys; changing one leaves the old value unread, and its getter
     * falls back to the default.
     */
    private static final String CACHE_PATH = "cache_path";
    private static final String SAF_PATH = "saf_path";
    private static final String AUTO_CACHE = "auto_cache";
    private static final String MY_TRACKS_AUTO_CACHE = "my_tracks_auto_cache";
    private static final String AUDIO_BUFFER = "audio_buffer";
    private static final String EQUALISER_ENABLE = "equaliser_enable";
    private static final String EQ_BANDS = "eq_bands";
    private static final String EQ_PRE_AMP = "eq_pre_amp";
    private static final String EQ_BALANS = "eq_balans";
    private static final String EQ_BASS = "eq_bass";
    private static final String EQ_COMPRESSOR = "eq_compressor";
    private static final String EQ_MIDS = "eq_mids";
    private static final String EQ_TREBLE = "eq_treble";
    private static final String EQ_GAIN_CONTROL = "eq_gain_control";
    private static final String EQ_TONE = "eq_tone";
    private static final String EQ_SPEED = "eq_speed";
    private static final String EQ_EHO = "eq_eho";
    private static final String EQ_AUTO_WAH = "eq_auto_wah";
    private static final String EQ_REVERB = "eq_reverb";
    private static final String EQ_FLAHGER = "eq_flahger";
    private static final String COLORED_NOTIFICATION = "colored_notification";
    /** The equaliser band count and the level of a flat band (levels run from 0 to 30). */
    public static final int EQ_BAND_COUNT = 12;
    /**
     * Fills each band for which the stored string gives no parsable value.
     */
    private static final int EQ_BAND_FLAT = 15;

    /**
     * The shared instance that getInstance returns; null until its first call.
     */
    private static PreferenceHelper sInstance;

    /**
     * Always the application context, so the static instance holds no activity.
     */
    private final Context context;
    private final SharedPreferences mPreferences;

    private PreferenceHelper(Context context) {
        this.context = context.getApplicationContext();
        // The app's default preference file, so every instance and any other reader of the default
        // preferences see the same keys.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static PreferenceHelper getInstance(Context context) {
        // Every context of one app yields the same application context, so after the first call
        // this reuses the instance; it is rebuilt only for a different application context.
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new PreferenceHelper(context);
        }
        return sInstance;
    }

    public String getCachePath() {
        File files = context.getExternalFilesDir(null);
        // With no stored path, the default is the external files folder, or the internal one when
        // getExternalFilesDir gives null because external storage is unavailable. The default is
        // worked out on each call and is never stored.
        return mPreferences.getString(CACHE_PATH, (files != null ? files : context.getFilesDir()).getAbsolutePath());
    }

    public void setCachePath(String path) {
        // Stores the path as given; getCachePath and getListCachePath use it from then on.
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
        // This is a substring test on the whole path. /storage/emulated/0/Music gives two entries,
        // itself and /storage/emulated/0/Music/RelaxPlayer/Tracks, while any path containing
        // files, such as the default app folder, gives only one.
        if (!path.contains("files")) {
            // The tracks folder is the stored path plus /RelaxPlayer/Tracks, built without
            // checking that it exists.
            paths.add(path + "/RelaxPlayer/Tracks");
        }
        return paths;
    }

    // ---- VK account (keys as MainActivity writes them) ----

    private static final String OWNER_ID = "user_id";
    private static final String USER_FIRST_NAME = "user_first_name";
    private static final String USER_LAST_NAME = "user_second_name";
    private static final String USER_PHOTO_URL = "user_photo_url";
    private static final String COUNT_MY_AUDIO = "count_my_audio";

    /** The SAF tree the user chose for the cache, as a uri string; null when none. */
    public String getSAFPath() {
        // null, not an empty string, marks that no tree was chosen.
        return mPreferences.getString(SAF_PATH, null);
    }

    public void setSAFPath(String uri) {
        // Storing null removes the key, and getSAFPath then gives null again.
        mPreferences.edit().putString(SAF_PATH, uri).apply();
    }

    /** Cache every streamed song while it plays. */
    public boolean getAutoCache() {
        return mPreferences.getBoolean(AUTO_CACHE, false);
    }

    public void setAutoCache(boolean value) {
        mPreferences.edit().putBoolean(AUTO_CACHE, value).apply();
    }

    /** Cache the signed-in user's own tracks while they play. */
    public boolean getMyTracksAutoCache() {
        return mPreferences.getBoolean(MY_TRACKS_AUTO_CACHE, false);
    }

    public void setMyTracksAutoCache(boolean value) {
        mPreferences.edit().putBoolean(MY_TRACKS_AUTO_CACHE, value).apply();
    }

    /** The signed-in VK user's id, 0 when signed out. */
    public int getOwnerId() {
        // 0 is also the value DatabaseUtil's methods skip, since they act only for ids above 0.
        return mPreferences.getInt(OWNER_ID, 0);
    }

    public void setOwnerId(int ownerId) {
        // Setting 0 returns the app to the signed-out reading.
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
        // Trimming drops the joining space when a part is empty: a first name alone gives just
        // that name, and two empty parts give an empty string, returned as null.
        String name = (getUserFirstName() + " " + getUserLastName()).trim();
        return name.isEmpty() ? null : name;
    }

    public void setUserPhotoUrl(String url) {
        mPreferences.edit().putString(USER_PHOTO_URL, url).apply();
    }

    /** How many of my VK audios to sync, a multiple of 100; 0 means all. */
    public int getCountMyAudio() {
        // Stays 0 until a count is set; syncCount turns 0 into its fixed upper number.
        return mPreferences.getInt(COUNT_MY_AUDIO, 0);
    }

    public void setCountMyAudio(int count) {
        mPreferences.edit().putInt(COUNT_MY_AUDIO, count).apply();
    }

    /** The audio engine's playback buffer in milliseconds. */
    public int getAudioBufferValue() {
        // 500 ms when never set.
        return mPreferences.getInt(AUDIO_BUFFER, 500);
    }

    public void setAudioBufferValue(int value) {
        mPreferences.edit().putInt(AUDIO_BUFFER, value).apply();
    }

    public boolean getEqualiserEnable() {
        return mPreferences.getBoolean(EQUALISER_ENABLE, false);
    }

    public void setEqualiserEnable(boolean value) {
        mPreferences.edit().putBoolean(EQUALISER_ENABLE, value).apply();
    }

    /** The 12 band levels (0-30, 15 flat), kept as one comma-separated string. */
    public int[] getEQBands() {
        // Starts with every band flat, then overwrites the bands in order from the stored string.
        int[] bands = new int[EQ_BAND_COUNT];
        java.util.Arrays.fill(bands, EQ_BAND_FLAT);
        String saved = mPreferences.getString(EQ_BANDS, "");
        // An empty stored string, the default included, gives no parts, so all bands stay flat.
        String[] parts = saved.isEmpty() ? new String[0] : saved.split(",");
        // Reads at most 12 parts: "10,20" gives 10, 20 and ten bands at 15. Parts beyond the
        // twelfth are ignored, an unparsable part keeps 15, and values are not clamped to 0-30.
        for (int i = 0; i < parts.length && i < bands.length; i++) {
            try {
                // trim lets stored parts carry spaces, so " 12" reads as 12.
                bands[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return bands;
    }

    public void setEQBands(int[] bands) {
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < bands.length; i++) {
            // Joins with commas and no trailing one, so {10,20,15} becomes "10,20,15". An array of
            // any length is stored, and an empty one becomes an empty string that reads back as
            // all flat.
            saved.append(i > 0 ? "," : "").append(bands[i]);
        }
        mPreferences.edit().putString(EQ_BANDS, saved.toString()).apply();
    }

    /** The pre-amplifier level, 0-100; 50 leaves the volume as it is. */
    public float getEQPreAmp() {
        // Stored as a float, unlike the other equaliser levels.
        return mPreferences.getFloat(EQ_PRE_AMP, 50f);
    }

    public void setEQPreAmp(float value) {
        mPreferences.edit().putFloat(EQ_PRE_AMP, value).apply();
    }

    /** The balance, 0-100; 50 is centred. */
    public int getEQBalans() {
        return mPreferences.getInt(EQ_BALANS, 50);
    }

    public void setEQBalans(int value) {
        mPreferences.edit().putInt(EQ_BALANS, value).apply();
    }

    /** Effect strengths, 0-25 (0 or 1: off). */
    public int getEQBass() {
        // A strength that was never set reads 0, inside the off range.
        return mPreferences.getInt(EQ_BASS, 0);
    }

    public void setEQBass(int value) {
        mPreferences.edit().putInt(EQ_BASS, value).apply();
    }

    public int getEQCompressor() {
        return mPreferences.getInt(EQ_COMPRESSOR, 0);
    }

    public void setEQCompressor(int value) {
        mPreferences.edit().putInt(EQ_COMPRESSOR, value).apply();
    }

    public int getEQMids() {
        return mPreferences.getInt(EQ_MIDS, 0);
    }

    public void setEQMids(int value) {
        mPreferences.edit().putInt(EQ_MIDS, value).apply();
    }

    public int getEQTreble() {
        return mPreferences.getInt(EQ_TREBLE, 0);
    }

    public void setEQTreble(int value) {
        mPreferences.edit().putInt(EQ_TREBLE, value).apply();
    }

    public boolean getEQGainControl() {
        return mPreferences.getBoolean(EQ_GAIN_CONTROL, false);
    }

    public void setEQGainControl(boolean value) {
        mPreferences.edit().putBoolean(EQ_GAIN_CONTROL, value).apply();
    }

    /** Tone and speed, 0-100; 50 leaves pitch and tempo as they are. */
    public int getEQTone() {
        return mPreferences.getInt(EQ_TONE, 50);
    }

    public void setEQTone(int value) {
        mPreferences.edit().putInt(EQ_TONE, value).apply();
    }

    public int getEQSpeed() {
        return mPreferences.getInt(EQ_SPEED, 50);
    }

    public void setEQSpeed(int value) {
        mPreferences.edit().putInt(EQ_SPEED, value).apply();
    }

    public int getEQEho() {
        return mPreferences.getInt(EQ_EHO, 0);
    }

    public void setEQEho(int value) {
        mPreferences.edit().putInt(EQ_EHO, value).apply();
    }

    public int getEQAutoWah() {
        return mPreferences.getInt(EQ_AUTO_WAH, 0);
    }

    public void setEQAutoWah(int value) {
        mPreferences.edit().putInt(EQ_AUTO_WAH, value).apply();
    }

    public int getEQReverb() {
        return mPreferences.getInt(EQ_REVERB, 0);
    }

    public void setEQReverb(int value) {
        mPreferences.edit().putInt(EQ_REVERB, value).apply();
    }

    public int getEQFlahger() {
        return mPreferences.getInt(EQ_FLAHGER, 0);
    }

    public void setEQFlahger(int value) {
        mPreferences.edit().putInt(EQ_FLAHGER, value).apply();
    }

    public boolean coloredNotification() {
        // Defaults to true, so coloured notifications are on until the setter stores false.
        return mPreferences.getBoolean(COLORED_NOTIFICATION, true);
    }

    public void setColoredNotification(boolean value) {
        mPreferences.edit().putBoolean(COLORED_NOTIFICATION, value).apply();
    }

    /** The chosen equaliser preset: 0 is the user's own bands, n the n-th saved preset. */
    public int getEQPreset() {
        // Uses a literal key with no constant; the getter and setter must keep the same string.
        return mPreferences.getInt("eq_preset", 0);
    }

    public void setEQPreset(int value) {
        mPreferences.edit().putInt("eq_preset", value).apply();
    }

    // ---- sync ----

    private static final String SYNC_REVERS = "sync_revers";

    /** How many of my VK audios a sync fetches: the count chosen (getCountMyAudio), or 5000 for all. */
    public int syncCount() {
        int count = getCountMyAudio();
        // A count of 300 gives 300; 0, or any value not above 0, gives 5000.
        return count > 0 ? count : 5000;
    }

    /** Sync the oldest songs first. */
    public boolean getSyncRevers() {
        return mPreferences.getBoolean(SYNC_REVERS, false);
    }

    public void registerOnSharedPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps only a weak reference to the listener, so the caller must hold
        // its own reference for callbacks to keep coming.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Must be given the same listener object that was registered.
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** VK song links asked for through the old audio.getById form. */
    private static final String USE_OLD_API = "use_old_api";

    public boolean useOldApi() {
        return mPreferences.getBoolean(USE_OLD_API, false);
    }

    public void setUseOldApi(boolean value) {
        mPreferences.edit().putBoolean(USE_OLD_API, value).apply();
    }

    // ---- main screen, premium and ads (keys of the promo data the server sends) ----

    public static final String LAST_MUSIC_CHOOSER = "last_music_chooser";

    public boolean getLockScreen() {
        // Each flag and value below has its own literal key and a fixed default, used until the
        // matching setter runs.
        return mPreferences.getBoolean("lock_screen", false);
    }

    public void setLockScreen(boolean value) {
        mPreferences.edit().putBoolean("lock_screen", value).apply();
    }

    public boolean isShowSunGroup() {
        return mPreferences.getBoolean("show_sun_group", false);
    }

    public void setShowSunGroup(boolean value) {
        mPreferences.edit().putBoolean("show_sun_group", value).apply();
    }

    public boolean firstShowRestoreCache() {
        // Defaults to true, so it reads true until the setter stores false.
        return mPreferences.getBoolean("first_show_restore_cache", true);
    }

    public void setFirstShowRestoreCache(boolean value) {
        mPreferences.edit().putBoolean("first_show_restore_cache", value).apply();
    }

    public int getSex() {
        return mPreferences.getInt("user_sex", 0);
    }

    public void setSex(int value) {
        mPreferences.edit().putInt("user_sex", value).apply();
    }

    public int getAge() {
        return mPreferences.getInt("user_age", 0);
    }

    public void setAge(int value) {
        mPreferences.edit().putInt("user_age", value).apply();
    }

    public int getLastPage() {
        return mPreferences.getInt("last_page", 0);
    }

    public void setLastPage(int value) {
        mPreferences.edit().putInt("last_page", value).apply();
    }

    public int getLastMusicChooser() {
        return mPreferences.getInt(LAST_MUSIC_CHOOSER, 0);
    }

    public void setLastMusicChooser(int value) {
        mPreferences.edit().putInt(LAST_MUSIC_CHOOSER, value).apply();
    }

    public boolean showPay() {
        // Defaults to true, unlike most flags here.
        return mPreferences.getBoolean("show_pay", true);
    }

    public void setShowPay(boolean value) {
        mPreferences.edit().putBoolean("show_pay", value).apply();
    }

    public boolean isAdaptiveColor() {
        return mPreferences.getBoolean("adaptive_color", false);
    }

    public void setAdaptiveColor(boolean value) {
        mPreferences.edit().putBoolean("adaptive_color", value).apply();
    }

    public int getCountStart() {
        return mPreferences.getInt("count_start", 0);
    }

    public void setCountStart(int value) {
        mPreferences.edit().putInt("count_start", value).apply();
    }

    public boolean isPremium() {
        // premium, premium_temp and premium_code are three separate keys, each false when never
        // set; isPremium reads only the first.
        return mPreferences.getBoolean("premium", false);
    }

    public void setPremium(boolean value) {
        mPreferences.edit().putBoolean("premium", value).apply();
    }

    public boolean isPremiumTemp() {
        return mPreferences.getBoolean("premium_temp", false);
    }

    public void setPremiumTemp(boolean value) {
        mPreferences.edit().putBoolean("premium_temp", value).apply();
    }

    public boolean isPremiumCode() {
        return mPreferences.getBoolean("premium_code", false);
    }

    public void setPremiumCode(boolean value) {
        mPreferences.edit().putBoolean("premium_code", value).apply();
    }

    public String getDatePremium() {
        // The value is kept as a string, "0" when never set.
        return mPreferences.getString("date_premium", "0");
    }

    public void setDatePremium(String value) {
        mPreferences.edit().putString("date_premium", value).apply();
    }

    public String getInterstitialAds() {
        // A fixed string is the default when nothing was stored; the value is only stored and read
        // here, never checked.
        return mPreferences.getString("interstitial_ads", "admob");
    }

    public void setInterstitialAds(String value) {
        mPreferences.edit().putString("interstitial_ads", value).apply();
    }

    /**
     * The banner setting, the ads refresh, show_ads_block, the cover time and cover ads have
     * setters but no getters in this class, so they are only written here.
     */
    public void setBannerAds(String value) {
        mPreferences.edit().putString("banner_ads", value).apply();
    }

    public int getYaIntAdsRefresh() {
        return mPreferences.getInt("ya_int_ads_refresh", 1);
    }

    public void setYaIntAdsRefresh(int value) {
        mPreferences.edit().putInt("ya_int_ads_refresh", value).apply();
    }

    public void setYaAdsRefresh(int value) {
        mPreferences.edit().putInt("ya_ads_refresh", value).apply();
    }

    public String getData() {
        // null while no data is stored.
        return mPreferences.getString("ads_data", null);
    }

    public void setData(String value) {
        // Storing null removes the key, so getData gives null again.
        mPreferences.edit().putString("ads_data", value).apply();
    }

    public boolean showAds() {
        return mPreferences.getBoolean("show_ads", false);
    }

    public void setShowAds(boolean value) {
        mPreferences.edit().putBoolean("show_ads", value).apply();
    }

    public void setShowAdsBlock(boolean value) {
        mPreferences.edit().putBoolean("show_ads_block", value).apply();
    }

    public String getShareData() {
        return mPreferences.getString("share_data", null);
    }

    public void setShareData(String value) {
        mPreferences.edit().putString("share_data", value).apply();
    }

    public boolean showShare() {
        return mPreferences.getBoolean("show_share", false);
    }

    public void setShowShare(boolean value) {
        mPreferences.edit().putBoolean("show_share", value).apply();
    }

    public String getUpdateData() {
        return mPreferences.getString("update_data", null);
    }

    public void setUpdateData(String value) {
        mPreferences.edit().putString("update_data", value).apply();
    }

    public boolean showSale() {
        return mPreferences.getBoolean("show_sale", false);
    }

    public void setShowSale(boolean value) {
        mPreferences.edit().putBoolean("show_sale", value).apply();
    }

    public void setCoverTimeShow(int value) {
        mPreferences.edit().putInt("cover_time_show", value).apply();
    }

    public void setCoverAds(boolean value) {
        mPreferences.edit().putBoolean("cover_ads", value).apply();
    }

    public boolean showMenuAd() {
        return mPreferences.getBoolean("show_menu_ad", false);
    }

    public void setShowMenuAd(boolean value) {
        mPreferences.edit().putBoolean("show_menu_ad", value).apply();
    }

    /** The colour of the last cover the player showed (the accent colour before any). */
    public int getLastColorPlayer(Context context) {
        // The default accent colour is read from the theme store on each call, so a missing value
        // follows the current theme.
        return mPreferences.getInt("last_color_player", com.raldelix.appthemehelper.ThemeStore.Companion.accentColor(context));
    }

    public void setLastColorPlayer(int color) {
        mPreferences.edit().putInt("last_color_player", color).apply();
    }

    /** Whether the promo entry with this id was opened already. */
    public boolean openAdId(int id) {
        // One boolean per id, under "open_ad_" plus the id, so id 7 uses open_ad_7; nothing here
        // removes these keys.
        return mPreferences.getBoolean("open_ad_" + id, false);
    }

    public void setOpenAdId(int id, boolean opened) {
        mPreferences.edit().putBoolean("open_ad_" + id, opened).apply();
    }
}
