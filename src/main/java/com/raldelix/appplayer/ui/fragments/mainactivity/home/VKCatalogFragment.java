/*
 * Shows the VK playlists of one owner. That owner is the id given to newInstance, or, when no
 * arguments were set, the owner id stored in preferences. AudioService reports the list to this
 * fragment as its ListenerPlaylist, and an error shows the empty view. Tapping a row plays the
 * playlist through playVKAudio with its owner and playlist ids.
 */
package com.raldelix.appplayer.ui.fragments.mainactivity.home;

import android.os.Bundle;

import com.raldelix.appplayer.dialogs.MenuPlaylistDialog;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;
import com.raldelix.appplayer.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * My VK playlists, or another owner's (a friend's id, or minus a group's id): a row plays the
 * playlist, the menu button opens the playlist menu.
 */
public class VKCatalogFragment extends AbsMainActivityFragment implements AudioService.ListenerPlaylist {
    private static final String OWNER_ID = "owner_id";

    /**
     * Sets no arguments, which load reads as "use the stored owner id".
     */
    public static VKCatalogFragment newInstance() {
        return new VKCatalogFragment();
    }

    public static VKCatalogFragment newInstance(int ownerId) {
        VKCatalogFragment fragment = new VKCatalogFragment();
        Bundle args = new Bundle();
        args.putInt(OWNER_ID, ownerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RowAdapter<?> createAdapter() {
        // The subtitle is the playlist's track count as text.
        return new RowAdapter<VKPlaylist>(VKPlaylist::getTitle, playlist -> String.valueOf(playlist.getCount()),
                (playlist, position) -> playVKAudio("owner_id", playlist.getOwnerId(), "playlist_id", playlist.getId()),
                (playlist, position) -> MenuPlaylistDialog.Companion.create(playlist)
                        .show(requireActivity().getSupportFragmentManager(), "PLAYLIST_MENU"),
                null);
    }

    @Override
    protected void load() {
        // An explicit id of 0 is used as given. Only a missing bundle falls back to the
        // preference.
        int ownerId = getArguments() != null ? getArguments().getInt(OWNER_ID) : PreferenceHelper.getInstance(requireContext()).getOwnerId();
        new AudioService(requireContext()).getMyPlaylistDialog(ownerId, this);
    }

    @Override
    public void onCompletePlaylist(ArrayList<VKPlaylist> playlists) {
        showList(playlists);
    }

    @Override
    public void onError(String error) {
        showList(new ArrayList<VKPlaylist>());
    }
}
