/*
 * Checks DownloadService caching VK songs in several ways. These include a single song from the
 * song menu; syncing user 7's audio, a playlist, and everything from settings; syncing from the
 * playlist menu; stopping from the notification; and the wait for Wi-Fi. setUp serves four songs
 * whose file: urls point at generated files in vk-music, with songs 1–3 owned by 7 and song 4 by
 * 8. It also serves user 8's playlist holding 8_4 and 7_2, and points the cache at an empty
 * folder. Most tests start the service through run(), which polls until isDownloading turns false.
 * They then compare cache files, recorded cache names and the result notification's text.
 */
package com.raldelix.appplayer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.dialogs.MenuPlaylistDialog;
import com.raldelix.appplayer.dialogs.VKTestData;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.ui.activities.SettingsActivityNew;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Caching VK songs through DownloadService: one song, sync of my audio, sync of a playlist, stop. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File music;
    private File cache;

    /** A signed-in user 7 with three songs whose file: URLs point at small files, and user 8's playlist. */
    @Before
    public void signIn() throws Exception {
        music = folder.newFolder("vk-music");
        // Each of the four files has distinct contents, so a byte comparison proves which song was
        // copied.
        for (int i = 1; i <= 4; i++) Files.write(new File(music, i + ".mp3").toPath(), audio(i));
        VKTestData.serve(folder.getRoot(), "{\"users\":[{\"id\":7,\"login\":\"me\",\"password\":\"pw\"},{\"id\":8,\"login\":\"you\",\"password\":\"pw\"}],"
                + "\"audios\":[" + vkAudio(1, 7) + "," + vkAudio(2, 7) + "," + vkAudio(3, 7) + "," + vkAudio(4, 8) + "],"
                + "\"playlists\":[{\"id\":2,\"owner_id\":8,\"title\":\"Picks\",\"access_key\":\"p2\",\"audios\":[\"8_4\",\"7_2\"]}]}");
        VKTestData.signIn(app);
        cache = folder.newFolder("files");
        PreferenceHelper.getInstance(app).setCachePath(cache.getPath());
    }

    /**
     * Builds one audio entry titled "Song <id>" with a url relative to the served folder. For
     * example, vkAudio(2, 7) links file:vk-music/2.mp3 for owner 7.
     */
    private static String vkAudio(int id, int owner) {
        return "{\"id\":" + id + ",\"owner_id\":" + owner + ",\"artist\":\"Band\",\"title\":\"Song " + id
                + "\",\"duration\":60,\"url\":\"file:vk-music/" + id + ".mp3\"}";
    }

    /**
     * The bytes differ per id in both length and content. For example, audio(2) is 5002 bytes of
     * i*2 cast to a byte, so a swapped or cut-short copy fails assertArrayEquals.
     */
    static byte[] audio(int id) {
        byte[] bytes = new byte[5000 + id];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * id);
        return bytes;
    }

    /**
     * Checks up to 500 times, idling the main looper and sleeping 10 ms each round, which is about
     * 5 s in all. A last idle delivers any posted work, and the final assert fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Runs the intent in a new DownloadService and waits until its queues are done. */
    private DownloadService run(Intent intent) throws InterruptedException {
        // startCommand delivers the intent, and the first idle runs whatever the service posted
        // before polling begins.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !service.isDownloading());
        return service;
    }

    /** The song menu's Cache: the song handed to DownloadService. */
    static Intent cache(Application app, Song song) {
        return new Intent(app, DownloadService.class).setAction(DownloadService.START_DOWNLOADING)
                .putExtra(DownloadService.AUDIO_LIST, new ArrayList<>(List.of(song)));
    }

    /**
     * Collects the cache name of every database record, such as "7_2" for owner 7 and id 2.
     */
    private ArrayList<String> cachedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Song song : CacheSongsDatabaseService.getAllCacheSongs()) names.add(song.getCacheName());
        return names;
    }

    /**
     * Reads the text of the notification posted under RESULT_ID. If none has been posted,
     * getNotification gives null and the .extras access throws.
     */
    private static String resultText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return String.valueOf(shadowOf(manager).getNotification(DownloadNotification.RESULT_ID).extras.get(Notification.EXTRA_TEXT));
    }

    @Test
    public void cacheSongWritesTheFileRecordsItAndBacksUpTheDatabase() throws Exception {
        // Takes index 1 of user 7's audio, which the file check below expects to be song 2.
        Song song = VKTestData.myAudio(app).get(1);
        run(cache(app, song));

        assertArrayEquals(audio(2), Files.readAllBytes(new File(cache, "7_2").toPath()));
        ArrayList<Song> cached = CacheSongsDatabaseService.getAllCacheSongs();
        assertEquals(1, cached.size());
        assertEquals("Song 2", cached.get(0).getTitle());
        assertEquals(new File(cache, "7_2").getPath(), cached.get(0).getCachePath());
        // The download must leave no tmp entry behind in the cache folder.
        assertFalse(new File(cache, "tmp").exists());
        assertEquals("Cached 1 songs", resultText());
        // The cache database backup for user 7 is expected under RelaxPlayer on external storage.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "RelaxPlayer/7.sqlite").exists());
    }

    /** A song whose link fails again once fetched anew is dropped with an error, and so is one no longer found. */
    @Test
    public void aSongThatCantBeFetchedIsDroppedWithAnError() throws Exception {
        // With 3.mp3 deleted, song 3's fresh link also fails. The loop below then tries id 9,
        // which the data set does not have at all.
        new File(music, "3.mp3").delete();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[]{3, 9}) {
            // Clears notifications each round, so the wait below sees this round's result rather
            // than the last one's.
            manager.cancelAll();
            Song song = new Song().parse(new JSONObject("{\"id\":" + id + ",\"owner_id\":7,\"title\":\"Song\",\"url\":\"file:/gone.mp3\"}"));
            // Built without an intent, so the start command can be sent by hand on the next line.
            DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
            service.onStartCommand(cache(app, song), 0, 1);  // not the controller's, which runs the main looper at once
            // Waits up to 500 rounds of 10 ms for a result notification to appear.
            for (int i = 0; i < 500 && shadowOf(manager).getNotification(DownloadNotification.RESULT_ID) == null; i++) {
                if (!service.isDownloading()) shadowOf(Looper.getMainLooper()).idle();  // the fresh copy comes once the worker has ended
                Thread.sleep(10);
            }
            assertEquals("Caching failed", shadowOf(manager).getNotification(DownloadNotification.RESULT_ID).extras.get(Notification.EXTRA_TITLE).toString());
        }
        // Neither failed song may be recorded in the cache database.
        assertTrue(cachedNames().isEmpty());
    }

    @Test
    public void syncMyAudioCachesTheSongsNotCachedYet() throws Exception {
        // Files for songs 1 and 3 already exist in the cache. The sync must leave their bytes as
        // they are and fetch only song 2.
        Files.write(new File(cache, "7_1").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(cache, "7_3").toPath(), new byte[]{3, 2, 1});
        // USER_SYNC marks the sync as asked for by the user. The last test shows that without it,
        // the sync waits for Wi-Fi.
        run(new Intent(app, DownloadService.class).setAction(DownloadService.START_SYNC).putExtra(DownloadService.USER_SYNC, true));

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(cache, "7_1").toPath()));
        assertArrayEquals(new byte[]{3, 2, 1}, Files.readAllBytes(new File(cache, "7_3").toPath()));
        assertArrayEquals(audio(2), Files.readAllBytes(new File(cache, "7_2").toPath()));
        // Only 7_2 is recorded, so files that merely sit in the folder are not added to the
        // database by the sync.
        assertEquals(List.of("7_2"), cachedNames());
        assertEquals("Synced 1 songs", resultText());
    }

    @Test
    public void syncFromPlaylistCachesItsSongs() throws Exception {
        // Syncs playlist 2 of owner 8 with access key p2. It holds songs from two owners, 8_4 and
        // 7_2, and each is cached under its own owner's name.
        run(new Intent(app, DownloadService.class).setAction(DownloadService.START_DOWNLOADING_FROM_PLAYLIST)
                .putExtra(DownloadService.PLAYLIST_OWNER_ID, 8).putExtra(DownloadService.PLAYLIST_ID, 2)
                .putExtra(DownloadService.PLAYLIST_ACCESS_KEY, "p2"));

        assertEquals(2, cachedNames().size());
        assertArrayEquals(audio(4), Files.readAllBytes(new File(cache, "8_4").toPath()));
        assertArrayEquals(audio(2), Files.readAllBytes(new File(cache, "7_2").toPath()));
    }

    /** Stop from the notification: the song being fetched and the rest of the sync are dropped. */
    @Test
    public void stopFromTheNotificationDropsTheSync() throws Exception {
        // Replaces 1.mp3 with a named pipe, so reading it blocks until something writes and the
        // first download stays in progress while the stop is sent. This needs mkfifo on the host;
        // a non-zero exit fails the test.
        File first = new File(music, "1.mp3");
        first.delete();
        assertEquals(0, new ProcessBuilder("mkfifo", first.getPath()).start().waitFor());
        DownloadService service = Robolectric.buildService(DownloadService.class,
                new Intent(app, DownloadService.class).setAction(DownloadService.START_SYNC_ALL).putExtra(DownloadService.USER_SYNC, true))
                .create().startCommand(0, 1).get();
        // Waits until the progress notification appears, which shows the sync has started.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);

        Notification progress = shadowOf(service).getLastForegroundNotification();
        // Sends the intent behind the notification's first action, its stop, as a new start
        // command.
        service.onStartCommand(shadowOf(progress.actions[0].actionIntent).getSavedIntent(), 0, 2);
        try {
            // Writing into the pipe unblocks the read, so the worker can see the stop and end.
            Files.write(first.toPath(), audio(1));
        } catch (IOException brokenPipe) {  // the stopped download may close its end first
        }
        waitFor(() -> !service.isDownloading());

        // Neither the interrupted song 1 nor song 2, queued after it, may be cached or recorded.
        assertTrue(cachedNames().isEmpty());
        assertFalse(new File(cache, "7_1").exists());
        assertFalse(new File(cache, "7_2").exists());
    }

    @Test
    public void syncFromThePlaylistMenu() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_AppPlayer_Main);
        // Fetches owner 8's playlists straight from the served data and takes the first, Picks, to
        // open its menu.
        VKPlaylist picks = AudioUtils.parseJSONResponsePlaylistToList(
                VKServer.get().call("audio.getPlaylists", Map.of("owner_id", 8), VKSdk.getAccessToken())).get(0);
        MenuPlaylistDialog menu = MenuPlaylistDialog.Companion.create(picks);
        menu.show(activity.getSupportFragmentManager(), "menu");
        shadowOf(Looper.getMainLooper()).idle();
        // The sync action only starts the service; run() takes that started intent from the
        // application and runs it.
        menu.requireView().findViewById(R.id.actionSyncPlaylist).performClick();
        run(shadowOf(app).getNextStartedService());
        assertEquals(2, cachedNames().size());
        assertTrue(cachedNames().contains("8_4"));
    }

    @Test
    public void syncAllFromSettingsIgnoresTheSyncCount() throws Exception {
        // Sets the sync count to 1, yet sync all from settings is expected to cache all three of
        // user 7's songs.
        PreferenceHelper.getInstance(app).setCountMyAudio(1);
        SettingsActivityNew settings = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).findPreference("sync_all").performClick();
        run(shadowOf(app).getNextStartedService());
        assertEquals(3, cachedNames().size());
        assertEquals("Synced 3 songs", resultText());
    }

    @Test
    public void syncWaitsForWifiUnlessTheUserAsked() throws Exception {
        // There is no USER_SYNC extra here, so the test expects the sync to wait for Wi-Fi and
        // cache nothing.
        run(new Intent(app, DownloadService.class).setAction(DownloadService.START_SYNC));

        assertTrue(cachedNames().isEmpty());
        assertEquals("Sync waits for a Wi-Fi connection", resultText());
    }
}
