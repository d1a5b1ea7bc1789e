/*
 * Binds each Cover's title as an image URL loaded by Glide. A tap shows the shared progress bar
 * and starts a SaveTask that copies that URL's stream into coverFile(song) off the main thread.
 * onPostExecute hides the bar, then either shows an error toast or broadcasts the song and
 * dismisses the dialog. coverFile is public and static, so it gives the path without an adapter.
 */
package com.raldelix.appplayer.ui.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.CoverDialog;
import com.raldelix.appplayer.model.Cover;
import com.raldelix.appplayer.model.Song;
import com.raldelix.backend.RelaxConstants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The artwork found for a song, in a grid. Tapping one downloads it as the song's cover file
 * (RelaxPlayer/Cover/artist_title without reserved characters, where CoverDialog looks), announces
 * it with CoverDialog.DOWNLOAD_FINISHED and closes the dialog. The item layout holds an ImageView
 * "image"; the palette flag, holder and menu of the list adapters' shared signature are not used
 * by covers.
 */
public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final ArrayList<Cover> covers;
    private final Song song;
    private final ProgressBar progress;
    private final Dialog dialog;
    private final int itemLayoutRes;

    public CoverAdapter(FragmentActivity activity, ArrayList<Cover> covers, Song song, ProgressBar progress, Dialog dialog,
                        @LayoutRes int itemLayoutRes, boolean usePalette, Object cabHolder, @MenuRes int menuRes) {
        this.activity = activity;
        this.covers = covers;
        this.song = song;
        this.progress = progress;
        this.dialog = dialog;
        this.itemLayoutRes = itemLayoutRes;
    }

    /** The file a song's chosen cover is kept in. */
    public static File coverFile(Song song) {
        // Each string in RESERVED_CHARS is removed from artist_title; anything else, spaces
        // included, stays in the file name.
        String name = song.getArtist() + "_" + song.getTitle();
        for (String c : RelaxConstants.RESERVED_CHARS) name = name.replace(c, "");
        return new File(new File(Environment.getExternalStorageDirectory(), RelaxConstants.COVER_DIR), name);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A cover's title holds its image URL, both for Glide and for the download.
        String url = covers.get(position).getTitle();
        Glide.with(activity).load(url).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            progress.setVisibility(View.VISIBLE);
            // Every tap starts its own task, so two quick taps download twice, and the later copy
            // overwrites the earlier.
            new SaveTask().execute(url);
        });
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    private class SaveTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... urls) {
            File file = coverFile(song);
            // Creates the cover folder under external storage if it does not exist yet.
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(urls[0]).openStream()) {
                // REPLACE_EXISTING lets a newly chosen cover overwrite the song's previous one.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (Exception e) {
                // A failed copy deletes whatever part was written, so no broken file is left where
                // covers are looked up.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            progress.setVisibility(View.GONE);
            if (!saved) {
                Toast.makeText(activity, R.string.error_load, Toast.LENGTH_LONG).show();
                return;
            }
            // The broadcast carries the song with dateModified raised by 150 under the extra
            // "audio_id".
            song.dateModified = song.dateModified + 150;
            activity.sendBroadcast(new Intent(CoverDialog.DOWNLOAD_FINISHED).putExtra("audio_id", song));
            dialog.dismiss();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
