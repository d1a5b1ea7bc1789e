/*
 * bindToService starts and binds the service through a wrapper around the caller's context and
 * keeps the connection keyed by that wrapper. unbindFromService uses the returned token to find
 * and release that connection. musicService is shared by all callers: ServiceBinder sets it on
 * connect and clears it on disconnect, and it is also cleared when the last connection is
 * released. playFromUri turns a uri into a song list through media-store lookups before opening it
 * as the queue.
 */
package com.raldelix.appplayer.helper;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.MusicService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The app's way to the MusicService: binds to it and passes every call on, doing nothing (or
 * giving an empty value) while no service is bound.
 */
public class MusicPlayerRemote {

    /**
     * Null until a connection completes, which is why every method here checks it.
     */
    public static MusicService musicService;

    /**
     * Keys are held weakly; the wrapper kept in the ServiceToken keeps its entry alive while the
     * token is held.
     */
    private static final WeakHashMap<Context, ServiceBinder> mConnectionMap = new WeakHashMap<>();

    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        Intent intent = new Intent(contextWrapper, MusicService.class);
        // Starting the service as well as binding keeps it running after the last unbind.
        contextWrapper.startService(intent);
        ServiceBinder binder = new ServiceBinder(callback);
        if (contextWrapper.bindService(intent, binder, Context.BIND_AUTO_CREATE)) {
            mConnectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        // If binding fails, nothing is recorded and null is returned; unbindFromService accepts
        // null.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) return;
        ContextWrapper contextWrapper = token.mWrappedContext;
        ServiceBinder binder = mConnectionMap.remove(contextWrapper);
        // A token that was already released does nothing the second time.
        if (binder == null) return;
        contextWrapper.unbindService(binder);
        // Cleared only when no other binding remains, so one caller unbinding does not cut off the
        // others.
        if (mConnectionMap.isEmpty()) musicService = null;
    }

