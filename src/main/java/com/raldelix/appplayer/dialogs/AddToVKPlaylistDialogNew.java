/*
 * Lets the user add songs to one of their VK playlists through a list in a MaterialDialog.
 * onCreateView shows a spinner and asks AudioService for the playlists of the stored owner id.
 * When they arrive, recycleView builds a list: a "new playlist" placeholder first, then only the
 * playlists whose original owner id is zero. PlaylistVKSelectAdapter receives that list with the
 * songs, the dialog and the spinner, and handles the selection.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.ui.adapter.PlaylistVKSelectAdapter;
import com.raldelix.appplayer.util.PreferenceHelper;

import java.util.ArrayList;

public class AddToVKPlaylistDialogNew extends DialogFragment {

    /**
     * Filled in onCreateView and given its layout manager and adapter only once the playlists
     * arrive.
     */
    private RecyclerView mRecyclerView;
    /**
     * Cached host activity, used by the loader callback after onCreateView returns.
     */
    private FragmentActivity activity;
    private ProgressBar progressBar;




    @NonNull
    public static AddToVKPlaylistDialogNew create(Song song) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    @NonNull
    public static AddToVKPlaylistDialogNew create(ArrayList<Song> songList) {
        AddToVKPlaylistDialogNew dialog = new AddToVKPlaylistDialogNew();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songList);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The first entry is an untitled-except-for-label VKPlaylist used as the "new playlist" row.
     * With three fetched playlists of which one has a non-zero original owner id, the adapter gets
     * three rows.
     */
    private void recycleView(ArrayList<VKPlaylist> response, ProgressBar bar) {
        final ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");
        ArrayList<VKPlaylist> playlists = new ArrayList<>();
        final VKPlaylist plus = new VKPlaylist();
        plus.setTitle(getString(R.string.new_playlist_title));
        playlists.add(plus);
        for (VKPlaylist item : response) {
            // Keeps only playlists with original owner id 0 and drops the rest from the choice
            // list.
            if (item.getOriginalOwnerId() == 0)
                playlists.add(item);
        }
        // The adapter also gets the live dialog and spinner, so closing the dialog and showing
        // progress on a choice happen inside the adapter.
        PlaylistVKSelectAdapter playlistSelectAdapter = new PlaylistVKSelectAdapter(activity, playlists, songs, getDialog(), bar);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(playlistSelectAdapter);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.recycle_view_playlist_dialog, null);
        MaterialDialog materialDialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        materialDialog.title(R.string.add_playlist_title, null);
        DialogCustomViewExtKt.customView(materialDialog, null, onCreateView(customView), false, false, true, false);
        return materialDialog;
    }

    public View onCreateView(View customView) {
        activity = getActivity();
        mRecyclerView = customView.findViewById(R.id.recycler_view);
        progressBar = customView.findViewById(R.id.progress);
        // The spinner stays visible until one of the callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);
        final AudioService audioService = new AudioService(activity);
        final int ownerID = PreferenceHelper.getInstance(activity).getOwnerId();
        audioService.getMyPlaylistDialog(ownerID, new AudioService.ListenerPlaylist() {
            @Override
            public void onCompletePlaylist(ArrayList<VKPlaylist> response) {
                // The fetch is asynchronous and may finish after the dialog is gone; this guard
                // stops getString and getDialog in recycleView from running on a detached
                // fragment.
                if (activity == null || !isAdded()) {
                    // Activity doesn't exist anymore
                    return;
                }
                progressBar.setVisibility(View.GONE);
                recycleView(response, progressBar);
            }

            @Override
            public void onError(String message) {
                // An error leaves the list empty and the dialog open; only a toast reports it.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
            }
        });
        return customView;
    }
}
