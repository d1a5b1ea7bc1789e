package com.raldelix.appplayer.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.raldelix.stubs.mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test helpers: a music folder of small .mp3 files behind the media store, and dialog clicks. */
final class MusicFolder {
    private MusicFolder() {
    }

    /** Makes the named .mp3 files in the folder and registers the media store over it. */
    static void fill(File folder, String... names) throws IOException {
        for (String name : names) {
            Files.write(new File(folder, name + ".mp3").toPath(), new byte[4096]);
        }
        System.setProperty(MediaStoreProvider.MUSIC_DIR_PROPERTY, folder.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Shows the dialog fragment in the activity and returns its MaterialDialog. */
    static MaterialDialog show(AppCompatActivity activity, DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) fragment.getDialog();
    }

    static void click(MaterialDialog dialog, WhichButton which) {
        DialogActionExtKt.getActionButton(dialog, which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
