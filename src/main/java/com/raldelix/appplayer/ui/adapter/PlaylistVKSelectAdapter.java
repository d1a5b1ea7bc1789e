/*
 * Shows each playlist's title. A click reads the row's current position and either hands the songs
 * to CreateVKPlaylistDialog (row 0) or sends one AudioService.addToPlaylist request per song to
 * the chosen playlist. A shared countdown closes the dialog with a success toast once every
 * request has completed. Each error hides the progress bar and shows a toast.
 */
package com.raldelix.appplayer.ui.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.CreateVKPlaylistDialog;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.service.AudioService;

import java.util.ArrayList;

/**
 * The playlists to add songs to. Row 0 is "new playlist": it opens CreateVKPlaylistDialog with the
 * songs. Another row adds each song to that playlist, then closes the dialog.
 */
public class PlaylistVKSelectAdapter extends RecyclerView.Adapter<PlaylistVKSelectAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final ArrayList<VKPlaylist> playlists;
    private final ArrayList<Song> songs;
    private final Dialog dialog;
    private final ProgressBar progress;

    public PlaylistVKSelectAdapter(FragmentActivity activity, ArrayList<VKPlaylist> playlists, ArrayList<Song> songs,
                                   Dialog dialog, ProgressBar progress) {
        this.activity = activity;
        this.playlists = playlists;
        this.songs = songs;
        this.dialog = dialog;
        this.progress = progress;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_list_playlist_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(playlists.get(position).getTitle());
        // The position is read at click time, so a row that has moved since binding still maps to
        // its current playlist.
        holder.itemView.setOnClickListener(v -> onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    private void onClick(int position) {
        // Row 0 must be a placeholder entry in playlists; its title is shown, but no id is used.
        if (position == 0) {
            CreateVKPlaylistDialog.create(activity, songs).show(activity.getSupportFragmentManager(), "CREATE_PLAYLIST");
            dialog.dismiss();
            return;
        }
        // The id is sent as text, as addToPlaylist takes it.
        String playlistId = String.valueOf(playlists.get(position).getId());
        AudioService audioService = new AudioService(activity);
        progress.setVisibility(View.VISIBLE);
        // Held in a one-element array so the callbacks can decrement it. All requests start at
        // once, without waiting for earlier ones.
        int[] left = {songs.size()};
        for (Song song : songs) {
            audioService.addToPlaylist(song.getId(), song.getOwnerId(), playlistId, new AudioService.ListenerTitle() {
                @Override
                public void onComplete(String title) {
                    // Example with three songs: the completions take the count to 2, then 1, then
                    // 0, and only that last one shows the toast and closes the dialog.
                    if (--left[0] > 0) return;
                    Toast.makeText(activity, R.string.successful_add, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }

                @Override
                public void onError(String error) {
                    // The dialog stays open after an error; completions of other songs still count
                    // down.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.error_add, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
