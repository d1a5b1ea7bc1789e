/*
 * Holds two lists: originalPlayingQueue in the order songs were given, and playingQueue in play
 * order, which position indexes. Commands come from start intents, media session callbacks and
 * bound clients through MusicBinder. All of them run through play, pause, playSongAt and related
 * methods, which drive a MultiPlayer. Each change ends in notifyChange: for meta and play-state
 * changes it refreshes the media session and notification, then it broadcasts the change. The
 * player reports a finished song through onTrackEnded, which picks the next one by repeat mode.
 */
package com.raldelix.appplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.notification.PlayingNotification;
import com.raldelix.appplayer.service.notification.PlayingNotificationImpl24Test;
import com.raldelix.appplayer.service.playback.Playback;
import com.raldelix.backend.RelaxConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the queue: the original order and the playing order (shuffled or not), the position in
 * it, shuffle and repeat. It handles the app's playback actions (from the notification and the
 * media buttons), posts the playing notification and broadcasts every change.
 */
public class MusicService extends Service implements Playback.PlaybackCallbacks {

    public static final int SHUFFLE_MODE_NONE = 0;
    public static final int SHUFFLE_MODE_SHUFFLE = 1;
    /**
     * The repeat modes are 0 to 2 with no gap. setRepeatMode rejects values outside that range,
     * and cycleRepeatMode steps through them modulo 3.
     */
    public static final int REPEAT_MODE_NONE = 0;
    public static final int REPEAT_MODE_ALL = 1;
    public static final int REPEAT_MODE_THIS = 2;

