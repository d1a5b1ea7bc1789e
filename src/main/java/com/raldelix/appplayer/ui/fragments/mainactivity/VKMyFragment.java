/*
 * Shows VK songs: the user's own audio when there is no query argument, or the search results for
 * the query. AudioService delivers either result to this fragment as its ListenerSongs. Both
 * success and error end in showList.
 */
package com.raldelix.appplayer.ui.fragments.mainactivity;

import android.os.Bundle;

import com.raldelix.appplayer.dialogs.MenuSongDialog;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.adapter.SongRows;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;

import java.util.ArrayList;

/** My VK audio, or the VK search results for a query. */
public class VKMyFragment extends AbsMainActivityFragment implements AudioService.ListenerSongs {
    private static final String QUERY = "query";

    public static VKMyFragment newInstance() {
        // A null query selects the user's own audio.
        return newInstance(null);
    }

    public static VKMyFragment newInstance(String query) {
        VKMyFragment fragment = new VKMyFragment();
        Bundle args = new Bundle();
        args.putString(QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RowAdapter<?> createAdapter() {
        return SongRows.adapter(this, MenuSongDialog.MENU_SONG);
    }

    @Override
    protected void load() {
        // Only null selects own audio. An empty query string still goes to searchAudio.
        String query = getArguments() == null ? null : getArguments().getString(QUERY);
        AudioService audioService = new AudioService(requireContext());
        if (query == null) audioService.getMyAudio(0, this);
        else audioService.searchAudio(query, this);
    }

    @Override
    public void onCompleteSongs(ArrayList<Song> songs) {
        showList(songs);
    }

    @Override
    public void onError(String error) {
        // An error clears the list and shows the empty view.
        showList(new ArrayList<Song>());
    }
}
