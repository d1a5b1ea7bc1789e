/*
 * onCreateDialog first scans storage through AudioService and then reads the recorded cache files,
 * so the count shown is known before the user confirms. importCache sends one VK request for all
 * the names and matches each returned song to its files by base name. Afterwards, a broadcast
 * tells the app that the media changed.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.backend.RelaxConstants;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;

/**
 * Imports song files found in the cache folders (named [owner id]_[id], as downloads name them)
 * into the cached songs: the files are recorded, VK tells each song's details, and each song is
 * added to the cache with its file.
 */
public class ImportCacheAudioDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireActivity().getApplicationContext();
        // This runs before getCacheFiles, so the files it finds are already recorded when they are
        // read.
        new AudioService(context).getSDCardList();
        // Keys are file names with their extension; values are what gets stored as each song's
        // cache file.
        Map<String, String> files = CacheSongsDatabaseService.getCacheFiles().getFiles();
        MaterialDialog dialog = new MaterialDialog(requireActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.pref_import_cache, null);
        dialog.message(null, getString(R.string.import_cache_text, files.size()), null);
        dialog.positiveButton(R.string.action_import, null, d -> {
            importCache(context, files);
            return Unit.INSTANCE;
        });
        dialog.negativeButton(android.R.string.cancel, null, null);
        return dialog;
    }

    private static void importCache(Context context, Map<String, String> files) {
        ArrayList<String> names = new ArrayList<>();
        // Only the part before the first dot is kept, so "12_34.mp3" becomes "12_34", the pair
        // that the "audios" parameter takes.
        for (String name : files.keySet()) names.add(name.split("\\.")[0]);
        // With no files, no request is sent and no toast is shown.
        if (names.isEmpty()) return;
        VKApi.audio().getById(VKParameters.from("audios", TextUtils.join(",", names))).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                int count = 0;
                for (Song song : AudioUtils.parseJSONResponseToList(response.json)) {
                    for (Map.Entry<String, String> file : files.entrySet()) {
                        // The loops compare every song with every file, so two files with the same
                        // base name add the song twice and count 2.
                        if (file.getKey().split("\\.")[0].equals(song.getCacheName())) {
                            song.setCacheFile(file.getValue());
                            CacheSongsDatabaseService.addCache(song);
                            count++;
                        }
                    }
                }
                context.sendBroadcast(new Intent(RelaxConstants.MEDIA_STORE_CHANGED));
                // The count is the number of matched files, which can differ from the number of
                // names sent.
                Toast.makeText(context, context.getString(R.string.import_cache_done, count), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(VKError error) {
                // On an error, nothing is stored and no broadcast is sent.
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
