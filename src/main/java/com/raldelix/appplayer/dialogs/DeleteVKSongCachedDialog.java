/*
 * A confirmation dialog that removes one or more songs from the local cache list. Both create
 * overloads store a song list under "songs", with a single song wrapped in a one-element list.
 * onCreateDialog uses plural or singular wording depending on the list size. Either confirm path
 * passes the whole list to AudioService.removeFromCacheList.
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
import com.raldelix.appplayer.service.AudioService;

import java.util.ArrayList;

import kotlin.Unit;

public class DeleteVKSongCachedDialog extends DialogFragment {


    /**
     * Wrapping the song lets single and multiple deletions share one argument key and one dialog
     * path.
     */
    @NonNull
    public static DeleteVKSongCachedDialog create(Song song) {
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        return create(songs);
    }

    @NonNull
    public static DeleteVKSongCachedDialog create(ArrayList<Song> songs) {
        DeleteVKSongCachedDialog fragment = new DeleteVKSongCachedDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // At least one song is expected, because the singular branch reads index 0.
        ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");

        Spanned spanned;
        final MaterialDialog materialDialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        // For example, 3 songs give the plural title with the count 3 in the message, while 1 song
        // gives a message naming "artist - title".
        if (songs.size() > 1) {
            spanned = Html.fromHtml(getString(R.string.delete_x_songs_cache_list, (songs.size())));
            materialDialog.title(R.string.delete_songs_title, null);
            materialDialog.message(null, spanned, null);
            materialDialog.positiveButton(R.string.delete_action, null, materialDialog12 -> confirmRemoveCachedSongs(songs, materialDialog12));
        } else {
            spanned = Html.fromHtml(getString(R.string.delete_x_cache_list, (songs.get(0).artistName + " - " + songs.get(0).title)));
            materialDialog.title(R.string.delete_song_title, null);
            materialDialog.message(null, spanned, null);
            materialDialog.positiveButton(R.string.delete_action, null, materialDialog1 -> confirmRemoveCachedSong(songs, materialDialog1));
        }
        materialDialog.negativeButton(android.R.string.cancel, null, null);
        return materialDialog;

    }

    /**
     * The activity is checked because the fragment may already be detached when the button is
     * pressed; in that case nothing is removed.
     */
    private Unit confirmRemoveCachedSongs(ArrayList<Song> songs, MaterialDialog materialDialog) {
        if (getActivity() == null)
            return null;
        new AudioService(getActivity()).removeFromCacheList(songs, getActivity());
        return null;
    }

    /**
     * This matches the plural handler: the list, which holds a single song here, is passed
     * unchanged to the same service call.
     */
    private Unit confirmRemoveCachedSong(ArrayList<Song> songs, MaterialDialog materialDialog) {
        if (getActivity() == null)
            return null;
        new AudioService(getActivity()).removeFromCacheList(songs, getActivity());
        return null;
    }

}
