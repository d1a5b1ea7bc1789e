/*
 * A confirmation dialog that deletes one or more songs, optionally within a given playlist. Every
 * create overload ends up storing a song list under "songs", and the playlist overloads also store
 * the playlist's id. onCreateDialog picks plural or singular wording by the list size. The plural
 * path passes the list to AudioService.deleteSong, while the singular path passes only the first
 * song to that method's single-song overload. Both paths pass the playlist id along.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.service.AudioService;

import java.util.ArrayList;

import kotlin.Unit;

public class DeleteVKSongsDialog extends DialogFragment {


    @NonNull
    public static DeleteVKSongsDialog create(Song song) {
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        return create(songs);
    }

    /**
     * A single song is wrapped in a one-element list so it follows the same list-based path as a
     * multi-song deletion.
     */
    @NonNull
    public static DeleteVKSongsDialog create(Song song, VKPlaylist vkPlaylist) {
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        return create(songs, vkPlaylist);
    }

    @NonNull
    public static DeleteVKSongsDialog create(ArrayList<Song> songs) {
        DeleteVKSongsDialog fragment = new DeleteVKSongsDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    public static DeleteVKSongsDialog create(ArrayList<Song> songs, VKPlaylist vkPlaylist) {
        DeleteVKSongsDialog fragment = new DeleteVKSongsDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        // When no playlist is given, the "playlistId" key is left out entirely rather than stored
        // with a placeholder value.
        if (vkPlaylist != null)
            args.putInt("playlistId", vkPlaylist.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");
        // If the key is absent, 0 is used and passed to deleteSong as the playlist id.
        int playlistId = getArguments().getInt("playlistId", 0);

        Spanned spanned;
        final MaterialDialog materialDialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        // For example, 4 songs show the "delete 4 songs" text, while a single song shows "artist -
        // title".
        if (songs.size() > 1) {
            spanned = Html.fromHtml(getString(R.string.delete_x_songs, (songs.size())));
            materialDialog.title(R.string.delete_songs_title, null);
            materialDialog.message(null, spanned, null);
            materialDialog.positiveButton(R.string.delete_action, null, materialDialog12 -> confirmDeleteSongs(songs, playlistId, materialDialog12));
        } else {
            spanned = Html.fromHtml(getString(R.string.delete_song_x, (songs.get(0).artistName + " - " + songs.get(0).title)));
            materialDialog.title(R.string.delete_song_title, null);
            materialDialog.message(null, spanned, null);
            materialDialog.positiveButton(R.string.delete_action, null, materialDialog1 -> confirmDeleteSong(songs, playlistId, materialDialog1));
        }
        materialDialog.negativeButton(android.R.string.cancel, null, null);
        return materialDialog;

    }

    /**
     * Nothing is deleted if the fragment has no activity by the time the button is clicked.
     */
    private Unit confirmDeleteSongs(ArrayList<Song> songs, int playlistId, MaterialDialog materialDialog) {
        if (getActivity() == null)
            return null;
        new AudioService(getActivity()).deleteSong(songs, playlistId);
        return null;
    }

    /**
     * The list overload is not used here; the first and only song goes to the single-song variant
     * of deleteSong.
     */
    private Unit confirmDeleteSong(ArrayList<Song> songs, int playlistId, MaterialDialog materialDialog) {
        if (getActivity() == null)
            return null;
        new AudioService(getActivity()).deleteSong(songs.get(0), playlistId);
        return null;
    }

}
