/*
 * Shows a confirmation dialog for removing one or more songs from a playlist. create wraps a
 * single song in a list and stores the list under the "songs" argument key. onCreateDialog reads
 * that list back, picks singular or plural wording, and wires the positive button to
 * removeSongsFromPlaylist, which hands the whole list to PlaylistsUtil.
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
import com.raldelix.appplayer.model.PlaylistSong;
import com.raldelix.appplayer.util.PlaylistsUtil;

import java.util.ArrayList;

import kotlin.Unit;

public class RemoveFromPlaylistDialog extends DialogFragment {
    /**
     * Returns null to satisfy the Kotlin Unit-returning button callback. If the fragment is no
     * longer attached there is no activity to pass, so nothing is removed.
     */
    private Unit removeSongsFromPlaylist(ArrayList<PlaylistSong> playlistSongs, MaterialDialog dialog) {
        if (getActivity() == null) {
            return null;
        }
        PlaylistsUtil.removeFromPlaylist(getActivity(), playlistSongs);
        return null;
    }

    @NonNull
    public static RemoveFromPlaylistDialog create(PlaylistSong song) {
        ArrayList<PlaylistSong> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    @NonNull
    public static RemoveFromPlaylistDialog create(ArrayList<PlaylistSong> songs) {
        RemoveFromPlaylistDialog dialog = new RemoveFromPlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<PlaylistSong> playlistSongs = getArguments().getParcelableArrayList("songs");
        int title;
        String content;

        // More than one song uses the count wording; for example, three songs give the plural
        // title and the number 3. Otherwise the first song's title is used, so the list must hold
        // at least one song.
        if (playlistSongs.size() > 1) {
            title = R.string.remove_songs_from_playlist_title;
            content = getString(R.string.remove_x_songs_from_playlist, playlistSongs.size());
        } else {
            title = R.string.remove_song_from_playlist_title;
            content = getString(R.string.remove_song_x_from_playlist, playlistSongs.get(0).title);
        }
        // The formatted string is parsed as HTML, so markup in the string resources is rendered
        // rather than shown as text.
        Spanned contentSpan = Html.fromHtml(content);

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(title, null);
        dialog.message(null, contentSpan, null);
        dialog.positiveButton(R.string.remove_action, null, materialDialog -> removeSongsFromPlaylist(playlistSongs, materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, null);
        return dialog;
    }
}