    private final IBinder musicBind = new MusicBinder();
    private Playback playback;
    private PlayingNotification playingNotification;
    private MediaSessionCompat mediaSession;
    /**
     * Keeps the unshuffled order. Turning shuffle off copies it back into playingQueue.
     */
    private ArrayList<Song> originalPlayingQueue = new ArrayList<>();
    private ArrayList<Song> playingQueue = new ArrayList<>();
    /**
     * -1 means no current song: play does nothing, and notifyChange skips the notification.
     */
    private int position = -1;
    private int shuffleMode = SHUFFLE_MODE_NONE;
    private int repeatMode = REPEAT_MODE_NONE;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering this service as the callbacks lets the end of a song reach onTrackEnded.
        playback = new MultiPlayer(this);
        playback.setCallbacks(this);
        mediaSession = new MediaSessionCompat(this, "AppPlayer");
        // These callbacks route to the same methods as the intent actions in onStartCommand.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                playNextSong(true);
            }

            @Override
            public void onSkipToPrevious() {
                back(true);
            }

            @Override
            public void onStop() {
                quit();
            }

            @Override
            public void onSeekTo(long pos) {
                seek((int) pos);
            }
        });
        mediaSession.setActive(true);
        playingNotification = new PlayingNotificationImpl24Test();
        playingNotification.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an intent with no action is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case RelaxConstants.ACTION_TOGGLE_PAUSE:
                    if (isPlaying()) pause();
                    else play();
                    break;
                case RelaxConstants.ACTION_PLAY:
                    play();
                    break;
                case RelaxConstants.ACTION_PAUSE:
                    pause();
                    break;
                case RelaxConstants.ACTION_SKIP:
                    playNextSong(true);
                    break;
                case RelaxConstants.ACTION_REWIND:
                    back(true);
                    break;
                case RelaxConstants.ACTION_STOP:
                case RelaxConstants.ACTION_QUIT:
                    quit();
                    break;
            }
        }
        // Once killed, the service is not recreated until started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the last client leaves while nothing plays, the service ends. Returning true asks
        // for onRebind on the next bind.
        if (!isPlaying()) stopSelf();
        return true;
    }

    @Override
    public void onDestroy() {
        playingNotification.stop();
        playback.release();
        mediaSession.release();
        super.onDestroy();
    }

    /** Stops playing, removes the notification and ends the service. */
    public void quit() {
        pause();
        playingNotification.stop();
        stopSelf();
    }

    // ---- queue ----

    public void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        // Invalid input leaves the current queue and position as they were.
        if (queue == null || queue.isEmpty() || startPosition < 0 || startPosition >= queue.size())
            return;
        originalPlayingQueue = new ArrayList<>(queue);
        playingQueue = new ArrayList<>(originalPlayingQueue);
        int newPosition = startPosition;
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            // The start song is moved to the front and the rest shuffled. For [A,B,C,D] with start
            // 2, C comes first, so the new position is 0.
            makeShuffleList(playingQueue, startPosition);
            newPosition = 0;
        }
        notifyChange(RelaxConstants.QUEUE_CHANGED);
        if (startPlaying) playSongAt(newPosition);
        else setPosition(newPosition);
    }

    /**
     * at must be within 0..size of both lists, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void addSong(int at, Song song) {
        playingQueue.add(at, song);
        originalPlayingQueue.add(at, song);
        // Inserting at or before the current song pushes it right: with position 3, an insert at 1
        // moves position to 4.
        if (at <= position) position++;
        notifyChange(RelaxConstants.QUEUE_CHANGED);
    }

    /**
     * Appending leaves the position unchanged.
     */
    public void addSong(Song song) {
        playingQueue.add(song);
        originalPlayingQueue.add(song);
        notifyChange(RelaxConstants.QUEUE_CHANGED);
    }

    /**
     * Both removals match by equals and take only the first equal song.
     */
    public void removeSong(Song song) {
        originalPlayingQueue.remove(song);
        int at = playingQueue.indexOf(song);
        // A song missing from playingQueue changes only the original list, with no broadcast.
        if (at < 0) return;
        playingQueue.remove(at);
        if (at < position) {
            position--;
        } else if (at == position) {
            // Removing the only song leaves no current song and stops the player.
            if (playingQueue.isEmpty()) {
                position = -1;
                playback.stop();
                notifyChange(RelaxConstants.PLAY_STATE_CHANGED);
            } else {
                boolean wasPlaying = isPlaying();
                // The next song slides into the freed index. If the last one was removed, the new
                // last is used: size 5 at position 4 becomes size 4 at position 3.
                position = Math.min(at, playingQueue.size() - 1);
                if (wasPlaying) playSongAt(position);
                else openCurrent();
            }
        }
        notifyChange(RelaxConstants.QUEUE_CHANGED);
    }

    /**
     * Returns the live list, so changes by the caller alter the queue without any broadcast.
     */
    public ArrayList<Song> getPlayingQueue() {
        return playingQueue;
    }

    public int getPosition() {
        return position;
    }

    public Song getCurrentSong() {
        return getSongAt(position);
    }

    public Song getSongAt(int at) {
        // An out-of-range index, including -1, gives Song.EMPTY_SONG rather than null.
        return at >= 0 && at < playingQueue.size() ? playingQueue.get(at) : Song.EMPTY_SONG;
    }

    /** The position for the notification, as "3 / 10". */
    public String getPositonNotification() {
        // With no current song (position -1) this gives "0 / n".
        return (position + 1) + " / " + playingQueue.size();
    }

    // ---- playing ----

    public void setPosition(int newPosition) {
        // There is no range check here: an out-of-range position opens Song.EMPTY_SONG.
        position = newPosition;
        openCurrent();
        notifyChange(RelaxConstants.META_CHANGED);
    }

    public void playSongAt(int at) {
        if (at < 0 || at >= playingQueue.size()) return;
        setPosition(at);
        play();
    }

    private boolean openCurrent() {
        return playback.setDataSource(getCurrentSong(), true);
    }

    public void play() {
        // Opens the current song first if the player has none loaded. A change is broadcast only
        // when start succeeds.
        if (position < 0) return;
        if (!playback.isInitialized() && !openCurrent()) return;
        if (!playback.isPlaying() && playback.start()) {
            mediaSession.setActive(true);
            notifyChange(RelaxConstants.PLAY_STATE_CHANGED);
        }
    }

    public void pause() {
        // Pausing something that is not playing sends no broadcast.
        if (playback.isPlaying()) {
            playback.pause();
            notifyChange(RelaxConstants.PLAY_STATE_CHANGED);
        }
    }

    public boolean isPlaying() {
        // playback stays null until onCreate runs.
        return playback != null && playback.isPlaying();
    }

    /**
     * force makes the last song wrap to the first, even without repeat.
     */
    public void playNextSong(boolean force) {
        int next = getNextPosition(force);
        if (next >= 0) playSongAt(next);
    }

    /** The previous song; from the first song, the last one when the queue repeats. */
    public void back(boolean force) {
        // At the first song, repeat-all goes to the last: with 5 songs, previous becomes 4.
        // Otherwise the first song restarts. With an empty queue previous is -1, which playSongAt
        // ignores.
        int previous = position - 1;
        if (previous < 0)
            previous = repeatMode == REPEAT_MODE_ALL ? playingQueue.size() - 1 : 0;
        playSongAt(previous);
    }

    /** The position after this one, or -1 when the queue ends here. */
    public int getNextPosition(boolean force) {
        if (playingQueue.isEmpty()) return -1;
        // Repeat-this replays the same song when it ends, but a forced skip still moves on.
        if (repeatMode == REPEAT_MODE_THIS && !force) return position;
        int next = position + 1;
        if (next < playingQueue.size()) return next;
        // At the last of 3 songs: with no repeat and no force this gives -1, with repeat-all or
        // force it gives 0.
        return repeatMode != REPEAT_MODE_NONE || force ? 0 : -1;
    }

    public int getSongProgressMillis() {
        return playback.position();
    }

    public int getSongDurationMillis() {
        return playback.duration();
    }

    public int seek(int millis) {
        // Returns whatever the player's seek reports.
        int at = playback.seek(millis);
        notifyChange(RelaxConstants.PLAY_STATE_CHANGED);
        return at;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    @Override
    public void onTrackWentToNext() {
        // Going to the next track is handled exactly like the end of a song.
        onTrackEnded();
    }

    @Override
    public void onTrackEnded() {
        // Not forced, so repeat-this replays the song and, with no repeat, the queue stops at its
        // end.
        int next = getNextPosition(false);
        if (next >= 0) {
            playSongAt(next);
        } else {
            // At the end of the queue the last song stays current, rewound to 0.
            playback.seek(0);
            notifyChange(RelaxConstants.PLAY_STATE_CHANGED);
        }
    }

    // ---- shuffle and repeat ----

    public int getShuffleMode() {
        return shuffleMode;
    }

    /** Shuffling puts the playing song first; unshuffling goes back to the original order. */
    public void setShuffleMode(int mode) {
        if (mode == shuffleMode) return;
        // The song is read before reordering so that unshuffling can find it again.
        Song current = getCurrentSong();
        shuffleMode = mode;
        if (mode == SHUFFLE_MODE_SHUFFLE) {
            // Shuffles playingQueue in place with the current song moved first.
            // originalPlayingQueue is not touched.
            makeShuffleList(playingQueue, position);
            position = playingQueue.isEmpty() ? -1 : 0;
        } else {
            playingQueue = new ArrayList<>(originalPlayingQueue);
            // indexOf finds the first equal song; Song.EMPTY_SONG is not in the list, so it gives
            // -1.
            position = playingQueue.indexOf(current);
        }
        notifyChange(RelaxConstants.SHUFFLE_MODE_CHANGED);
        notifyChange(RelaxConstants.QUEUE_CHANGED);
    }

    public void toggleShuffle() {
        setShuffleMode(shuffleMode == SHUFFLE_MODE_NONE ? SHUFFLE_MODE_SHUFFLE : SHUFFLE_MODE_NONE);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        if (mode < REPEAT_MODE_NONE || mode > REPEAT_MODE_THIS) return;
        repeatMode = mode;
        notifyChange(RelaxConstants.REPEAT_MODE_CHANGED);
    }

    /** None, then all, then this song, then none again. */
    public void cycleRepeatMode() {
        // From REPEAT_MODE_THIS (2), (2 + 1) % 3 gives 0, which is none.
        setRepeatMode((repeatMode + 1) % 3);
    }

    private static void makeShuffleList(List<Song> queue, int current) {
        if (queue.isEmpty()) return;
        // When current is out of range, the whole list is shuffled with no song pinned first.
        Song first = current >= 0 && current < queue.size() ? queue.remove(current) : null;
        Collections.shuffle(queue);
        if (first != null) queue.add(0, first);
    }

    // ---- changes ----

    private void notifyChange(String what) {
        if (RelaxConstants.META_CHANGED.equals(what) || RelaxConstants.PLAY_STATE_CHANGED.equals(what)) {
            updateMediaSession();
            if (position >= 0) playingNotification.update();
        }
        // The action is the change name. Setting the package keeps the broadcast inside this app.
        Intent intent = new Intent(what);
        intent.setPackage(getPackageName());
        intent.putExtra("position", position);
        intent.putExtra("playing", isPlaying());
        sendBroadcast(intent);
    }

    private void updateMediaSession() {
        // Every action is always advertised. MultiPlayer's position is -1 when nothing is loaded,
        // so it is clamped to 0. The speed is 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        Math.max(0, playback.position()), 1)
                .build());
    }
}
