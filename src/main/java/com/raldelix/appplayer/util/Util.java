package com.raldelix.appplayer.util;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.backend.util.NetworkUtils;
import com.vk.sdk.VKSdk;
import com.yandex.metrica.profile.GenderAttribute;

import java.io.File;

public class Util {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean nonEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Makes the folder when it is missing; true when it exists afterwards and can be written.
     */
    public static boolean createPath(File path) {
        if (path == null)
            return false;
        if (!path.exists())
            path.mkdirs();
        return path.isDirectory() && path.canWrite();
    }

    /**
     * The SAF tree the user chose for the cache (PreferenceHelper's SAF path), or null when none
     * was chosen or it can no longer be written.
     */
    public static DocumentFile createPathSAF(Context context) {
        String uri = PreferenceHelper.getInstance(context).getSAFPath();
        if (isEmpty(uri))
            return null;
        DocumentFile tree = DocumentFile.fromTreeUri(context, Uri.parse(uri));
        return canWrite(tree) ? tree : null;
    }

    public static boolean canWrite(DocumentFile file) {
        return file != null && file.canWrite();
    }

    /** Signs out of VK: ends the session and forgets the owner id and the VK answers stored for it. */
    public static void vkLogout(Context context) {
        VKSdk.logout();
        PreferenceHelper.getInstance(context).setOwnerId(0);
        CacheSongsDatabaseService.deleteAll();
    }

    /** VK's sex (1 female, 2 male, 0 not given) as AppMetrica's gender. */
    public static GenderAttribute.Gender fromIntegerGenderYa(int sex) {
        switch (sex) {
            case 1:
                return GenderAttribute.Gender.FEMALE;
            case 2:
                return GenderAttribute.Gender.MALE;
            default:
                return GenderAttribute.Gender.OTHER;
        }
    }

    /** The number in the text, 0 when there is none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.checkNetwork(context);
    }
}
