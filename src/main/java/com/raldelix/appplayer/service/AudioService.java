package com.raldelix.appplayer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.raldelix.appplayer.R;

import com.raldelix.appplayer.database.CacheSongsContentProvider;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.backend.RelaxConstants;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The app's VK calls: each method sends one VK request and/or uses the cache provider. Answers come
 * on the main thread, through the listener passed in or the friends listeners registered here.
 * Changes to my audio, playlists, friends and groups are announced with the media-store-changed
 * broadcast.
 */
public class AudioService {

    public interface ListenerTitle {
        void onComplete(String title);

        void onError(String error);
    }

    public interface ListenerPlaylist {
        void onCompletePlaylist(ArrayList<VKPlaylist> playlists);

        void onError(String error);
    }

    public interface ListenerFriends {
        void onCompleteFriends(ArrayList<Friends> friends);

        void onError(String error);
    }

    public interface ListenerSongs {
        void onCompleteSongs(ArrayList<Song> songs);

        void onError(String error);
    }

    private final Context context;
    private final List<ListenerFriends> friendsListeners = new ArrayList<>();

    public AudioService(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- my audio ------------------------------------------------------------------------------

    /** My VK audio (count 0: all); the answer is kept in the cache and read from it when the request fails. */
    public void getMyAudio(int count, ListenerSongs listener) {
        final int ownerId = ownerId();
        request(new VKRequest("audio.get", VKParameters.from("owner_id", ownerId, "count", count)), json -> {
            CacheSongsDatabaseService.deleteMyResponse(CacheSongsContentProvider.CONTENT_URI_MY);
            CacheSongsDatabaseService.insertMySongResponse(ownerId, json.toString(), CacheSongsContentProvider.CONTENT_URI_MY);
            listener.onCompleteSongs(AudioUtils.parseJSONResponseToList(json));
        }, error -> {
            String cached = CacheSongsDatabaseService.getMySongResponse(CacheSongsContentProvider.CONTENT_URI_MY).getResponse();
            ArrayList<Song> songs = parseOrNull(cached);
            if (songs != null) listener.onCompleteSongs(songs);
            else listener.onError(error);
        });
    }

    /** Search in VK audio; the query goes to the search history. */
    public void searchAudio(String query, ListenerSongs listener) {
        CacheSongsDatabaseService.addSearchRequest(query);
        request(new VKRequest("audio.search", VKParameters.from("q", query, "count", 300)),
                json -> listener.onCompleteSongs(AudioUtils.parseJSONResponseToList(json)),
                listener::onError);
    }

    /** Adds the song to my audio. */
    public void addToMySong(Song song) {
        request(new VKRequest("audio.add", VKParameters.from("audio_id", song.getId(), "owner_id", song.getOwnerId())), json -> changed());
    }

    /** Deletes the songs from my audio, or from my playlist playlistId when it is not 0. */
    public void deleteSong(ArrayList<Song> songs, int playlistId) {
        for (Song song : songs) deleteSong(song, playlistId);
    }

    public void deleteSong(Song song, int playlistId) {
        VKRequest request = playlistId != 0
                ? new VKRequest("audio.removeFromPlaylist", VKParameters.from("owner_id", ownerId(),
                "playlist_id", playlistId, "audio_ids", song.getOwnerId() + "_" + song.getId()))
                : new VKRequest("audio.delete", VKParameters.from("audio_id", song.getId(), "owner_id", song.getOwnerId()));
        request(request, json -> {
            if (playlistId != 0) CacheSongsDatabaseService.deleteMyPlaylistSongsResponse(playlistId);
            changed();
        });
    }

    /** The number of my VK audios, as text. */
    public void getMyAudioCount(ListenerTitle listener) {
        request(new VKRequest("audio.getCount", VKParameters.from("owner_id", ownerId())),
                json -> listener.onComplete(String.valueOf(AudioUtils.parseJSONResponseCount(response(json)))),
                listener::onError);
    }

    /** A sync count above the number of my audios falls back to all. */
    public void getMyAudioCheckCount() {
        getMyAudioCount(new ListenerTitle() {
            @Override
            public void onComplete(String count) {
                PreferenceHelper preferences = PreferenceHelper.getInstance(context);
                if (preferences.getCountMyAudio() > Integer.parseInt(count)) preferences.setCountMyAudio(0);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /** Radio from the song: audio like it plays as the queue. */
    public void getSimilarAudio(Song song) {
        request(new VKRequest("audio.getRecommendations", VKParameters.from("target_audio",
                song.getOwnerId() + "_" + song.getId(), "count", 100)), json -> {
            ArrayList<Song> songs = AudioUtils.parseJSONResponseToList(json);
            if (!songs.isEmpty()) MusicPlayerRemote.openQueue(songs, 0, true);
        });
    }

    // ---- downloads and the cache ---------------------------------------------------------------

    /** Asks VK for a fresh link to the song, then saves it. */
    public void getUrlAndSave(Song song) {
        request(new VKRequest("audio.getById", VKParameters.from("audios", song.getCacheName())), json -> {
            Song fresh = AudioUtils.parseJSONResponseToSong(json);
            downloadSong(fresh != Song.EMPTY_SONG ? fresh : song);
        }, error -> downloadSong(song));
    }

    /**
     * Saves the song as "Artist - Title.mp3" (Song.getFullNameFile) in the device's public Music
     * folder, off the main thread: a copy of its cached file when it is cached, else downloaded
     * from its URL. A toast tells how it went.
     */
    public void downloadSong(Song song) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), song.getFullNameFile());
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            file.getParentFile().mkdirs();
            String result;
            try (InputStream in = song.isCached(context) ? new FileInputStream(song.getCacheFile()) : new URL(song.getUrl()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                result = context.getString(R.string.file_saved, file.getPath());
            } catch (IOException e) {
                file.delete();
                result = context.getString(R.string.error_load);
            }
            String text = result;
            main.post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
        }).start();
    }

    /** Deletes the songs' cached files and their rows in the cache. */
    public void removeFromCache(ArrayList<Song> songs, Context ctx) {
        for (Song song : songs) {
            if (song.isCached(ctx)) song.getCacheFile().delete();
            CacheSongsDatabaseService.deleteFromCache(song);
        }
        changed();
    }

    /** The same for the cached-songs list. */
    public void removeFromCacheList(ArrayList<Song> songs, Context ctx) {
        removeFromCache(songs, ctx);
    }

    /** Deletes every cached song's file and empties the cache tables. */
    public void removeAllCachedAudio() {
        for (Song song : CacheSongsDatabaseService.getAllCacheSongs()) {
            if (song.isCached(context)) song.getCacheFile().delete();
        }
        CacheSongsDatabaseService.deleteAllCache();
        CacheSongsDatabaseService.deleteCacheFiles();
        changed();
    }

    /** Records the audio files found in the cache folders in the cache-files table. */
    public void getSDCardList() {
        for (String path : PreferenceHelper.getInstance(context).getListCachePath()) {
            File[] files = new File(path).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                if (files[i].isFile() && name.matches("-?\\d+_\\d+(\\..*)?")) {
                    CacheSongsDatabaseService.updateCacheFiles(files[i]);
                }
            }
        }
    }

