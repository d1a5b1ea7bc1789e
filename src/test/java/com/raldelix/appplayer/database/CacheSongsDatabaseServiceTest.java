/*
 * Checks the cache database service under Robolectric by calling its static methods directly, with
 * no activity: songs added, replaced by adding again, read back and deleted; a search history that
 * drops repeats and blanks; and raw response strings kept per content URI and per playlist id.
 */
package com.raldelix.appplayer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.SuggestionsViewType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CacheSongsDatabaseServiceTest {

    /**
     * Builds a Song through Song.parse from VK-style JSON with the given id and a fixed owner 7,
     * artist, 180-second duration and file URL, so the cached fields can be compared.
     */
    private static Song vkSong(int id) throws Exception {
        return new Song().parse(new JSONObject("{\"id\":" + id + ",\"owner_id\":7,\"artist\":\"Band\",\"title\":\"Song " + id
                + "\",\"duration\":180,\"url\":\"file:///tmp/a.mp3\",\"date\":1600000000}"));
    }

    @Test
    public void cachedSongIsReadBackUpdatedAndDeleted() throws Exception {
        Song song = vkSong(1);
        CacheSongsDatabaseService.addCache(song);
        CacheSongsDatabaseService.addCache(vkSong(2));
        song.setTitle("Renamed");
        // Adding the same song again after renaming replaces its row rather than adding a third,
        // as the size of 2 below shows.
        CacheSongsDatabaseService.addCache(song);

        ArrayList<Song> cached = CacheSongsDatabaseService.getAllCacheSongs();
        assertEquals(2, cached.size());
        assertEquals("Renamed", cached.get(0).getTitle());
        assertEquals(7, cached.get(0).getOwnerId());
        assertEquals("Band", cached.get(0).getArtist());
        // The test expects milliseconds: 180 seconds in the JSON read back as 180000.
        assertEquals(180000, cached.get(0).getDuration());

        CacheSongsDatabaseService.deleteFromCache(song);
        cached = CacheSongsDatabaseService.getAllCacheSongs();
        assertEquals(1, cached.size());
        assertEquals(2, cached.get(0).getId());
    }

    @Test
    public void searchHistoryKeepsEachRequestOnceUntilCleared() {
        CacheSongsDatabaseService.addSearchRequest("rock");
        // The repeated "rock" and the empty request are expected to add nothing, so four calls
        // leave two entries.
        CacheSongsDatabaseService.addSearchRequest("rock");
        CacheSongsDatabaseService.addSearchRequest("");
        CacheSongsDatabaseService.addSearchRequest("jazz");

        ArrayList<SuggestionsViewType> history = CacheSongsDatabaseService.getMySearch(RuntimeEnvironment.getApplication());
        assertEquals(2, history.size());

        CacheSongsDatabaseService.clearMySearch();
        assertTrue(CacheSongsDatabaseService.getMySearch(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void storedResponsesAreReadBackPerTableAndPlaylist() {
        CacheSongsDatabaseService.insertMyResponse("{\"friends\":1}", CacheSongsContentProvider.CONTENT_URI_MY_FRIENDS);
        assertEquals("{\"friends\":1}", CacheSongsDatabaseService.getMyResponse(CacheSongsContentProvider.CONTENT_URI_MY_FRIENDS).get(0));
        assertTrue(CacheSongsDatabaseService.getMyResponse(CacheSongsContentProvider.CONTENT_URI_MY_GROUPS).isEmpty());

        CacheSongsDatabaseService.insertMyPlaylistSongsResponse(5, "first");
        CacheSongsDatabaseService.insertMyPlaylistSongsResponse(5, "second");
        CacheSongsDatabaseService.insertMyPlaylistSongsResponse(6, "other");
        ArrayList<String> playlist = CacheSongsDatabaseService.getMyPlaylistSongsResponse(5);
        // Playlist 5 got "first" then "second", and the newest is expected first; playlist 6's row
        // is kept apart.
        assertEquals("second", playlist.get(0));
        assertEquals(2, playlist.size());

        CacheSongsDatabaseService.deleteMyPlaylistSongsResponse(5);
        assertTrue(CacheSongsDatabaseService.getMyPlaylistSongsResponse(5).isEmpty());
        assertEquals("other", CacheSongsDatabaseService.getMyPlaylistSongsResponse(6).get(0));
    }
}
