/*
 * Lists the local playlists from PlaylistLoader. Tapping a row loads that playlist's songs and
 * plays them from the first. The menu button loads the same songs and opens a dialog whose items
 * are Rename, Delete, and one remove line for each song. The chosen index picks the dialog
 * fragment that follows.
 */
package com.raldelix.appplayer.ui.fragments.mainactivity.home;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.DeletePlaylistDialog;
import com.raldelix.appplayer.dialogs.RemoveFromPlaylistDialog;
import com.raldelix.appplayer.dialogs.RenamePlaylistDialog;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.loaders.PlaylistLoader;
import com.raldelix.appplayer.loaders.PlaylistSongsLoader;
import com.raldelix.appplayer.model.Playlist;
import com.raldelix.appplayer.model.PlaylistSong;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;

import java.util.ArrayList;

import kotlin.Unit;

/** The local playlists; a row plays the playlist, its menu renames or deletes it or removes one of its songs. */
public class HomeFragment extends AbsMainActivityFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected RowAdapter<?> createAdapter() {
        // Both actions load the songs at click time, so the menu lists the playlist as it is at
        // that moment.
        return new RowAdapter<Playlist>(playlist -> playlist.name, playlist -> "",
                (playlist, position) -> PlaylistSongsLoader.getPlaylistSongList(requireContext(), (int) playlist.id)
                        .subscribe(songs -> MusicPlayerRemote.openQueue(songs, 0, true)),
                (playlist, position) -> PlaylistSongsLoader.getPlaylistSongList(requireContext(), (int) playlist.id)
                        .subscribe(songs -> showMenu(playlist, songs)), null);
    }

    @Override
    protected void load() {
        PlaylistLoader.getAllPlaylists(requireContext()).subscribe(this::showList);
    }

    /** Rename, Delete, then a line to remove each of the playlist's songs. */
    private void showMenu(Playlist playlist, ArrayList<Song> songs) {
        ArrayList<CharSequence> items = new ArrayList<>();
        items.add(getString(R.string.rename_action));
        items.add(getString(R.string.delete_action));
        // One line per song, so item index n (from 2 up) belongs to songs.get(n - 2).
        for (Song song : songs) items.add(getString(R.string.remove_song_x, song.title));
        MaterialDialog menu = new MaterialDialog(requireActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        menu.title(null, playlist.name);
        DialogListExtKt.listItems(menu, null, items, null, false, (dialog, index, text) -> {
            // Index 0 renames, 1 deletes, and any higher index removes a song: index 4 removes
            // songs.get(2), the third song. The cast needs the loader's songs to be PlaylistSong
            // instances, or it throws ClassCastException.
            DialogFragment next = index == 0 ? RenamePlaylistDialog.create(requireActivity(), playlist.id, playlist.name)
                    : index == 1 ? DeletePlaylistDialog.create(playlist)
                    : RemoveFromPlaylistDialog.create((PlaylistSong) songs.get(index - 2));
            next.show(getParentFragmentManager(), "PLAYLIST_MENU");
            // The Kotlin callback expects a Unit result.
            return Unit.INSTANCE;
        });
        menu.show();
    }
}
