/*
 * Drives the playlist and song-delete dialogs against three songs (Anthem, Ballad, Coda) in a
 * temporary folder, then checks the outcome through the loaders. Each test shows a dialog
 * fragment, sets its text or picks a list item, and presses its positive button. playlists() and
 * members() query the loaders again after every action, so each assertion reads the stored state,
 * not the dialog's own data. Two tests create the playlist directly with PlaylistsUtil, so only
 * the dialogs under test take part.
 */
package com.raldelix.appplayer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.android.material.textfield.TextInputEditText;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.AddToPlaylistDialog;
import com.raldelix.appplayer.dialogs.CreatePlaylistDialog;
import com.raldelix.appplayer.dialogs.DeletePlaylistDialog;
import com.raldelix.appplayer.dialogs.DeleteSongsDialog;
import com.raldelix.appplayer.dialogs.RemoveFromPlaylistDialog;
import com.raldelix.appplayer.dialogs.RenamePlaylistDialog;
import com.raldelix.appplayer.loaders.PlaylistLoader;
import com.raldelix.appplayer.loaders.PlaylistSongsLoader;
import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Playlist;
import com.raldelix.appplayer.model.PlaylistSong;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.PlaylistsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppCompatActivity activity;
    private ArrayList<Song> songs;

    @Before
    public void setUp() throws Exception {
        MusicFolder.fill(folder.getRoot(), "Anthem", "Ballad", "Coda");
        activity = MusicFolder.activity();
        songs = SongLoader.getAllSongs(activity).blockingFirst();
    }

    private ArrayList<Playlist> playlists() {
        return PlaylistLoader.getAllPlaylists(activity).blockingFirst();
    }

    /**
     * The loader takes an int id, so the playlist's long id is narrowed.
     */
    private ArrayList<Song> members(Playlist playlist) {
        return PlaylistSongsLoader.getPlaylistSongList(activity, (int) playlist.id).blockingFirst();
    }

    @Test
    public void createWithSongsThenAddTo() {
        // The two-song sublist is copied into a new ArrayList, giving the dialog Anthem and Ballad
        // as a separate list.
        MaterialDialog create = MusicFolder.show(activity, CreatePlaylistDialog.create(new ArrayList<>(songs.subList(0, 2))));
        ((TextInputEditText) create.findViewById(R.id.actionNewPlaylist)).setText("Mix");
        MusicFolder.click(create, WhichButton.POSITIVE);
        // Only one playlist exists at this point, so index 0 is the new "Mix".
        assertEquals("Mix", playlists().get(0).name);
        assertEquals(2, members(playlists().get(0)).size());

        MaterialDialog add = MusicFolder.show(activity, AddToPlaylistDialog.create(songs.get(2)));
        ((PlainListDialogAdapter) DialogListExtKt.getRecyclerView(add).getAdapter()).itemClicked(1);
        // Clicking item 1, not item 0, is expected to add to Mix: Coda must be appended as the
        // third member after the first two.
        ArrayList<Song> mix = members(playlists().get(0));
        assertEquals(3, mix.size());
        assertEquals("Coda", mix.get(2).title);
    }

    @Test
    public void renameRemoveClearAndDelete() {
        long id = PlaylistsUtil.createPlaylist(activity, "Mix");
        // All three songs go in through PlaylistsUtil without a dialog, so the members start in
        // the order Anthem, Ballad, Coda.
        PlaylistsUtil.addToPlaylist(activity, songs, id, false);

        MaterialDialog rename = MusicFolder.show(activity, RenamePlaylistDialog.create(activity, id, "Mix"));
        ((TextInputEditText) rename.findViewById(R.id.actionNewPlaylist)).setText("Road");
        MusicFolder.click(rename, WhichButton.POSITIVE);
        // The playlist is loaded again so that road carries the new name; later calls use it for
        // its id.
        Playlist road = playlists().get(0);
        assertEquals("Road", road.name);

        // Member 1 is Ballad. The cast works because the playlist loader returns PlaylistSong
        // items, and the next checks expect the remaining two to keep their order.
        MusicFolder.click(MusicFolder.show(activity, RemoveFromPlaylistDialog.create((PlaylistSong) members(road).get(1))), WhichButton.POSITIVE);
        ArrayList<Song> left = members(road);
        assertEquals("Anthem", left.get(0).title);
        assertEquals("Coda", left.get(1).title);

        ArrayList<PlaylistSong> all = new ArrayList<>();
        // The list overload of RemoveFromPlaylistDialog.create takes PlaylistSong items, so each
        // remaining member is cast.
        for (Song song : left) all.add((PlaylistSong) song);
        MusicFolder.click(MusicFolder.show(activity, RemoveFromPlaylistDialog.create(all)), WhichButton.POSITIVE);
        assertTrue(members(road).isEmpty());

        // The playlist is already empty here, so deleting it must leave no playlists at all.
        MusicFolder.click(MusicFolder.show(activity, DeletePlaylistDialog.create(road)), WhichButton.POSITIVE);
        assertTrue(playlists().isEmpty());
    }

    @Test
    public void deleteSongsRemovesFileRowAndMembership() {
        long id = PlaylistsUtil.createPlaylist(activity, "Mix");
        PlaylistsUtil.addToPlaylist(activity, songs, id, false);

        // Deleting Anthem must remove its file, its media row (three songs down to two) and its
        // place in Mix.
        MusicFolder.click(MusicFolder.show(activity, DeleteSongsDialog.create(songs.get(0))), WhichButton.POSITIVE);
        assertFalse(new File(folder.getRoot(), "Anthem.mp3").exists());
        assertEquals(2, SongLoader.getAllSongs(activity).blockingFirst().size());
        assertEquals(2, members(playlists().get(0)).size());
    }
}
