/*
 * Drives MusicService through MusicPlayerRemote and direct start commands. The tests cover queue
 * playback, progress, skipping, song ends, shuffle and repeat, intent actions, a headset click and
 * the notification. They also cover playing from a file uri and a VK song whose link must be
 * fetched again. setUp binds the playing service and makes three local songs of ten seconds each.
 * Playback time moves only when a test idles the main looper for a set duration, so progress and
 * song ends are checked by advancing that clock.
 */
package com.raldelix.appplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.backend.RelaxConstants;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import com.un4seen.bass.BASS;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        // bind returns the service itself, so tests can send it intents and read its
        // notifications.
        service = PlayingService.bind();
        songs = PlayingService.songs(3, 10);
    }

    @Test
    public void playsAQueueOfLocalSongs() {
        MusicPlayerRemote.openQueue(songs, 0, true);
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals("Song 0", MusicPlayerRemote.getCurrentSong().title);
        // The duration is 10 s, matching the length asked for in songs(3, 10).
        assertEquals(10000, MusicPlayerRemote.getSongDurationMillis());

        // Advancing the looper 3 s should move progress to exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000, MusicPlayerRemote.getSongProgressMillis());
        MusicPlayerRemote.pauseSong();
        assertFalse(MusicPlayerRemote.isPlaying());
        MusicPlayerRemote.resumePlaying();
        assertTrue(MusicPlayerRemote.isPlaying());

        // Keeps the first song's stream handle so it can be checked after the skip.
        int first = BassPlayer.chan;
        MusicPlayerRemote.playNextSong();
        assertEquals("Song 1", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(0, MusicPlayerRemote.getSongProgressMillis());
        // BASS_ChannelGetLength returns -1 for a handle that is no longer valid.
        assertEquals(-1, BASS.BASS_ChannelGetLength(first, BASS.BASS_POS_BYTE));  // the first song's stream is freed
        MusicPlayerRemote.playPreviousSong();
        assertEquals("Song 0", MusicPlayerRemote.getCurrentSong().title);

        // The end of a song plays the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // 11 s passes the 10 s end of Song 0, so playback moves on to position 1.
        assertEquals(1, MusicPlayerRemote.getPosition());
        assertTrue(MusicPlayerRemote.isPlaying());

        // Turning shuffle on keeps Song 1 playing but moves it to position 0 of the three-song
        // queue. Turning it off restores position 1.
        MusicPlayerRemote.toggleShuffleMode();
        assertEquals(1, MusicPlayerRemote.getShuffleMode());
        assertEquals("Song 1", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(0, MusicPlayerRemote.getPosition());
        assertEquals(3, MusicPlayerRemote.getPlayingQueue().size());
        MusicPlayerRemote.toggleShuffleMode();
        assertEquals(0, MusicPlayerRemote.getShuffleMode());
        assertEquals(1, MusicPlayerRemote.getPosition());

        // Two cycles from the starting mode give REPEAT_MODE_THIS. Another 11 s then plays Song 1
        // again instead of advancing.
        MusicPlayerRemote.cycleRepeatMode();
        MusicPlayerRemote.cycleRepeatMode();
        assertEquals(MusicService.REPEAT_MODE_THIS, MusicPlayerRemote.getRepeatMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Song 1", MusicPlayerRemote.getCurrentSong().title);
        assertTrue(MusicPlayerRemote.isPlaying());
    }

    @Test
    public void actionsAndAHeadsetClickReachTheService() {
        MusicPlayerRemote.openQueue(songs, 0, true);
        // Each intent gets a new start id. Toggling pause twice returns to playing.
        service.onStartCommand(new Intent(RelaxConstants.ACTION_TOGGLE_PAUSE), 0, 1);
        assertFalse(service.isPlaying());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_TOGGLE_PAUSE), 0, 2);
        assertTrue(service.isPlaying());
        // Skip moves to position 1, and rewind right after brings it back to 0.
        service.onStartCommand(new Intent(RelaxConstants.ACTION_SKIP), 0, 3);
        assertEquals(1, service.getPosition());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_REWIND), 0, 4);
        assertEquals(0, service.getPosition());
        // Stop ends playback; play starts it again.
        service.onStartCommand(new Intent(RelaxConstants.ACTION_STOP), 0, 5);
        assertFalse(service.isPlaying());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_PLAY), 0, 6);
        assertTrue(service.isPlaying());

        // One headset click: after the double-click wait the receiver starts the service with togglepause.
        shadowOf(app).clearStartedServices();
        // Sends a single ACTION_DOWN event of the headset hook key.
        Intent click = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0));
        new MediaButtonIntentReceiver().onReceive(app, click);
        // 500 ms covers the receiver's double-click wait. The receiver only starts the service, so
        // the test passes the started intent on itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RelaxConstants.ACTION_TOGGLE_PAUSE, started.getAction());
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 7);
        assertFalse(service.isPlaying());

        // Quit should make the service stop itself.
        service.onStartCommand(new Intent(RelaxConstants.ACTION_QUIT), 0, 8);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theNotificationShowsTheSongWithItsActions() {
        MusicPlayerRemote.openQueue(songs, 1, true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification channel is expected to exist once playback has started.
        assertNotNull(manager.getNotificationChannel("playing_notification"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("playing_notification", notification.getChannelId());
        assertEquals("Song 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Lists the notification's four actions in their expected index order.
        String[] actions = {RelaxConstants.ACTION_QUIT, RelaxConstants.ACTION_REWIND, RelaxConstants.ACTION_TOGGLE_PAUSE, RelaxConstants.ACTION_SKIP};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], shadowOf(notification.actions[i].actionIntent).getSavedIntent().getAction());
        }
        // Its next button reaches the service; paused, the notification stays, no longer in the foreground.
        service.onStartCommand(shadowOf(notification.actions[3].actionIntent).getSavedIntent(), 0, 1);
        // After the skip to Song 2 and a pause, the notification under id 1 is expected to remain
        // with the new title. It should no longer be ongoing, and its content intent should open
        // MainActivity.
        MusicPlayerRemote.pauseSong();
        notification = shadowOf(manager).getNotification(1);
        assertEquals("Song 2", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play/Pause", notification.actions[2].title.toString());
        assertFalse((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void playsAFileFromItsUri() {
        // The expected title "song2" differs from the queue's "Song 2", which shows the song was
        // read from the file rather than taken from the queue.
        MusicPlayerRemote.playFromUri(android.net.Uri.fromFile(new File(songs.get(2).data)));
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals("song2", MusicPlayerRemote.getCurrentSong().title);
    }

    @Test
    public void aSongWhoseLinkExpiredPlaysAndPausesFromItsFreshLink() throws Exception {
        // Writes a VK data set next to the local songs, in which song 1 links to the first local
        // file.
        File data = new File(new File(songs.get(0).data).getParentFile(), "vk.json");
        Files.write(data.toPath(), ("{\"users\":[{\"id\":7,\"login\":\"me\",\"password\":\"pw\"}],\"audios\":[{\"id\":1,"
                + "\"owner_id\":7,\"title\":\"Fresh\",\"url\":\"file:" + songs.get(0).data + "\"}]}").getBytes());
        // The test server reads its data from this property; reset reloads it before user 7 signs
        // in.
        System.setProperty(VKServer.DATA_PROPERTY, data.getPath());
        VKServer.reset();
        VKSdk.login(VKServer.get().auth("me", "pw").getString("access_token"), 7);
        // The queued song's link points at a missing file, so playback does not start at once.
        Song stale = new Song(new JSONObject("{\"id\":1,\"owner_id\":7,\"title\":\"Fresh\",\"url\":\"file:/gone.mp3\"}"), 1);
        MusicPlayerRemote.openQueue(Collections.singletonList(stale), 0, true);
        assertFalse(MusicPlayerRemote.isPlaying());

        shadowOf(Looper.getMainLooper()).idle();  // the fresh link arrives and is prepared
        // Once the fresh link has been prepared, resume plays and pause stops as usual.
        MusicPlayerRemote.resumePlaying();
        assertTrue(MusicPlayerRemote.isPlaying());
        MusicPlayerRemote.pauseSong();
        assertFalse(MusicPlayerRemote.isPlaying());
    }
}
