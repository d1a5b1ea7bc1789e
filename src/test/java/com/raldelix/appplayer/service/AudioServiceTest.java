/*
 * Exercises AudioService against a served VK test data set. The tests cover reading, adding and
 * deleting the user's audio; creating, filling, renaming and deleting a playlist; and failing once
 * signed out. Before each test, a data set with users 7 and 8 and one song each is served from the
 * temporary folder, and user 7 is signed in. Service calls report back through listeners, so every
 * call is followed by idling the main looper before results are read. The shared title listener
 * records every callback, success or error, into results in call order.
 */
package com.raldelix.appplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.raldelix.appplayer.dialogs.VKTestData;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private final ArrayList<String> results = new ArrayList<>();

    /**
     * Appends each callback's value in call order. Errors get an "error: " prefix, so a test can
     * tell them apart by the string alone.
     */
    private final AudioService.ListenerTitle title = new AudioService.ListenerTitle() {
        @Override
        public void onComplete(String value) {
            results.add(value);
        }

        @Override
        public void onError(String error) {
            results.add("error: " + error);
        }
    };

    @Before
    public void signIn() throws Exception {
        // User 7 owns song 1 and user 8 owns song 2. Their urls are relative file: links, which
        // the first test expects to come back as absolute file paths.
        VKTestData.serve(folder.getRoot(), "{\"users\":[{\"id\":7,\"login\":\"me\",\"password\":\"pw\",\"first_name\":\"Me\"},"
                + "{\"id\":8,\"login\":\"you\",\"password\":\"pw\"}],"
                + "\"audios\":[{\"id\":1,\"owner_id\":7,\"artist\":\"A\",\"title\":\"One\",\"duration\":60,\"url\":\"file:m/1.mp3\"},"
                + "{\"id\":2,\"owner_id\":8,\"artist\":\"B\",\"title\":\"Two\",\"duration\":90,\"url\":\"file:m/2.mp3\"}]}");
        VKTestData.signIn(app);
        service = new AudioService(app);
    }

    /**
     * Fetches owner 7's playlists and returns them. The looper idle delivers the callback before
     * the method returns, and onError fails the test outright.
     */
    private ArrayList<VKPlaylist> myPlaylists() {
        ArrayList<VKPlaylist> got = new ArrayList<>();
        service.getMyPlaylistDialog(7, new AudioService.ListenerPlaylist() {
            @Override
            public void onCompletePlaylist(ArrayList<VKPlaylist> playlists) {
                got.addAll(playlists);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void myAudioIsReadAddedAndDeleted() {
        // Only user 7's own song is listed. Its duration is served in seconds (60) and expected
        // back in milliseconds (60000).
        ArrayList<Song> songs = VKTestData.myAudio(app);
        assertEquals(1, songs.size());
        assertEquals("One", songs.get(0).getTitle());
        assertEquals(60000, songs.get(0).getDuration());
        assertTrue(songs.get(0).getUrl().startsWith("file:/") && songs.get(0).getUrl().endsWith("m/1.mp3"));

        // The song holds just id 2 and owner 8, which is enough to name user 8's track when adding
        // it to user 7's audio.
        Song other = new Song();
        other.parse(new org.json.JSONObject(java.util.Map.of("id", 2, "owner_id", 8)));
        service.addToMySong(other);
        shadowOf(Looper.getMainLooper()).idle();
        songs = VKTestData.myAudio(app);
        // After the add, the new song comes first and is owned by 7, so the added entry is user
        // 7's own record rather than user 8's.
        assertEquals(2, songs.size());
        assertEquals("Two", songs.get(0).getTitle());
        assertEquals(7, songs.get(0).getOwnerId());

        // Deletes song One, now at index 1 behind the added song, so only Two should remain.
        service.deleteSong(songs.get(1), 0);
        shadowOf(Looper.getMainLooper()).idle();
        songs = VKTestData.myAudio(app);
        assertEquals(1, songs.size());
        assertEquals("Two", songs.get(0).getTitle());
    }

    @Test
    public void playlistIsCreatedRenamedAndDeleted() {
        service.createPlaylist("Morning", title);
        shadowOf(Looper.getMainLooper()).idle();
        // The first callback from createPlaylist carries the new playlist's id as a string. That
        // id is reused to add to, rename and delete the playlist.
        String id = results.get(0);
        // Adds audio 1 of owner 7 to the new playlist, which makes its count 1.
        service.addToPlaylist(1, 7, id, title);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<VKPlaylist> playlists = myPlaylists();
        assertEquals(1, playlists.size());
        assertEquals("Morning", playlists.get(0).getTitle());
        assertEquals(1, playlists.get(0).getCount());

        service.renamePlaylist(7, Integer.parseInt(id), "Evening", title);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Evening", myPlaylists().get(0).getTitle());

        service.deletePlaylist(7, Integer.parseInt(id), title);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(myPlaylists().isEmpty());
        // Expects four successful callbacks, one each for create, add, rename and delete, with no
        // error among them.
        assertEquals(4, results.size());
    }

    @Test
    public void signedOutRequestsFailWithNoSession() {
        // With the session gone, the request should end in onError with an authorization failure
        // instead of completing.
        VKSdk.logout();
        service.createPlaylist("Morning", title);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(0).startsWith("error: User authorization failed"));
    }
}
