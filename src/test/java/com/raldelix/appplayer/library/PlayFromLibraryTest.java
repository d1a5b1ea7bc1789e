/*
 * Checks that the song lists from the library's search, playlist, album and artist loaders can
 * each be handed to the player and played. The test fills a temporary music folder with three
 * files behind the media store and binds the playing service. It then passes each loader's list
 * through play(), which opens the list as the queue and checks the current song and the queue
 * size. All four steps share the one bound service, so each queue that is opened stands in place
 * of the one before it.
 */
package com.raldelix.appplayer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;

import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.helper.SearchQueryHelper;
import com.raldelix.appplayer.loaders.AlbumLoader;
import com.raldelix.appplayer.loaders.ArtistSongLoader;
import com.raldelix.appplayer.loaders.PlaylistSongsLoader;
import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.PlayingService;
import com.raldelix.appplayer.util.PlaylistsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayFromLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens the list as the queue at position, then checks three things: playback started, the
     * current song is that entry (compared by file path), and the queue holds exactly the list's
     * songs. If position is out of range, the check fails at songs.get.
     */
    private static void play(List<Song> songs, int position) {
        MusicPlayerRemote.openQueue(songs, position, true);
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals(songs.get(position).data, MusicPlayerRemote.getCurrentSong().data);
        assertEquals(songs.size(), MusicPlayerRemote.getPlayingQueue().size());
    }

    @Test
    public void searchPlaylistAlbumAndArtistFeedThePlayer() throws Exception {
        // The three files are named Anthem, Ballad and Coda, so the lower-case query "coda" must
        // match the title "Coda" regardless of case.
        MusicFolder.fill(folder.getRoot(), "Anthem", "Ballad", "Coda");
        Context context = RuntimeEnvironment.getApplication();
        PlayingService.bind();
        // Later steps pick songs by index from this full list, so its order decides which songs go
        // into the playlist and whose album and artist are looked up.
        ArrayList<Song> all = SongLoader.getAllSongs(context).blockingFirst();

        Bundle query = new Bundle();
        query.putString(SearchManager.QUERY, "coda");
        play(SearchQueryHelper.getSongs(context, query), 0);
        assertEquals("Coda", MusicPlayerRemote.getCurrentSong().title);

        // all.subList(1, 3) covers indices 1 and 2, which is two songs. Position 1 of the playlist
        // is the second song added, and the test expects it to be Coda.
        long playlist = PlaylistsUtil.createPlaylist(context, "Mix");
        PlaylistsUtil.addToPlaylist(context, all.subList(1, 3), playlist, false);
        play(PlaylistSongsLoader.getPlaylistSongList(context, (int) playlist).blockingFirst(), 1);
        assertEquals("Coda", MusicPlayerRemote.getCurrentSong().title);

        // Position 2 in the first song's album only exists if that album holds all three songs.
        // Likewise, position 1 in the artist list needs at least two songs by that artist.
        play(AlbumLoader.getAlbum(context, (int) all.get(0).albumId).blockingFirst().songs, 2);
        play(ArtistSongLoader.getArtistSongList(context, (int) all.get(1).artistId).blockingFirst(), 1);
    }
}
