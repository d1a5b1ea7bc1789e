package com.raldelix.appplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldelix.appplayer.service.MusicService;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.stubs.mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start: does what a device does around the app (a music folder behind the media store, the
 * native library folder, the music service that binding reaches), starts MainActivity as the
 * launcher would, draws its window to target/screen.png and prints the texts on screen.
 * Its name keeps it out of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File("target/launch/Music");
        music.mkdirs();
        for (String name : new String[]{"Morning Light", "Night Drive", "Slow River"}) {
            Files.write(new File(music, name + ".mp3").toPath(), new byte[16000 * 30]);
        }
        System.setProperty(MediaStoreProvider.MUSIC_DIR_PROPERTY, music.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File lib = new File("target/launch/lib");
        lib.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
