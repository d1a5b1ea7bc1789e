/*
 * Opens a dialog that shows the inflated tag-editor layout as its custom view, with the details
 * title and an OK button. onCreateDialog stores the host activity and the song argument in fields
 * before building the dialog, and it puts nothing into the layout's views.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;

import java.io.File;

public class SongTagEditDialog extends DialogFragment {

    public static final String TAG = SongTagEditDialog.class.getSimpleName();
    public static final int BUFFER_SIZE = 2048;
    TextView fileName;
    TextView filePath;
    TextView fileSize;
    TextView bitRate;
    TextView fileFormat;
    TextView samplingRate;
    TextView trackLength;
    Activity context;
    LinearLayout listParam;
    private Song song = null;
    public static final String AUDIO_INFO_PREFIX = "AUDIO_INFO_";
    private ProgressBar progressBar;
    private File cache;
    long size;

    String pathTitle = "-";

    /**
     * Stores the song under "song", the key onCreateDialog reads, so instances need to come from
     * here.
     */
    @NonNull
    public static SongTagEditDialog create(Song song) {
        SongTagEditDialog dialog = new SongTagEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns the resource label in bold followed by a colon, with text appended and the whole
     * string parsed as HTML.
     */
    private static Spanned makeTextWithTitle(@NonNull Context context, int titleResId, String text) {
        return Html.fromHtml("<b>" + context.getResources().getString(titleResId) + ": </b>" + text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        // getArguments() is dereferenced directly, so the fragment must have been made by create.
        song = getArguments().getParcelable("song");

        // Inflated with a null parent, so no container supplies layout params for the root view.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_vk_song_tag_editor, null);

        MaterialDialog materialDialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        DialogCustomViewExtKt.customView(materialDialog,
                null, customView, true, true, false, false);
        materialDialog.title(R.string.label_details, null);
        materialDialog.positiveButton(R.string.ok, null, null);

        return materialDialog;
    }
}
