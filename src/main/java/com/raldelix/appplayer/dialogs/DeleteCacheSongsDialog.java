/*
 * Asks the user to confirm removing the given songs from the cache. create wraps one song or a
 * list into the "songs" argument. onCreateDialog reads the list back to build the message and
 * passes the same list to the Delete button. On confirmation the button shows a start toast and
 * hands the songs to AudioService.removeFromCache.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.AudioService;

import java.util.ArrayList;

import kotlin.Unit;

public class DeleteCacheSongsDialog extends DialogFragment {
    private Unit confirmCacheDeletion(ArrayList<Song> songs, MaterialDialog materialDialog) {
        // Without an attached activity there is no context for the toast or the service, so
        // nothing is removed.
        if (getActivity() == null) {
            return null;
        }

        Toast.makeText(getActivity(),R.string.start_remove,Toast.LENGTH_LONG).show();
        AudioService audioService = new AudioService(getActivity());
        audioService.removeFromCache(songs, getActivity());

        return null;
    }

    @NonNull
    public static DeleteCacheSongsDialog create(Song song) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    @NonNull
    public static DeleteCacheSongsDialog create(ArrayList<Song> songs) {
        //instance of the dialog
        DeleteCacheSongsDialog dialog = new DeleteCacheSongsDialog();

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

        // With more than one song the message shows the count, e.g. 3 songs fill delete_x_cache
        // with 3; a single song shows "artist - title" from the first entry instead.
        if (songs.size() > 1) {
            String template =getString(R.string.delete_x_cache, songs.size());
            // fromHtml turns markup in the string resource into styled text.
            message = Html.fromHtml(template);
        } else {
            String template = getString(R.string.delete_cache_strings, songs.get(0).artistName + " - " + songs.get(0).title);
            message = Html.fromHtml(template);
        }

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.delete_cache, null);
        dialog.message(null, message, null);
        dialog.positiveButton(R.string.delete_action, null, (materialDialog) -> confirmCacheDeletion(songs, materialDialog));
        // Cancel has no callback; the dialog's default auto-dismiss closes it, just as it does
        // after Delete.
        dialog.negativeButton(android.R.string.cancel, null, null);

        return dialog;
    }
}