    // ---- playlists -----------------------------------------------------------------------------

    /** The owner's playlists for a dialog. */
    public void getMyPlaylistDialog(int ownerId, ListenerPlaylist listener) {
        request(new VKRequest("audio.getPlaylists", VKParameters.from("owner_id", ownerId, "count", 200)),
                json -> listener.onCompletePlaylist(AudioUtils.parseJSONResponsePlaylistToList(json)),
                listener::onError);
    }

    /** Reloads the owner's playlists into the cache. */
    public void getMyPlaylist(int ownerId) {
        request(new VKRequest("audio.getPlaylists", VKParameters.from("owner_id", ownerId, "count", 200)), json -> {
            CacheSongsDatabaseService.deleteMyResponse(CacheSongsContentProvider.CONTENT_URI_MY_PLAYLISTS);
            CacheSongsDatabaseService.insertMyResponse(json.toString(), CacheSongsContentProvider.CONTENT_URI_MY_PLAYLISTS);
        });
    }

    /** Creates my playlist; onComplete gets its id. */
    public void createPlaylist(String title, ListenerTitle listener) {
        request(new VKRequest("audio.createPlaylist", VKParameters.from("owner_id", ownerId(), "title", title)), json -> {
            changed();
            listener.onComplete(AudioUtils.parseJSONResponseCreatePlaylist(response(json)));
        }, listener::onError);
    }

    public void addToPlaylist(int audioId, int ownerId, String playlistId, ListenerTitle listener) {
        request(new VKRequest("audio.addToPlaylist", VKParameters.from("owner_id", ownerId(),
                "playlist_id", playlistId, "audio_ids", ownerId + "_" + audioId)), json -> {
            CacheSongsDatabaseService.deleteMyPlaylistSongsResponse(parseInt(playlistId));
            changed();
            listener.onComplete(playlistId);
        }, listener::onError);
    }

    public void renamePlaylist(int ownerId, int id, String name, ListenerTitle listener) {
        request(new VKRequest("audio.editPlaylist", VKParameters.from("owner_id", ownerId, "playlist_id", id, "title", name)),
                json -> {
                    changed();
                    listener.onComplete(name);
                }, listener::onError);
    }

