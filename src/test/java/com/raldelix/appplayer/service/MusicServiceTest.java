package com.raldelix.appplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.backend.RelaxConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Application app;
    private MusicService service;
    private final List<Song> songs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("music").toFile();
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "song" + i + ".mp3");
            Files.write(file.toPath(), new byte[16000 * 10]);  // 10 s at the engine's nominal rate
            Song song = new Song();
            song.id = i + 1;
            song.title = "Song " + i;
            song.artistName = "Artist";
            song.data = file.getPath();
            songs.add(song);
        }
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        MusicPlayerRemote.bindToService(app, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAQueueOfLocalSongs() {
        MusicPlayerRemote.openQueue(songs, 0, true);
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals("Song 0", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(10000, MusicPlayerRemote.getSongDurationMillis());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000, MusicPlayerRemote.getSongProgressMillis());
        MusicPlayerRemote.pauseSong();
        assertFalse(MusicPlayerRemote.isPlaying());
        MusicPlayerRemote.resumePlaying();
        assertTrue(MusicPlayerRemote.isPlaying());

        MusicPlayerRemote.playNextSong();
        assertEquals("Song 1", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(0, MusicPlayerRemote.getSongProgressMillis());
        MusicPlayerRemote.playPreviousSong();
        assertEquals("Song 0", MusicPlayerRemote.getCurrentSong().title);

        // The end of a song plays the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, MusicPlayerRemote.getPosition());
        assertTrue(MusicPlayerRemote.isPlaying());

        MusicPlayerRemote.toggleShuffleMode();
        assertEquals(1, MusicPlayerRemote.getShuffleMode());
        assertEquals("Song 1", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(0, MusicPlayerRemote.getPosition());
        assertEquals(3, MusicPlayerRemote.getPlayingQueue().size());
        MusicPlayerRemote.toggleShuffleMode();
        assertEquals(0, MusicPlayerRemote.getShuffleMode());
        assertEquals(1, MusicPlayerRemote.getPosition());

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
        service.onStartCommand(new Intent(RelaxConstants.ACTION_TOGGLE_PAUSE), 0, 1);
        assertFalse(service.isPlaying());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_TOGGLE_PAUSE), 0, 2);
        assertTrue(service.isPlaying());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_SKIP), 0, 3);
        assertEquals(1, service.getPosition());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_REWIND), 0, 4);
        assertEquals(0, service.getPosition());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_STOP), 0, 5);
        assertFalse(service.isPlaying());
        service.onStartCommand(new Intent(RelaxConstants.ACTION_PLAY), 0, 6);
        assertTrue(service.isPlaying());

        // One headset click: after the double-click wait the receiver starts the service with togglepause.
        shadowOf(app).clearStartedServices();
        Intent click = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0));
        new MediaButtonIntentReceiver().onReceive(app, click);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RelaxConstants.ACTION_TOGGLE_PAUSE, started.getAction());
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 7);
        assertFalse(service.isPlaying());

        service.onStartCommand(new Intent(RelaxConstants.ACTION_QUIT), 0, 8);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theNotificationShowsTheSongWithItsActions() {
        MusicPlayerRemote.openQueue(songs, 1, true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("playing_notification"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("playing_notification", notification.getChannelId());
        assertEquals("Song 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        String[] actions = {RelaxConstants.ACTION_QUIT, RelaxConstants.ACTION_REWIND, RelaxConstants.ACTION_TOGGLE_PAUSE, RelaxConstants.ACTION_SKIP};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], shadowOf(notification.actions[i].actionIntent).getSavedIntent().getAction());
        }
        // Its next button reaches the service; paused, the notification stays, no longer in the foreground.
        service.onStartCommand(shadowOf(notification.actions[3].actionIntent).getSavedIntent(), 0, 1);
        MusicPlayerRemote.pauseSong();
        notification = shadowOf(manager).getNotification(1);
        assertEquals("Song 2", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play/Pause", notification.actions[2].title.toString());
        assertFalse((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void playsAFileFromItsUri() {
        MusicPlayerRemote.playFromUri(android.net.Uri.fromFile(new File(songs.get(2).data)));
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals("song2", MusicPlayerRemote.getCurrentSong().title);
    }
}
