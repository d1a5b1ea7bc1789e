/*
 * Asks the user to confirm deleting one or more songs, and hands them to MusicUtil.deleteTracks
 * when Delete is pressed. create puts the list under "songs". onCreateDialog reads the list,
 * chooses singular or plural text, and passes the same list to the button callback.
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
import com.raldelix.appplayer.util.MusicUtil;

import java.util.ArrayList;

import kotlin.Unit;

public class DeleteSongsDialog extends DialogFragment {
    private Unit confirmSongsDeletion(ArrayList<Song> songs, MaterialDialog materialDialog) {
        // Without an attached activity there is no context for deleting tracks, so the callback
        // returns without doing anything.
        if (getActivity() == null) {
            return null;
        }

        MusicUtil.deleteTracks(getActivity(), songs);

        return null;
    }

    @NonNull
    public static DeleteSongsDialog create(Song song) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    @NonNull
    public static DeleteSongsDialog create(ArrayList<Song> songs) {
        //instance of the dialog
        DeleteSongsDialog dialog = new DeleteSongsDialog();

        //arguments
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);

        //set arguments
        dialog.setArguments(args);

        //return the dialog
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");

        Spanned message;
        int title;

        // For example, four songs fill delete_x_songs with 4 and use the plural title, while one
        // song shows its own title under the singular title.
        if (songs.size() > 1) {
            String template = getString(R.string.delete_x_songs, songs.size());
            // fromHtml renders markup from the string resource as styled text.
            message = Html.fromHtml(template);
            title = R.string.delete_songs_title;
        } else {
            String template = getString(R.string.delete_song_x, songs.get(0).title);
            message = Html.fromHtml(template);
            title = R.string.delete_song_title;
        }

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(title, null);
        dialog.message(null, message, null);
        // Without noAutoDismiss, pressing either Delete or Cancel closes the dialog by default.
        dialog.positiveButton(R.string.delete_action, null, (materialDialog) -> confirmSongsDeletion(songs, materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, null);

        return dialog;
    }
}
