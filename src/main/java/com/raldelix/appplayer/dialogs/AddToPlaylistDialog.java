/*
 * Lets the user add one or more songs, passed as a parcelable list, to a local playlist. The list
 * shows a "new playlist" entry first, followed by every playlist loaded through PlaylistLoader.
 * Choosing the first entry opens CreatePlaylistDialog for the same songs. Any other choice adds
 * the songs to the matching playlist, shifted by one to skip that first entry.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.loaders.PlaylistLoader;
import com.raldelix.appplayer.model.Playlist;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.PlaylistsUtil;

import java.util.ArrayList;

import kotlin.Unit;

public class AddToPlaylistDialog extends DialogFragment {


    /**
     * Set only by setPlaylist from the loader subscription; onCreateDialog and the selection
     * handler both read it.
     */
    private ArrayList<Playlist> mPlaylist;

    private Unit onPlaylistItemSelected(@NonNull MaterialDialog materialDialog, Integer which, CharSequence text) {
        final ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");
        // Without songs the handler returns before dismissing, so the dialog stays open.
        if (songs == null)
            return null;
        materialDialog.dismiss();
        // Index 0 is the "new playlist" row, so which=3 maps to getPlaylist().get(2).
        if (which == 0) {
            CreatePlaylistDialog.create(songs).show(getActivity().getSupportFragmentManager(), "ADD_TO_PLAYLIST");
        } else {
            PlaylistsUtil.addToPlaylist(getActivity(), songs, getPlaylist().get(which - 1).id, true);
        }
        // Returns null as the Kotlin Unit the MaterialDialogs callback type requires.
        return null;
    }

    @NonNull
    public static AddToPlaylistDialog create(Song song) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    @NonNull
    public static AddToPlaylistDialog create(ArrayList<Song> songList) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songList);
        dialog.setArguments(args);
        return dialog;
    }

    public ArrayList<Playlist> getPlaylist() {
        return mPlaylist;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The loop below reads mPlaylist right after subscribing, so setPlaylist must have run by
        // then. An empty result gives a dialog with only the "new playlist" row.
        PlaylistLoader.getAllPlaylists(getActivity())
                .subscribe(this::setPlaylist);

        ArrayList<CharSequence> playlistNames = new ArrayList<>();
        playlistNames.add(getActivity().getResources().getString(R.string.action_new_playlist));

        for (int i = 0; i < getPlaylist().size(); i ++) {
            playlistNames.add(getPlaylist().get(i).name);
        }

        MaterialDialog materialDialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        materialDialog.title(R.string.add_playlist_title, null);
        DialogListExtKt.listItems(materialDialog, null, playlistNames, null, false, this::onPlaylistItemSelected);
        return materialDialog;
    }

    public void setPlaylist(ArrayList<Playlist> playlist) {
        mPlaylist = playlist;
    }
}
