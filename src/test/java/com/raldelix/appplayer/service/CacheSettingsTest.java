/*
 * Runs the cache settings dialogs in an activity and checks the cache database and files
 * afterwards. setUp serves one user with two songs, of which only song 1 has a real file. It also
 * points the cache path preference at a fresh empty folder. The import test scans that folder; the
 * folder test replaces it with shared storage and downloads into it; the backup test saves and
 * restores the database per user id.
 */
package com.raldelix.appplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.dialogs.ImportCacheAudioDialog;
import com.raldelix.appplayer.dialogs.PathDialog;
import com.raldelix.appplayer.dialogs.VKTestData;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.DatabaseUtil;
import com.raldelix.appplayer.util.PreferenceHelper;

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
import java.nio.file.Files;
import java.util.ArrayList;

/** The cache settings: import the cache folder's songs, choose the cache folder, back up and restore the database. */
@RunWith(RobolectricTestRunner.class)
public class CacheSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;
    private File cache;

    @Before
    public void signIn() throws Exception {
        // Writes real audio bytes for song 1 using the helper shared with DownloadServiceTest, so
        // a download of file:1.mp3 has content to copy.
        Files.write(new File(folder.getRoot(), "1.mp3").toPath(), DownloadServiceTest.audio(1));
        VKTestData.serve(folder.getRoot(), "{\"users\":[{\"id\":7,\"login\":\"me\",\"password\":\"pw\"}],\"audios\":["
                + "{\"id\":1,\"owner_id\":7,\"artist\":\"Band\",\"title\":\"One\",\"duration\":60,\"url\":\"file:1.mp3\"},"
                + "{\"id\":2,\"owner_id\":7,\"artist\":\"Band\",\"title\":\"Two\",\"duration\":60,\"url\":\"file:2.mp3\"}]}");
        VKTestData.signIn(app);
        cache = folder.newFolder("files");
        // Points the cache at an empty folder; the import scan and later downloads read this
        // preference.
        PreferenceHelper.getInstance(app).setCachePath(cache.getPath());
        activity = VKTestData.activity();
    }

    @Test
    public void importCacheAddsTheFolderSongsToTheCachedList() throws Exception {
        // Two files are named for owner 7 with ids 1 and 2, one without and one with .mp3.
        // notes.txt does not fit that form and is expected to be left out, so the dialog should
        // count 2 song files.
        Files.write(new File(cache, "7_1").toPath(), new byte[]{1});
        Files.write(new File(cache, "7_2.mp3").toPath(), new byte[]{2});
        Files.write(new File(cache, "notes.txt").toPath(), new byte[]{3});
        MaterialDialog dialog = VKTestData.show(activity, new ImportCacheAudioDialog());
        assertTrue(((TextView) dialog.getView().findViewById(R.id.md_text_message)).getText().toString().startsWith("2 song files"));

        // Pressing the positive button runs the import; idling the looper lets it finish before
        // the database is read.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<Song> cached = CacheSongsDatabaseService.getAllCacheSongs();
        assertEquals(2, cached.size());
        // Each imported song should take its title from the served data, matched by id, and keep
        // as its cache path the exact file it was found under.
        for (Song song : cached) {
            assertEquals(song.getId() == 1 ? "One" : "Two", song.getTitle());
            assertEquals(new File(cache, song.getId() == 1 ? "7_1" : "7_2.mp3").getPath(), song.getCachePath());
        }
    }

    @Test
    public void cacheFolderChosenInSettingsTakesTheDownloads() throws Exception {
        boolean[] dismissed = {false};
        // The flag is held in a one-element array so the lambda can set it.
        PathDialog pathDialog = new PathDialog();
        pathDialog.setOnDismissListener(d -> dismissed[0] = true);
        MaterialDialog dialog = VKTestData.show(activity, pathDialog);
        PlainListDialogAdapter list = (PlainListDialogAdapter) DialogListExtKt.getListAdapter(dialog);
        // Clicks the list's last item. The test expects this to set the shared external storage
        // directory as the cache path and to dismiss the dialog.
        list.itemClicked(list.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        File shared = Environment.getExternalStorageDirectory();
        assertTrue(dismissed[0]);
        assertEquals(shared.getPath(), PreferenceHelper.getInstance(app).getCachePath());
        // Builds song 1 with an absolute file: url pointing at the file written in setUp.
        Song song = new Song().parse(new JSONObject("{\"id\":1,\"owner_id\":7,\"title\":\"One\",\"url\":\"file:" + folder.getRoot() + "/1.mp3\"}"));
        // Starts a download of that song and polls until the service stops downloading. The file
        // is expected under RelaxPlayer/Tracks in the newly chosen folder, named 7_1.
        DownloadService service = Robolectric.buildService(DownloadService.class, DownloadServiceTest.cache(app, song)).create().startCommand(0, 1).get();
        DownloadServiceTest.waitFor(() -> !service.isDownloading());
        assertTrue(new File(shared, "RelaxPlayer/Tracks/7_1").exists());
        assertTrue(song.isCached(app));
    }

    @Test
    public void databaseBackupIsRestored() throws Exception {
        Song song = new Song().parse(new JSONObject("{\"id\":5,\"owner_id\":7,\"title\":\"Kept\"}"));
        CacheSongsDatabaseService.addCache(song);
        // A backup for user id 0 is expected to write nothing, as the next check confirms.
        DatabaseUtil.backupDatabase(app, 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "RelaxPlayer/0.sqlite").exists());
        // Backs up for user 7, then deletes the record, so the restore has something to bring
        // back.
        DatabaseUtil.backupDatabase(app, 7);
        CacheSongsDatabaseService.deleteFromCache(song);
        assertTrue(CacheSongsDatabaseService.getAllCacheSongs().isEmpty());

        // Restoring user 7's backup should return the deleted Kept record.
        DatabaseUtil.restoreDatabase(app, 7);
        assertEquals("Kept", CacheSongsDatabaseService.getAllCacheSongs().get(0).getTitle());
    }
}