    public static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Set before the callback runs, so the callback already sees the service.
            musicService = ((MusicService.MusicBinder) service).getService();
            if (mCallback != null) mCallback.onServiceConnected(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The callback runs first, while musicService is still set.
            if (mCallback != null) mCallback.onServiceDisconnected(className);
            musicService = null;
        }
    }

    public static final class ServiceToken {
        final ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    public static boolean isPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    public static int getShuffleMode() {
        // Without a service, the defaults of no shuffle and no repeat are reported.
        return musicService != null ? musicService.getShuffleMode() : MusicService.SHUFFLE_MODE_NONE;
    }

    public static int getRepeatMode() {
        return musicService != null ? musicService.getRepeatMode() : MusicService.REPEAT_MODE_NONE;
    }

    public static void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        if (musicService != null) musicService.openQueue(queue, startPosition, startPlaying);
    }

    /** Opens the queue shuffled, from a random song. */
    public static void openAndShuffleQueue(List<Song> queue, boolean startPlaying) {
        // The empty check also keeps nextInt(0) from throwing; for ten songs, the start index is 0
        // to 9.
        if (musicService == null || queue == null || queue.isEmpty()) return;
        musicService.setShuffleMode(MusicService.SHUFFLE_MODE_SHUFFLE);
        musicService.openQueue(queue, new Random().nextInt(queue.size()), startPlaying);
    }

    /**
     * Plays a file:// or content:// uri: the media store's song for it when there is one,
     * otherwise the file itself.
     */
    public static void playFromUri(Uri uri) {
        if (musicService == null || uri == null) return;
        ContentResolver resolver = musicService.getContentResolver();
        List<Song> songs = new ArrayList<>();
        File file = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String songId = null;
            // A document id like "audio:42" gives 42, the part after the last colon.
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                songId = parts[parts.length - 1];
            } else if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                // For a media-store uri ending in /42, the last segment 42 is the id.
                songId = uri.getLastPathSegment();
            }
            if (songId != null)
                songs = querySongs(resolver, MediaStore.Audio.Media._ID + "=?", songId);
            // When no song matched an id, the uri's DATA column is read as a file path instead.
            if (songs.isEmpty()) {
                String path = queryData(resolver, uri);
                if (path != null) file = new File(path);
            }
        } else if (uri.getPath() != null) {
            file = new File(uri.getPath());
        }
        // A file path is looked up in the media store; if it is not found there but the file
        // exists, a minimal song is built from the file alone.
        if (songs.isEmpty() && file != null) {
            songs = querySongs(resolver, MediaStore.Audio.Media.DATA + "=?", file.getAbsolutePath());
            if (songs.isEmpty() && file.exists()) {
                Song song = new Song();
                song.data = file.getAbsolutePath();
                String name = file.getName();
                // "song.mp3" gives "song", "a.b.mp3" gives "a.b", and a name without a dot is kept
                // whole.
                song.title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                song.artistName = Song.UNKNOWN_ARTIST;
                // lastModified is in milliseconds, while media-store dates are in seconds.
                song.dateModified = file.lastModified() / 1000;
                songs.add(song);
            }
        }
        if (!songs.isEmpty()) openQueue(songs, 0, true);
    }

    private static List<Song> querySongs(ContentResolver resolver, String selection, String value) {
        List<Song> songs = new ArrayList<>();
        // A null cursor or any exception leaves the list empty; the try-with-resources closes the
        // cursor.
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST},
                selection, new String[]{value}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Song song = new Song();
                // The indexes follow the projection order above.
                song.id = cursor.getInt(0);
                song.title = cursor.getString(1);
                song.trackNumber = cursor.getInt(2);
                song.year = cursor.getInt(3);
                song.duration = cursor.getLong(4);
                song.data = cursor.getString(5);
                song.dateModified = cursor.getLong(6);
                song.albumId = cursor.getLong(7);
                song.albumName = cursor.getString(8);
                song.artistId = cursor.getLong(9);
                song.artistName = cursor.getString(10);
                songs.add(song);
            }
        } catch (Exception ignored) {
        }
        return songs;
    }

    private static String queryData(ContentResolver resolver, Uri uri) {
        // Only the first row's DATA is used; null is returned when there is no row or on any
        // error.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void removeFromQueue(Song song) {
        if (musicService != null) musicService.removeSong(song);
    }

    /** Puts the song right after the playing one (or opens it as the queue when there is none). */
    public static void playNext(Song song) {
        // With the song at index 3 playing, the new song goes to index 4.
        if (musicService != null && !openAsQueueWhenEmpty(song)) musicService.addSong(getPosition() + 1, song);
    }

    /** Adds the song at the end of the queue (or opens it as the queue when there is none). */
    public static void enqueue(Song song) {
        if (musicService != null && !openAsQueueWhenEmpty(song)) musicService.addSong(song);
    }

    /**
     * Returns true when it opened the song as a new queue without starting playback, so callers do
     * not add it a second time.
     */
    private static boolean openAsQueueWhenEmpty(Song song) {
        if (!getPlayingQueue().isEmpty()) return false;
        ArrayList<Song> queue = new ArrayList<>();
        queue.add(song);
        openQueue(queue, 0, false);
        return true;
    }

    public static Song getCurrentSong() {
        // Without a service, EMPTY_SONG is returned rather than null.
        return musicService != null ? musicService.getCurrentSong() : Song.EMPTY_SONG;
    }

    public static ArrayList<Song> getPlayingQueue() {
        return musicService != null ? musicService.getPlayingQueue() : new ArrayList<>();
    }

    public static int getPosition() {
        // -1 means no service; the progress and duration getters below use the same value.
        return musicService != null ? musicService.getPosition() : -1;
    }

    public static void pauseSong() {
        if (musicService != null) musicService.pause();
    }

    public static void resumePlaying() {
        if (musicService != null) musicService.play();
    }

    public static void playNextSong() {
        if (musicService != null) musicService.playNextSong(true);
    }

    public static void playPreviousSong() {
        if (musicService != null) musicService.back(true);
    }

    public static void toggleShuffleMode() {
        if (musicService != null) musicService.toggleShuffle();
    }

    public static void cycleRepeatMode() {
        if (musicService != null) musicService.cycleRepeatMode();
    }

    public static int getSongProgressMillis() {
        return musicService != null ? musicService.getSongProgressMillis() : -1;
    }

    public static int getSongDurationMillis() {
        return musicService != null ? musicService.getSongDurationMillis() : -1;
    }
}
