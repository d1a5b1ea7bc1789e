/*
 * Makes a local song the default ringtone. setRingtone first flags the song's media store row as a
 * ringtone and an alarm, ignoring a refused update. It then writes the song's uri as the default
 * ringtone and reports the outcome in a toast. From Android 6 that write needs the write-settings
 * grant: requiresDialog tells whether the grant is missing, and getDialog offers to open the
 * settings page that gives it.
 */
package com.raldelix.appplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;

/**
 * Sets a local song as the phone's ringtone.
 */
public class RingtoneManager {
    private final Context context;

    public RingtoneManager(@NonNull Context context) {
        this.context = context;
    }

    public void setRingtone(@NonNull Song song) {
        // The media store uri built from the song id serves both for the flag update and as the
        // ringtone value.
        Uri uri = MusicUtil.getSongFileUri(song.id);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, 1);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, 1);
            context.getContentResolver().update(uri, values, null, null);
        } catch (UnsupportedOperationException | SecurityException ignored) {
            // The media store keeps the file's own flags; the ringtone is set all the same.
        }
        try {
            // Writes a system setting; without the write-settings grant this throws
            // SecurityException, and the catch below shows the grant message instead of the
            // success toast.
            android.media.RingtoneManager.setActualDefaultRingtoneUri(context, android.media.RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, context.getString(R.string.x_has_been_set_as_ringtone, song.title), Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.dialog_ringtone_message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Setting the ringtone needs the "modify system settings" grant from Android 6 on. */
    public static boolean requiresDialog(@NonNull Context context) {
        // Below Android 6 there is no runtime grant, so this is false there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context);
    }

    /** Asks for that grant and opens its settings page. */
    @NonNull
    public static MaterialDialog getDialog(@NonNull Context context) {
        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.dialog_ringtone_title, null);
        dialog.message(R.string.dialog_ringtone_message, null, null);
        dialog.positiveButton(android.R.string.ok, null, materialDialog -> {
            // The package: uri opens the page for this app, and NEW_TASK lets a context that is
            // not an activity start it.
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The Kotlin callback must return Unit, which a Java lambda gives as null.
            return null;
        });
        dialog.negativeButton(android.R.string.cancel, null, null);
        return dialog;
    }
}
