/*
 * Robolectric test of LockScreenActivity over a bound MusicService with a playing two-song queue.
 * It checks that the title and artist views show the current song, that the play/pause button
 * toggles playback and its label, and that moving to the next song updates the title.
 */
package com.raldelix.appplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.service.PlayingService;
import com.raldelix.appplayer.ui.activities.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Test
    public void showsThePlayingSongAndTogglesPlayPause() throws Exception {
        PlayingService.bind();
        MusicPlayerRemote.openQueue(PlayingService.songs(2, 10), 0, true);
        // The activity is built after the queue is open, so it reads the current song when it is
        // created.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title);
        Button playPause = activity.findViewById(R.id.player_play_pause_button);
        assertEquals("Song 0", title.getText().toString());
        assertEquals("Artist 0", ((TextView) activity.findViewById(R.id.text)).getText().toString());

        // The queue was opened playing, so the first click pauses and the label turns to "Play";
        // the second click resumes and shows "Pause".
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerRemote.isPlaying());
        assertEquals("Play", playPause.getText().toString());
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals("Pause", playPause.getText().toString());

        MusicPlayerRemote.playNextSong();
        // The new song's title only reaches the view after the posted update runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song 1", title.getText().toString());
    }
}
