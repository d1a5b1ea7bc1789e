/*
 * Checks AudioUtils parsers against hand-written JSON in the VK answer shapes: songs, wall posts,
 * playlists, friends, groups, catalog blocks, search, suggestions, single values and ads. Some
 * parsers take a JSONObject, others a VKResponse built by response(), which only sets its json
 * field. The assertions pin down the fallbacks: empty lists for error answers, the shared empty
 * song, null lyrics, a zero result and an ad list cut short at a non-object entry.
 */
package com.raldelix.appplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raldelix.appplayer.model.AdsData;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.AudioCatalog;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.model.vk.Group;
import com.raldelix.appplayer.model.vk.SuggestionsViewType;
import com.raldelix.appplayer.model.vk.VKCatalogSearch;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

    /**
     * One track object (id 3, owner 9, title Tune) reused inside the answers below.
     */
    private static final String AUDIO = "{\"id\":3,\"owner_id\":9,\"artist\":\"Band\",\"title\":\"Tune\",\"duration\":60}";

    private static VKResponse response(String json) throws Exception {
        VKResponse response = new VKResponse();
        response.json = new JSONObject(json);
        return response;
    }

    @Test
    public void songsAreReadFromBothAnswerShapes() throws Exception {
        // Songs are read both when response is an object holding items and when it is a bare
        // array, while an answer with only an error gives an empty list.
        ArrayList<Song> items = AudioUtils.parseJSONResponseToList(new JSONObject("{\"response\":{\"count\":1,\"items\":[" + AUDIO + "]}}"));
        ArrayList<Song> array = AudioUtils.parseJSONResponseToList(new JSONObject("{\"response\":[" + AUDIO + "," + AUDIO + "]}"));
        assertEquals(1, items.size());
        assertEquals("Tune", items.get(0).getTitle());
        assertEquals(9, items.get(0).getOwnerId());
        assertEquals(2, array.size());
        assertTrue(AudioUtils.parseJSONResponseToList(new JSONObject("{\"error\":{}}")).isEmpty());

        assertEquals(3, AudioUtils.parseJSONResponseToSong(new JSONObject("{\"response\":[" + AUDIO + "]}")).getId());
        // An empty array gives the shared Song.EMPTY_SONG, compared by identity, rather than null.
        assertSame(Song.EMPTY_SONG, AudioUtils.parseJSONResponseToSong(new JSONObject("{\"response\":[]}")));
    }

    @Test
    public void wallSongsComeFromRepostsBeforeThePostsOwn() throws Exception {
        String post = "{\"copy_history\":[{\"attachments\":[{\"type\":\"audio\",\"audio\":{\"id\":1,\"title\":\"Repost\"}}]}],"
                + "\"attachments\":[{\"type\":\"photo\"},{\"type\":\"audio\",\"audio\":{\"id\":2,\"title\":\"Own\"}}]}";
        // The post carries one reposted audio and, beside a photo, one own audio, and is followed
        // by an empty post; the result is exactly two songs, repost first, with the photo and the
        // empty post adding nothing.
        ArrayList<Song> songs = AudioUtils.parseJSONResponseGroupWallToList(new JSONObject("{\"response\":{\"items\":[" + post + ",{}]}}"));
        assertEquals(2, songs.size());
        assertEquals("Repost", songs.get(0).getTitle());
        assertEquals("Own", songs.get(1).getTitle());
    }

    @Test
    public void playlistsFriendsGroupsAndCatalogAreRead() throws Exception {
        ArrayList<VKPlaylist> playlists = AudioUtils.parseJSONResponsePlaylistToList(new JSONObject(
                "{\"response\":{\"items\":[{\"id\":4,\"owner_id\":9,\"title\":\"Mix\",\"count\":2,\"original\":{\"owner_id\":5}}]}}"));
        assertEquals("Mix", playlists.get(0).getTitle());
        // The original owner comes from the nested original object (5), not the playlist's own
        // owner_id (9).
        assertEquals(5, playlists.get(0).getOriginalOwnerId());
        // An array-shaped answer yields no playlists.
        assertTrue(AudioUtils.parseJSONResponsePlaylistToList(new JSONObject("{\"response\":[{\"id\":4}]}")).isEmpty());

        ArrayList<Friends> friends = AudioUtils.parseJSONResponseFriendsToList(new JSONObject(
                "{\"response\":[{\"id\":8,\"first_name\":\"Ann\",\"last_name\":\"Lee\"}]}"));
        // The full name joins first and last name with one space.
        assertEquals("Ann Lee", friends.get(0).getFullName());
        ArrayList<Group> groups = AudioUtils.parseJSONResponseGroupToList(new JSONObject("{\"response\":{\"items\":[{\"id\":6,\"name\":\"Club\"}]}}"));
        assertEquals("Club", groups.get(0).getName());

        ArrayList<AudioCatalog> catalog = AudioUtils.parseJSONResponseCatalog(new JSONObject(
                "{\"response\":{\"items\":[{\"title\":\"New\",\"audios\":[" + AUDIO + "]}],\"block\":{\"title\":\"Chart\"}}}"));
        // One catalog item plus the separate block make two entries, with the block second.
        assertEquals(2, catalog.size());
        assertEquals("Chart", catalog.get(1).getTitle());
        assertEquals(1, catalog.get(0).getSongs().size());

        ArrayList<VKCatalogSearch> search = AudioUtils.parseJSONVKCatalogSearchResponse(response(
                "{\"response\":{\"items\":[{\"audios\":[" + AUDIO + "]},{\"audios\":[]}]}}"), RuntimeEnvironment.getApplication(), "tune");
        // The item with no audios is dropped, and the remaining entry is titled with the query
        // passed in, not with a value from the JSON.
        assertEquals(1, search.size());
        assertEquals("tune", search.get(0).getTitle());
        // Both audios inside the block are read.
        assertEquals(2, AudioUtils.parseJSONResponseVKCatalogBlockToList(response("{\"response\":{\"block\":{\"audios\":[" + AUDIO + "," + AUDIO + "]}}}")).size());
    }

    @Test
    public void suggestionsGetTheirHeaderAndSmallAnswersTheirDefaults() throws Exception {
        ArrayList<SuggestionsViewType> suggestions = AudioUtils.parseJSONResponseSuggestions(new JSONObject(
                "{\"response\":{\"suggestions\":[{\"title\":\"rock\"}]}}"), RuntimeEnvironment.getApplication());
        // One suggestion yields two rows: a section header first, then the suggestion.
        assertEquals(2, suggestions.size());
        assertTrue(suggestions.get(0) instanceof SuggestionsViewType.SectionItem);
        assertEquals("rock", suggestions.get(1).getTitle());

        // The count arrives as the string "5" and comes back as Integer 5, an error answer gives
        // 0, the new playlist id 123 comes back as a string, lyrics missing from the answer give
        // null, and the url is returned as given.
        assertEquals(Integer.valueOf(5), AudioUtils.parseJSONResponseCount(response("{\"response\":\"5\"}")));
        assertEquals(Integer.valueOf(0), AudioUtils.parseJSONResponse(response("{\"error\":1}")));
        assertEquals("123", AudioUtils.parseJSONResponseCreatePlaylist(response("{\"response\":{\"id\":123}}")));
        assertNull(AudioUtils.parseJSONResponseLyrics(response("{\"response\":{}}")));
        assertEquals("file:///a.mp3", AudioUtils.parseJSONResponseUrl(response("{\"response\":{\"url\":\"file:///a.mp3\"}}")));
    }

    @Test
    public void adsAreReadUntilTheFirstBadOne() {
        ArrayList<AdsData> ads = AudioUtils.parseJSONAdsDataToList(
                "{\"ads\":[{\"id\":1,\"ignore\":1,\"title\":\"Join\",\"url\":\"https://x.example\"},{\"id\":2},7,{\"id\":3}]}");
        // Entries 1 and 2 are read even though entry 2 has only an id; the bare number 7 ends
        // parsing, so entry 3 is lost, and text that is not JSON gives an empty list.
        assertEquals(2, ads.size());
        assertEquals(1, ads.get(0).getIgnore());
        assertEquals("Join", ads.get(0).getTitle());
        assertTrue(AudioUtils.parseJSONAdsDataToList("not json").isEmpty());
    }
}
