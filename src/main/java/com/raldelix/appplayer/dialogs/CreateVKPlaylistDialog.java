/*
 * Shows a dialog that creates a playlist through AudioService under the typed title and then adds
 * the songs from the arguments to it. All create overloads end in one that puts a song list,
 * possibly empty, into the arguments. onCreateDialog keeps the activity and the MaterialDialog in
 * fields and calls onCreateView to bind the views. createPlaylist checks the title, locks the
 * input and asks the service to create the playlist. The service callbacks add each song using the
 * returned response, broadcast a media store change, show toasts and dismiss the dialog.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.AudioService;

import java.util.ArrayList;

import kotlin.Unit;

public class CreateVKPlaylistDialog extends DialogFragment {
    private TextInputLayout actionNewPlaylistContainer;
    private TextInputEditText playlistView;
    private ProgressBar progress;
    /**
     * The activity the dialog is made in is kept and used for the service, broadcasts and toasts
     * in the callbacks.
     */
    private Activity mActivity;
    /**
     * It is kept as a field so that createPlaylist and the service callbacks can disable its
     * Create button and dismiss it.
     */
    private MaterialDialog dialog;

    public CreateVKPlaylistDialog() {
    }

    private Unit onCreatePlaylistClicked(MaterialDialog materialDialog) {
        createPlaylist();
        return null;
    }

    private Unit onCancelClicked(MaterialDialog materialDialog) {
        dismiss();
        return null;
    }

    @NonNull
    public static CreateVKPlaylistDialog create(@NonNull Activity activity) {
        // The cast picks the Song overload, because a bare null would match both it and the
        // ArrayList overload.
        return create(activity,(Song) null);
    }

    @NonNull
    public static CreateVKPlaylistDialog create(Activity mActivity, @Nullable Song song) {
        ArrayList<Song> list = new ArrayList<>();
        if (song != null) {
            list.add(song);
        }
        return create(mActivity, list);
    }

    @NonNull
    public static CreateVKPlaylistDialog create(Activity activity, ArrayList<Song> songs) {
        //instance of the dialog
        CreateVKPlaylistDialog dialog = new CreateVKPlaylistDialog();

        //arguments
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);

        //set arguments
        dialog.setArguments(args);

        //return the dialog
        return dialog;
    }

    private void createPlaylist() {
        // A failed check leaves the dialog open with the error, and no request is made.
        if (validateText()) {
            final String title = playlistView.getText().toString();
            // The progress bar is shown and input and Create are locked while the request runs.
            progress.setVisibility(View.VISIBLE);
            playlistView.setEnabled(false);
            // Locking the field and the button keeps a second tap or edit from starting another
            // create request.
            DialogActionExtKt.setActionButtonEnabled(dialog, WhichButton.POSITIVE, false);
            // One service instance is made for each attempt and is shared by the create call and
            // every add call below it.
            final AudioService audioService = new AudioService(mActivity);
            audioService.createPlaylist(title, new AudioService.ListenerTitle() {
                @Override
                public void onComplete(String response) {
                    // The song list is read only once creation has completed.
                    ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");
                    if (songs != null && songs.size() > 0) {
                        for (Song song : songs) {
                            int audioId = song.getId();
                            int ownerId = song.getOwnerId();
                            // The response string from the creation call is passed on as the
                            // playlist to add to, with one add call for each song.
                            audioService.addToPlaylist(audioId, ownerId, response, new AudioService.ListenerTitle() {
                                @Override
                                public void onComplete(String response) {
                                    try {
                                        //notify that the media store changed
                                        Intent intent = new Intent("com.raldelix.appplayer.mediastorechanged");
                                        mActivity.sendBroadcast(intent);
                                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.successful_add), Toast.LENGTH_LONG).show();
                                        // Every song's add callback reaches this point, so three
                                        // songs give three broadcasts and three toasts. The
                                        // isShowing check lets only the first callback that still
                                        // finds the dialog open dismiss it.
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (NullPointerException err) {
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    try {
                                        // A failed add for one song still closes the dialog, even
                                        // though other adds may succeed.
                                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_add), Toast.LENGTH_LONG).show();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (NullPointerException err) {
                                    }
                                }
                            });
                        }
                    } else {
                        //notify that the media store changed
                        Intent intent = new Intent("com.raldelix.appplayer.mediastorechanged");
                        // With no songs to add, creating the playlist finishes the flow: the
                        // change broadcast goes out and the dialog closes without a toast.
                        mActivity.sendBroadcast(intent);
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        // If creation fails, no songs are added; the error_create toast appears
                        // and the dialog is closed.
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_create), Toast.LENGTH_LONG).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (NullPointerException err) {
                    }
                }
            });
        }
    }

    private boolean onPlaylistKeyPressed(View view, int keyCode, KeyEvent event) {
        // Handles the Enter key the same way as the Create button, once per press, and consumes
        // the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            createPlaylist();
            return true;
        }
        return false;
    }

    private boolean validateText() {
        // Whitespace-only titles are rejected, but the title sent to the service keeps any
        // surrounding spaces.
        if (playlistView.getText().toString().trim().isEmpty()) {
            actionNewPlaylistContainer.setError(getString(R.string.no_title));
            return false;
        } else {
            actionNewPlaylistContainer.setErrorEnabled(false);
        }

        return true;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // It is set before the dialog exists, so the button, key and service callbacks find it
        // filled.
        mActivity = getActivity();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_playlist, null);

        dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.new_playlist_title, null);
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(dialogView), true, false, false, false);
        // Create must not close the dialog by itself, because the dialog stays open with the
        // progress bar until a service callback dismisses it.
        dialog.noAutoDismiss();
        dialog.positiveButton(R.string.create_action, null, (materialDialog) -> onCreatePlaylistClicked(materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, (materialDialog) -> onCancelClicked(materialDialog));

        return dialog;
    }

    /**
     * onCreateDialog calls this with the inflated layout. validateText and createPlaylist read the
     * fields it sets, so it has to run before either of them.
     */
    public View onCreateView(View view) {
        actionNewPlaylistContainer = view.findViewById(R.id.actionNewPlaylistContainer);

        playlistView = view.findViewById(R.id.actionNewPlaylist);
        progress = view.findViewById(R.id.progress);
        playlistView.setOnKeyListener((v, k, e) -> onPlaylistKeyPressed(v, k, e));

        return view;
    }
}
