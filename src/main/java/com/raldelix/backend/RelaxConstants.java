/*
 * Shared string names: the BASE_VK keys, storage folder paths, the cover lookup base URL, and the
 * broadcast action and intent extra names. Every String field except COVER_URL is a compile-time
 * constant, so code using them embeds the value and must be recompiled when one changes.
 */
package com.raldelix.backend;

@SuppressWarnings("unused")
public class RelaxConstants {

    public static final String MUSIC_PACKAGE_NAME = "com.android.music";
    public static final String AUTHORITY_CACHE_SONGS = "com.raldelix.appplayer.cacheprovider";
    public static final String BASE_VK_OWNER_ID = "ownerID";
    public static final String BASE_VK_URL = "url";
    public static final String BASE_VK_ORIGINAL_ID = "originalId";
    public static final String BASE_VK_COVER = "albumCover";
    public static final String BASE_VK_COVER_MINI = "albumCoverMini";
    public static final String BASE_VK_CONTENT_LICENSED = "is_licensed";
    public static final String BASE_VK_CONTENT_EXPLICIT = "is_explicit";
    public static final String BASE_VK_CONTENT_RESTRICTED = "contentRestricted";
    public static final String BASE_VK_CACHE = "cache";
    /**
     * Relative path with no leading slash, while TRACKS_DIR starts with one.
     */
    public static final String COVER_DIR = "RelaxPlayer/Cover";
    public static final String TRACKS_DIR = "/RelaxPlayer/Tracks";
    public static final String RELAX_MUSIC_PACKAGE_NAME = "com.raldelix.appplayer";
    /**
     * Not final: taken from the JVM system property "appplayer.cover.url" when the class loads,
     * otherwise the built-in default, and it can be reassigned at runtime.
     */
    public static String COVER_URL = System.getProperty("appplayer.cover.url", "https://itunes.apple.com/");
    /**
     * Every action and extra name below is built from RELAX_MUSIC_PACKAGE_NAME, so changing that
     * constant changes them all, e.g. "com.raldelix.appplayer.metachanged".
     */
    public static final String META_CHANGED = RELAX_MUSIC_PACKAGE_NAME + ".metachanged";
    /**
     * The empty-string pieces add nothing; the value is "com.raldelix.appplayer.playstatechanged".
     */
    public static final String PLAY_STATE_CHANGED = RELAX_MUSIC_PACKAGE_NAME + "" +
            ".playstatechanged";
    public static final String REPEAT_MODE_CHANGED = RELAX_MUSIC_PACKAGE_NAME + "" +
            ".repeatmodechanged";
    public static final String SHUFFLE_MODE_CHANGED = RELAX_MUSIC_PACKAGE_NAME + "" +
            ".shufflemodechanged";
    public static final String MEDIA_STORE_CHANGED = RELAX_MUSIC_PACKAGE_NAME + "" +
            ".mediastorechanged";
    public static final String QUEUE_CHANGED = RELAX_MUSIC_PACKAGE_NAME + ".queuechanged";
    public static final String APP_WIDGET_UPDATE = RELAX_MUSIC_PACKAGE_NAME + ".appwidgetupdate";
    /**
     * Joined directly, giving "com.raldelix.appplayerapp_widget_name".
     */
    public static final String EXTRA_APP_WIDGET_NAME = RELAX_MUSIC_PACKAGE_NAME +
            "app_widget_name";
    /**
     * Not built from the package name, so it stays fixed if that constant changes.
     */
    public static final String EQUALIZER_FINISH = "equalizer_finish";
    /**
     * Also joined directly: "com.raldelix.appplayerintentextra.playlist".
     */
    public static final String INTENT_EXTRA_PLAYLIST =
            RELAX_MUSIC_PACKAGE_NAME + "" +
                    "intentextra.playlist";
    /**
     * Keeps the dot, giving "com.raldelix.appplayer.intentextra.shufflemode".
     */
    public static final String INTENT_EXTRA_SHUFFLE_MODE = RELAX_MUSIC_PACKAGE_NAME + "" +
            "" +
            ".intentextra.shufflemode";
    public static final String ACTION_STOP = RELAX_MUSIC_PACKAGE_NAME + ".stop";
    public static final String ACTION_PAUSE = RELAX_MUSIC_PACKAGE_NAME + ".pause";
    public static final String ACTION_PLAY = RELAX_MUSIC_PACKAGE_NAME + ".play";
    /**
     * Resolves to "com.raldelix.appplayer.play.playlist", which begins with ACTION_PLAY's full
     * value, so matching by prefix would not tell them apart.
     */
    public static final String ACTION_PLAY_PLAYLIST = RELAX_MUSIC_PACKAGE_NAME + ".play" +
            ".playlist";
    public static final String ACTION_REWIND = RELAX_MUSIC_PACKAGE_NAME + ".rewind";
    public static final String ACTION_SKIP = RELAX_MUSIC_PACKAGE_NAME + ".skip";
    public static final String ACTION_QUIT = RELAX_MUSIC_PACKAGE_NAME + ".quitservice";
    public static final String ACTION_PENDING_QUIT = RELAX_MUSIC_PACKAGE_NAME + ".pendingquitservice";
    public static final String ACTION_TOGGLE_PAUSE = RELAX_MUSIC_PACKAGE_NAME + ".togglepause";
    /**
     * Ten one-character strings, including the backslash (written escaped) and the dot.
     */
    public static final String[] RESERVED_CHARS = {"|", "/", "?", "*", "\\", "<", ":", ">", "#", "."};

}
