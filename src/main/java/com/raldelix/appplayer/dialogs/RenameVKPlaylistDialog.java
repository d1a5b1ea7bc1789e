/*
 * Renames a playlist through AudioService, addressing it by an owner id and a playlist id rather
 * than by a single local id. create stores the current title and both ids in the arguments.
 * onCreateDialog reads them, keeps the activity and a new AudioService, and builds the field with
 * onCreateView. Rename and Enter both pass the field text to renamePlaylist, which validates it,
 * starts the asynchronous rename and closes the dialog without waiting for the result.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.service.AudioService;

import kotlin.Unit;

public class RenameVKPlaylistDialog extends DialogFragment {

    private TextInputEditText playlistView;
    private TextInputLayout actionNewPlaylistContainer;
    private String title;
    private Activity mActivity;
    private AudioService audioService;
    private int ownerId;
    private int id;

    /**
     * The system re-creates the dialog through this constructor; create gives it its arguments,
     * and mActivity is the activity the dialog is made in.
     */
    public RenameVKPlaylistDialog() {
    }

    private Unit confirmRename(MaterialDialog dialog) {
        // The text is passed as typed, not trimmed, so only a field with no characters at all
        // fails validation.
        renamePlaylist(ownerId, id, String.valueOf(playlistView.getText()));
        return null;
    }

    /**
     * Reacts to key-down only, so a single Enter press starts one rename; returning true consumes
     * the key.
     */
    private boolean handleEnterKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            renamePlaylist(ownerId, id, String.valueOf(playlistView.getText()));
            return true;
        }
        return false;
    }

    private Unit dismissDialog(MaterialDialog dialog) {
        dismiss();
        return null;
    }

    @NonNull
    public static RenameVKPlaylistDialog create(Activity activity, String title, int ownerId, int id) {
        RenameVKPlaylistDialog dialog = new RenameVKPlaylistDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("owner_id", ownerId);
        args.putInt("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The rename runs through AudioService and reports back through the listener. Success
     * broadcasts the media-store-changed action so other screens can reload; failure shows a
     * toast. A name that passes closes the dialog, by button or Enter key alike.
     */
    private void renamePlaylist(int ownerId, int id, String name) {
        if (validateText(name)) {
            audioService.renamePlaylist(ownerId, id, name, new AudioService.ListenerTitle() {
                @Override
                public void onComplete(String title) {
                    Intent intent = new Intent("com.raldelix.appplayer.mediastorechanged");
                    // The listener may fire after the dialog has been dismissed, which is why it
                    // uses the activity kept in mActivity instead of asking the fragment for one.
                    mActivity.sendBroadcast(intent);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(mActivity, R.string.error, Toast.LENGTH_LONG).show();
                }
            });
            dismiss();
        }
    }

    /**
     * Empty text shows the no-title error and blocks the rename; anything else clears the error so
     * the rename can go ahead.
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
        // The activity is kept for the rename callbacks, which outlive this method. The
        // AudioService is created fresh each time the dialog is built.
        mActivity = getActivity();
        audioService = new AudioService(mActivity);
        title = getArguments().getString("title");
        ownerId = getArguments().getInt("owner_id");
        id = getArguments().getInt("id");
        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.rename_playlist_title, null);
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(v), true, false, false, false);
        // Buttons do not close the dialog automatically, so an empty name keeps it open and Cancel
        // must dismiss it explicitly.
        dialog.noAutoDismiss();
        dialog.positiveButton(R.string.rename_action, null, materialDialog -> confirmRename(materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, materialDialog -> dismissDialog(materialDialog));
        return dialog;
    }

    /**
     * Called from onCreateDialog rather than by the fragment lifecycle. It must run after title is
     * read so the field shows the current name.
     */
    public View onCreateView(View view) {
        actionNewPlaylistContainer = view.findViewById(R.id.actionNewPlaylistContainer);

        playlistView = view.findViewById(R.id.actionNewPlaylist);
        playlistView.setText(title);
        playlistView.setOnKeyListener((v, keyCode, event) -> handleEnterKey(v, keyCode, event));

        return view;
    }

}
