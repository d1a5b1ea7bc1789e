package com.raldelix.appplayer.util;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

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
}
