/*
 * Shows a confirmation dialog for clearing a smart playlist and clears it when the user confirms.
 * create() stores the playlist in the fragment arguments under "playlist", and onCreateDialog
 * reads it back to build the message and the positive-button callback, so the dialog has to be
 * built through create().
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
import com.raldelix.appplayer.model.smartplaylist.AbsSmartPlaylist;

import kotlin.Unit;

public class ClearSmartPlaylistDialog extends DialogFragment {

    /**
     * Positive-button callback. It clears the playlist using the host activity as context, and
     * does nothing if the fragment is detached and getActivity() returns null. It returns null to
     * stand for the Kotlin Unit that the dialog library expects.
     */
    private Unit clearPlaylist(AbsSmartPlaylist playlist, MaterialDialog dialog) {
        if (getActivity() == null) {
            return null;
        }
        playlist.clear(getActivity());
        return null;
    }

    public ClearSmartPlaylistDialog() {
    }

    @NonNull
    public static ClearSmartPlaylistDialog create(AbsSmartPlaylist playlist) {
        ClearSmartPlaylistDialog dialog = new ClearSmartPlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelable("playlist", playlist);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AbsSmartPlaylist playlist = getArguments().getParcelable("playlist");
        // The playlist name is formatted into an HTML string resource and then parsed, so any
        // markup in the resource shows as styled text.
        Spanned content = Html.fromHtml(getString(R.string.clear_playlist_x, playlist.name));

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.clear_playlist_title, null);
        dialog.message(null, content, null);
        dialog.positiveButton(R.string.clear_action, null, (it)->clearPlaylist(playlist, it));
        dialog.negativeButton(android.R.string.cancel, null, null);
        return dialog;
    }
}
