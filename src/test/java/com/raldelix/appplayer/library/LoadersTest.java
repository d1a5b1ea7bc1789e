/*
 * Checks that songs put in a temporary folder come back through SongLoader, AlbumLoader,
 * ArtistSongLoader and SearchQueryHelper. setUp fills the folder with three titled songs, gives
 * the "Coda" row its own artist and album in the media store, and loads every song once. Each test
 * then queries the loaders with ids taken from that shared list.
 */
package com.raldelix.appplayer.library;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;

import com.raldelix.appplayer.helper.SearchQueryHelper;
import com.raldelix.appplayer.loaders.AlbumLoader;
import com.raldelix.appplayer.loaders.ArtistSongLoader;
import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private ArrayList<Song> songs;

    @Before
    public void setUp() throws Exception {
        MusicFolder.fill(folder.getRoot(), "Anthem", "Ballad", "Coda");
        context = RuntimeEnvironment.getApplication();
        // "Coda" gets its own artist and album, as its tags would give them.
        ContentValues tags = new ContentValues();
        tags.put(MediaStore.Audio.Media.ARTIST, "Quartet");
        tags.put(MediaStore.Audio.Media.ALBUM, "Live");
        // The update matches on TITLE, so only Coda's row changes. The album test needs Anthem and
        // Ballad to keep sharing one album.
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tags,
                MediaStore.Audio.Media.TITLE + "=?", new String[]{"Coda"});
        // blockingFirst waits for the first list the observable emits, so every test starts from a
        // fully loaded list.
        songs = SongLoader.getAllSongs(context).blockingFirst();
    }

    @Test
    public void allSongsAreReadByTitle() {
        assertEquals(3, songs.size());
        assertEquals("Anthem", songs.get(0).title);
        // Index 2 is Coda, the row updated in setUp. Its data path is the file under the temporary
        // root.
        assertEquals("Quartet", songs.get(2).artistName);
        assertEquals(folder.getRoot() + "/Coda.mp3", songs.get(2).data);
    }

    @Test
    public void albumAndArtistHoldTheirSongs() {
        // The loaders take int ids, so the long ids are narrowed. Two songs are expected because
        // Coda was moved out of the album Anthem and Ballad share.
        assertEquals(2, AlbumLoader.getAlbum(context, (int) songs.get(0).albumId).blockingFirst().songs.size());
        ArrayList<Song> quartet = ArtistSongLoader.getArtistSongList(context, (int) songs.get(2).artistId).blockingFirst();
        assertEquals(1, quartet.size());
        assertEquals("Coda", quartet.get(0).title);
    }

    @Test
    public void searchFindsByArtistAndTitleThenByQuery() {
        Bundle extras = new Bundle();
        // The artist is given in lower case while the tag reads "Quartet", so a match here means
        // the lookup ignores case.
        extras.putString(MediaStore.EXTRA_MEDIA_ARTIST, "quartet");
        extras.putString(MediaStore.EXTRA_MEDIA_TITLE, "Coda");
        assertEquals("Coda", SearchQueryHelper.getSongs(context, extras).get(0).title);

        Bundle query = new Bundle();
        // "ball" is a lower-case prefix of "Ballad" only, so exactly one song is expected.
        query.putString(SearchManager.QUERY, "ball");
        ArrayList<Song> found = SearchQueryHelper.getSongs(context, query);
        assertEquals(1, found.size());
        assertEquals("Ballad", found.get(0).title);
    }
}
