/*
 * Offers to share the song as text: the message shows a string resource formatted with the song's
 * title and artist, and the share button sends that same string to a system chooser as a
 * plain-text ACTION_SEND intent.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;

public class SongShareDialog extends DialogFragment {

    @NonNull
    public static SongShareDialog create(Song song) {
        SongShareDialog dialog = new SongShareDialog();
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the parcel that create stored under "song"; built any other way, getArguments()
        // would be null here.
        Song song = getArguments().getParcelable("song");

        String shareString = getString(R.string.currently_listening_to_x_by_x, song.title, song.artistName);

        MaterialDialog dialog = new MaterialDialog(requireActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.action_share, null);
        dialog.message(null, shareString, null);
        dialog.positiveButton(R.string.action_share, null, materialDialog -> {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, shareString).setType("text/plain"), null));
            // The Kotlin button callback must return Unit, so returning null satisfies it from
            // Java.
            return null;
        });
        dialog.negativeButton(android.R.string.cancel, null, null);
        return dialog;
    }
}