    public void deletePlaylist(int ownerId, int id, ListenerTitle listener) {
        request(new VKRequest("audio.deletePlaylist", VKParameters.from("owner_id", ownerId, "playlist_id", id)),
                json -> {
                    changed();
                    listener.onComplete(String.valueOf(id));
                }, listener::onError);
    }

    /** Adds another owner's playlist to mine; the listener may be null. */
    public void followPlaylist(int ownerId, int id, String accessKey, ListenerTitle listener) {
        request(new VKRequest("audio.followPlaylist", VKParameters.from("owner_id", ownerId, "playlist_id", id,
                "access_key", accessKey == null ? "" : accessKey)), json -> {
            changed();
            if (listener != null) listener.onComplete(json.optJSONObject("response").optString("playlist_id"));
        }, error -> {
            if (listener != null) listener.onError(error);
        });
    }

    // ---- friends, groups, sharing ----------------------------------------------------------------

    public void addListenerFriends(ListenerFriends listener) {
        friendsListeners.add(listener);
    }

    /** My friends whose name holds the text (all for ""); the friends listeners get them. */
    public void getFriendsSearch(String text) {
        VKRequest request = text == null || text.isEmpty()
                ? new VKRequest("friends.get", VKParameters.from("fields", "photo_100", "order", "name"))
                : new VKRequest("friends.search", VKParameters.from("q", text, "fields", "photo_100"));
        request(request, json -> {
            ArrayList<Friends> friends = AudioUtils.parseJSONResponseFriendsToList(json);
            for (ListenerFriends listener : new ArrayList<>(friendsListeners)) listener.onCompleteFriends(friends);
        }, error -> {
            for (ListenerFriends listener : new ArrayList<>(friendsListeners)) listener.onError(error);
        });
    }

    public void unsubFriend(int userId) {
        request(new VKRequest("friends.delete", VKParameters.from("user_id", userId)), json -> {
            CacheSongsDatabaseService.deleteMyResponse(CacheSongsContentProvider.CONTENT_URI_MY_FRIENDS);
            changed();
        });
    }

    public void unsubGroup(int groupId) {
        request(new VKRequest("groups.leave", VKParameters.from("group_id", groupId)), json -> {
            CacheSongsDatabaseService.deleteMyResponse(CacheSongsContentProvider.CONTENT_URI_MY_GROUPS);
            changed();
        });
    }

    /** onComplete gets "1" when the user is in the group, "0" when not. */
    public void isSubscriptionsGroup(int groupId, int userId, ListenerTitle listener) {
        request(new VKRequest("groups.isMember", VKParameters.from("group_id", groupId, "user_id", userId)),
                json -> listener.onComplete(json.optString("response")), listener::onError);
    }

    /** Posts the text and attachments on the owner's wall; onComplete gets the post id. */
    public void sharePlayer(int ownerId, ListenerTitle listener, String text, String attachments) {
        request(new VKRequest("wall.post", VKParameters.from("owner_id", ownerId, "message", text,
                "attachments", attachments == null ? "" : attachments)),
                json -> listener.onComplete(json.optJSONObject("response").optString("post_id")), listener::onError);
    }

    /** Sends the songs with a message to a friend; onComplete gets the message id. */
    public void sendSongs(int userId, ArrayList<Song> songs, String message, ListenerTitle listener) {
        StringBuilder attachment = new StringBuilder();
        for (Song song : songs) attachment.append(attachment.length() > 0 ? "," : "").append(song.getAttachment());
        request(new VKRequest("messages.send", VKParameters.from("peer_id", userId, "message", message,
                "attachment", attachment.toString(), "random_id", (int) System.nanoTime())),
                json -> listener.onComplete(json.optString("response")), listener::onError);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private int ownerId() {
        return PreferenceHelper.getInstance(context).getOwnerId();
    }

    private void changed() {
        context.sendBroadcast(new Intent(RelaxConstants.MEDIA_STORE_CHANGED));
    }

    /** A request whose failure nobody hears. */
    private static void request(VKRequest request, Consumer<JSONObject> onComplete) {
        request(request, onComplete, error -> {
        });
    }

    private static void request(VKRequest request, Consumer<JSONObject> onComplete, Consumer<String> onError) {
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                onComplete.accept(response.json);
            }

            @Override
            public void onError(VKError error) {
                onError.accept(error.errorMessage);
            }
        });
    }

    private static VKResponse response(JSONObject json) {
        VKResponse response = new VKResponse();
        response.json = json;
        return response;
    }

    private static ArrayList<Song> parseOrNull(String text) {
        try {
            return text == null || text.isEmpty() ? null : AudioUtils.parseJSONResponseToList(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
