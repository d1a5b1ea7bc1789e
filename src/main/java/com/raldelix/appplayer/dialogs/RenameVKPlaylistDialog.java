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
     * The constructor is private, so instances come only from create; mActivity is the activity
     * given there.
     */
    private RenameVKPlaylistDialog(@NonNull Activity context) {
        mActivity = context;
    }

    /**
     * The text is not trimmed here, so a name of only spaces passes validation and is sent as is.
     */
    private Unit confirmRename(MaterialDialog dialog) {
        renamePlaylist(ownerId, id, String.valueOf(playlistView.getText()));
        return null;
    }

    /**
     * Only ACTION_DOWN of Enter triggers a rename, so one press sends one request. Returning true
     * keeps the newline out of the field.
     */
    private boolean handleEnterKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            renamePlaylist(ownerId, id, String.valueOf(playlistView.getText()));
            return true;
        }
        return false;
    }

    @NonNull
    public static RenameVKPlaylistDialog create(Activity activity, String title, int ownerId, int id) {
        RenameVKPlaylistDialog dialog = new RenameVKPlaylistDialog(activity);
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
     * toast. The Enter key path does not dismiss the dialog.
     */
    private void renamePlaylist(int ownerId, int id, String name) {
        if (validateText(name)) {
            audioService.renamePlaylist(ownerId, id, name, new AudioService.ListenerTitle() {
                @Override
                public void onComplete(String title) {
                    Intent intent = new Intent("com.raldelix.appplayer.mediastorechanged");
                    mActivity.sendBroadcast(intent);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(mActivity, R.string.error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Only an empty string is rejected; null and whitespace pass.
     */
    private boolean validateText(String rawText) {
        String text = rawText;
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
        // The service is created here, before any button or key can call renamePlaylist.
        audioService = new AudioService(mActivity);
        // Arguments are read before onCreateView fills the field with the title.
        title = getArguments().getString("title");
        ownerId = getArguments().getInt("owner_id");
        id = getArguments().getInt("id");
        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.rename_playlist_title, null);
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(v), true, false, false, false);
        // Auto-dismiss is left on, so Rename closes the dialog even when validation fails.
        dialog.positiveButton(R.string.rename_action, null, materialDialog -> confirmRename(materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, null);
        return dialog;
    }

    public View onCreateView(View view) {
        actionNewPlaylistContainer = view.findViewById(R.id.actionNewPlaylistContainer);

        playlistView = view.findViewById(R.id.actionNewPlaylist);
        playlistView.setText(title);
        playlistView.setOnKeyListener((v, keyCode, event) -> handleEnterKey(v, keyCode, event));

        return view;
    }

}
