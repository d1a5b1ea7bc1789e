/*
 * A confirmation dialog fragment for deleting a playlist. create stores the title, owner id and
 * playlist id in the fragment arguments, and onCreateDialog reads them back. The positive button
 * passes the two ids to AudioService.deletePlaylist. On success it asks the service for the
 * owner's playlists again and removes that playlist's cached song response; on error it shows a
 * toast. The negative button only closes the dialog.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.service.AudioService;

import kotlin.Unit;

public class DeleteVKPlaylistDialog extends DialogFragment {

    private Activity mActivity;
    /**
     * These are filled from the arguments in onCreateDialog and read by the confirm callback, so
     * the dialog must be built before the button can act on them.
     */
    private int ownerId, id;
    private AudioService audioService;

    public DeleteVKPlaylistDialog() {
    }

    @NonNull
    public static DeleteVKPlaylistDialog create(Activity context, String title, int ownerId, int id) {
        DeleteVKPlaylistDialog fragment = new DeleteVKPlaylistDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("owner_id", ownerId);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();
        // The service is kept in a field because the asynchronous delete listener calls it again
        // after the request finishes.
        audioService = new AudioService(mActivity);
        String title = getArguments().getString("title");
        ownerId = getArguments().getInt("owner_id");
        id = getArguments().getInt("id");

        Spanned spanned;
        final MaterialDialog materialDialog = new MaterialDialog(mActivity, MaterialDialog.getDEFAULT_BEHAVIOR());
        // The title is substituted into the resource string first, and the result is parsed as
        // HTML so markup in the string shows as styled text.
        spanned = Html.fromHtml(mActivity.getString(R.string.music_alert_remove_playlist_message, title));
        materialDialog.title(R.string.music_delete_playlist, null);
        materialDialog.message(null, spanned, null);
        // MaterialDialog's click callback is a Kotlin function type, so the handler has to return
        // kotlin.Unit.
        materialDialog.positiveButton(R.string.yes, null, materialDialog1 -> confirmDeletePlaylist(materialDialog1));
        materialDialog.negativeButton(android.R.string.no, null, null);
        return materialDialog;
    }

    private Unit confirmDeletePlaylist(MaterialDialog materialDialog) {
        deletePlaylist(ownerId, id);
        return null;
    }

    /**
     * The parameters have the same values as the fields; the listener below uses the captured
     * parameters.
     */
    private void deletePlaylist(int ownerId, int id) {
        audioService.deletePlaylist(ownerId, id, new AudioService.ListenerTitle() {
            @Override
            public void onComplete(String title) {
                // Reload the owner's playlists and drop the cached songs of the deleted one
                if (audioService != null)
                audioService.getMyPlaylist(ownerId);
                CacheSongsDatabaseService.deleteMyPlaylistSongsResponse(id);

            }

            @Override
            public void onError(String error) {
                // The error text passed in is not shown; the user only sees the generic error
                // string.
                Toast.makeText(mActivity, R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }

}
