/*
 * Lets the user rename a local playlist in a dialog with a single text field. create stores the
 * playlist id and current title in the arguments, and onCreateDialog reads them into fields before
 * building the view with onCreateView, so the field starts with the old title. The Rename button
 * and the Enter key both trim the text and pass it to renamePlaylist. That method renames through
 * PlaylistsUtil and closes the dialog only when validateText accepts the name.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.util.PlaylistsUtil;

import kotlin.Unit;

public class RenamePlaylistDialog extends DialogFragment {

    private TextInputEditText playlistView;
    private TextInputLayout actionNewPlaylistContainer;
    private long playlistId;
    private String title;
    private MaterialDialog dialog;

    /**
     * The system re-creates the dialog through this constructor; create gives it its arguments.
     */
    public RenamePlaylistDialog() {
    }

    private Unit confirmRename(MaterialDialog dialog) {
        renamePlaylist(playlistId, playlistView.getText().toString().trim());
        return null;
    }

    private Unit dismissDialog(MaterialDialog dialog) {
        dismiss();
        return null;
    }

    @NonNull
    public static RenamePlaylistDialog create(Activity activity, long id, String title) {
        RenamePlaylistDialog dialog = new RenamePlaylistDialog();
        Bundle args = new Bundle();
        args.putLong("playlist_id", id);
        args.putString("playlist_title", title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Acts only on the key-down event, so one Enter press renames once. Returning true consumes
     * the key so the field does not handle it too.
     */
    private boolean handleEnterKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            renamePlaylist(playlistId, playlistView.getText().toString().trim());
            return true;
        }
        return false;
    }

    private void renamePlaylist(long id, String name) {
        if (validateText(name)) {
            PlaylistsUtil.renamePlaylist(getActivity(), id, name);
            dismiss();
        }
    }

    /**
     * An empty name, such as "   " after trimming, sets the no-title error on the layout and keeps
     * the dialog open. Any other name clears a previous error.
     */
    private boolean validateText(String text) {
        if (text != null && text.isEmpty()) {
            actionNewPlaylistContainer.setError(getString(R.string.no_title));
            return false;
        }
        this.actionNewPlaylistContainer.setErrorEnabled(false);
        return true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v =  getActivity().getLayoutInflater().inflate(R.layout.dialog_playlist, null);
        // Arguments must be read before onCreateView runs, because it fills the field from title.
        playlistId = getArguments().getLong("playlist_id");
        title = getArguments().getString("playlist_title");
        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.rename_playlist_title, null);
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(v), true, false, false, false);
        // Buttons no longer close the dialog on their own, so an invalid name leaves it open and
        // Cancel has to call dismiss itself.
        dialog.noAutoDismiss();
        dialog.positiveButton(R.string.rename_action, null, materialDialog -> confirmRename(materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, materialDialog -> dismissDialog(materialDialog));
        return dialog;
    }

    /**
     * A plain helper called from onCreateDialog, not part of the fragment's own view lifecycle. It
     * caches the input layout that validateText writes errors to and attaches the Enter handler.
     */
    public View onCreateView(View view) {
        actionNewPlaylistContainer = view.findViewById(R.id.actionNewPlaylistContainer);

        playlistView = view.findViewById(R.id.actionNewPlaylist);
        playlistView.setOnKeyListener((v, keyCode, event) -> handleEnterKey(v, keyCode, event));
        playlistView.setText(title);
        return view;
    }

}
