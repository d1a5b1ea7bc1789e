/*
 * Asks the user to confirm deleting one or more playlists, and passes them to
 * PlaylistsUtil.deletePlaylists when Delete is pressed. create stores the list under "playlists".
 * onCreateDialog reads the list back, chooses a singular or plural title and message, and gives
 * the same list to the button callback.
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
import com.raldelix.appplayer.model.Playlist;
import com.raldelix.appplayer.util.PlaylistsUtil;

import java.util.ArrayList;

import kotlin.Unit;

public class DeletePlaylistDialog extends DialogFragment {
    private Unit confirmPlaylistsDeletion(ArrayList<Playlist> playlist, MaterialDialog materialDialog) {
        // Without an attached activity there is no context for the deletion, so the callback
        // returns without deleting anything.
        if (getActivity() == null) {
            return null;
        }

        PlaylistsUtil.deletePlaylists(getActivity(), playlist);

        return null;
    }

    @NonNull
    public static DeletePlaylistDialog create(Playlist playlist) {
        ArrayList<Playlist> list = new ArrayList<>();
        list.add(playlist);
        return create(list);
    }

    @NonNull
    public static DeletePlaylistDialog create(ArrayList<Playlist> playlist) {
        //instance of the dialog
        DeletePlaylistDialog dialog = new DeletePlaylistDialog();

        //arguments
        Bundle args = new Bundle();
        args.putParcelableArrayList("playlists", playlist);

        //set arguments
        dialog.setArguments(args);

        //return the dialog
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Playlist> playlists = getArguments().getParcelableArrayList("playlists");

        Spanned message;
        int title;

        // For example, two playlists fill delete_x_playlists with 2 and use the plural title,
        // while a single playlist is named by its name field under the singular title.
        if (playlists.size() > 1) {
            String template = getString(R.string.delete_x_playlists, playlists.size());
            // The message template may contain markup, which fromHtml renders as styled text.
            message = Html.fromHtml(template);
            title = R.string.delete_playlists_title;
        } else {
            String template = getString(R.string.delete_playlist_x, playlists.get(0).name);
            message = Html.fromHtml(template);
            title = R.string.delete_playlist_title;
        }

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(title, null);
        dialog.message(null, message, null);
        dialog.positiveButton(R.string.delete_action, null, (materialDialog) -> confirmPlaylistsDeletion(playlists, materialDialog));
        // Neither button sets noAutoDismiss, so both Delete and Cancel close the dialog.
        dialog.negativeButton(android.R.string.cancel, null, null);

        return dialog;
    }
}
