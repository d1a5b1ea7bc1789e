/*
 * Checks two actions on a single library song: making it the ringtone and sharing it through the
 * share dialog. setUp puts one file, Anthem, behind the media store, builds a bare activity and
 * loads that song. Each test then drives the production class and reads the result back, either
 * from the system ringtone setting or from the activity's next started intent.
 */
package com.raldelix.appplayer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.WhichButton;
import com.raldelix.appplayer.dialogs.SongShareDialog;
import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.MusicUtil;
import com.raldelix.appplayer.util.RingtoneManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtoneAndShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppCompatActivity activity;
    private Song song;

    @Before
    public void setUp() throws Exception {
        MusicFolder.fill(folder.getRoot(), "Anthem");
        activity = MusicFolder.activity();
        song = SongLoader.getAllSongs(activity).blockingFirst().get(0);
    }

    @Test
    public void songBecomesTheRingtone() {
        // The test expects no dialog to be needed here, so setRingtone can write the setting
        // straight away.
        assertFalse(RingtoneManager.requiresDialog(activity));
        new RingtoneManager(activity).setRingtone(song);
        // The default ringtone should be the file URI built from the song's media store id.
        assertEquals(MusicUtil.getSongFileUri(song.id), android.media.RingtoneManager.getActualDefaultRingtoneUri(
                activity, android.media.RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareDialogSharesWhatIsPlaying() {
        // Shows the dialog, presses its positive button and runs the main looper, so the chooser
        // has been started before the activity's intents are read.
        MusicFolder.click(MusicFolder.show(activity, SongShareDialog.create(song)), WhichButton.POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT. The test file supplies no
        // artist, so the text is expected to read "<unknown>".
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Currently listening to Anthem by <unknown>.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
