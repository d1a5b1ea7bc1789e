/*
 * onCreateDialog collects candidate folders into paths, skipping nulls and repeats, labels each
 * one, and marks the current one. onPathSelected maps the tapped index back to paths and saves
 * that path. onDismiss calls the listener set through setOnDismissListener after the fragment's
 * own handling.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.appplayer.util.Util;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;

/**
 * Chooses the cache folder among the app's folders on each storage and the shared storage (where
 * songs go to RelaxPlayer/Tracks, made here). The listener runs when the dialog closes.
 */
public class PathDialog extends DialogFragment {

    private static final String TRACKS = "/RelaxPlayer/Tracks";
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Kept in the same order as the list items, so an index picked in the list is an index here.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    private static void add(ArrayList<String> paths, File folder) {
        // getExternalFilesDirs can hold null for a storage that is not available; those entries
        // are dropped.
        if (folder != null && !paths.contains(folder.getAbsolutePath())) paths.add(folder.getAbsolutePath());
    }

    private Unit onPathSelected(MaterialDialog dialog, Integer which, CharSequence text) {
        String path = paths.get(which);
        // A path without "files" is treated as shared storage, and its Tracks folder is made
        // first; the saved value is still the root, not the Tracks folder.
        if (!path.contains("files")) Util.createPath(new File(path + TRACKS));
        PreferenceHelper.getInstance(requireContext()).setCachePath(path);
        return Unit.INSTANCE;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireActivity();
        for (File folder : context.getExternalFilesDirs(null)) add(paths, folder);
        add(paths, context.getFilesDir());
        add(paths, Environment.getExternalStorageDirectory());
        String current = PreferenceHelper.getInstance(context).getCachePath();
        ArrayList<CharSequence> names = new ArrayList<>();
        for (String path : paths) {
            // For example, "/storage/emulated/0" is shown as
            // "/storage/emulated/0/RelaxPlayer/Tracks", while a path containing "files" is shown
            // unchanged.
            String shown = path.contains("files") ? path : path + TRACKS;
            // The stored path is compared with the raw path, not with the label shown.
            names.add(path.equals(current) ? "✓ " + shown : shown);
        }
        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.pref_cache_path, null);
        DialogListExtKt.listItems(dialog, null, names, null, false, this::onPathSelected);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
