/*
 * Test helper that connects MusicPlayerRemote to a real MusicService instance and makes queues of
 * songs backed by temporary files. bind() creates the service, registers its binder as the answer
 * to binding MusicService, binds the remote and runs the main looper. songs() writes one
 * zero-filled file per song and fills in ids, titles, artists and paths.
 */
package com.raldelix.appplayer.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the music service bound to MusicPlayerRemote, and songs over files of a set length. */
public final class PlayingService {
    private PlayingService() {
    }

    public static MusicService bind() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the application a native library directory that exists, a fresh temporary one,
        // before the service is created.
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // From here on, any bindService for the MusicService component receives this instance's
        // binder, so the remote below talks to the service returned here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        MusicPlayerRemote.bindToService(app, null);
        // The connection callback is posted to the main looper. Without running it, the remote is
        // not connected when bind() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Songs "Song 0".. over files that play the given seconds at the engine's nominal rate. */
    public static List<Song> songs(int count, int seconds) throws IOException {
        File dir = Files.createTempDirectory("music").toFile();
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "song" + i + ".mp3");
            // The length is 16000 zero bytes per second of playback, so 10 seconds gives a
            // 160000-byte file.
            Files.write(file.toPath(), new byte[16000 * seconds]);
            Song song = new Song();
            // Ids start at 1, so song i has id i + 1.
            song.id = i + 1;
            song.title = "Song " + i;
            song.artistName = "Artist " + i;
            song.data = file.getPath();
            songs.add(song);
        }
        return songs;
    }
}
