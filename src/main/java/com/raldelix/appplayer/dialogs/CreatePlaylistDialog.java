/*
 * The create factory stores the songs in the fragment's arguments. onCreateDialog builds the form,
 * fills the two view fields and wires the buttons. createPlaylist runs on the positive button and
 * reads those fields: it checks the name, creates the playlist, then adds the songs.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.PlaylistsUtil;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Asks for a name, creates the local playlist and adds the songs passed in to it.
 */
public class CreatePlaylistDialog extends DialogFragment {

    private TextInputEditText playlistView;
    private TextInputLayout actionNewPlaylistContainer;

    @NonNull
    public static CreatePlaylistDialog create(ArrayList<Song> songs) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        // The "songs" key must match the one createPlaylist reads back.
        args.putParcelableArrayList("songs", songs);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The dialog stays open while the name is empty or taken.
     */
    private Unit createPlaylist(MaterialDialog materialDialog) {
        // A null text counts as empty and outer spaces are dropped, so "  Mix " becomes "Mix" and
        // "   " is refused as having no title.
        String name = playlistView.getText() == null ? "" : playlistView.getText().toString().trim();
        if (name.isEmpty()) {
            actionNewPlaylistContainer.setError(getString(R.string.no_title));
        } else if (PlaylistsUtil.doesPlaylistExist(requireActivity(), name)) {
            actionNewPlaylistContainer.setError(getString(R.string.playlist_exists, name));
        } else {
            long id = PlaylistsUtil.createPlaylist(requireActivity(), name);
            ArrayList<Song> songs = requireArguments().getParcelableArrayList("songs");
            // An id of -1 is not used as a playlist: the songs are skipped, yet the dialog still
            // closes.
            if (id != -1 && songs != null && !songs.isEmpty()) {
                PlaylistsUtil.addToPlaylist(requireActivity(), songs, id, true);
            }
            dismiss();
        }
        // The button callback must return Kotlin's Unit; null is given in its place.
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_playlist, null);
        actionNewPlaylistContainer = view.findViewById(R.id.actionNewPlaylistContainer);
        playlistView = view.findViewById(R.id.actionNewPlaylist);

        MaterialDialog dialog = new MaterialDialog(requireActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.new_playlist_title, null);
        DialogCustomViewExtKt.customView(dialog, null, view, true, false, false, false);
        // Without this, the positive button would close the dialog even when the name is refused,
        // so each button now dismisses on its own.
        dialog.noAutoDismiss();
        dialog.positiveButton(R.string.create_action, null, this::createPlaylist);
        dialog.negativeButton(android.R.string.cancel, null, materialDialog -> {
            dismiss();
            return null;
        });
        return dialog;
    }
}
