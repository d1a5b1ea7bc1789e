/*
 * Serves three lists, chosen by the type argument: VK friends, VK groups, or, for any other type,
 * the cached songs. createAdapter and load switch on the same type, so each branch's adapter item
 * type matches the list that load hands to showList. Friend and group rows play the owner's audio
 * when tapped, open the owner's playlists page from the menu button, and offer an unsubscribe
 * dialog on a long press.
 */
package com.raldelix.appplayer.ui.fragments.mainactivity;

import android.os.Bundle;

import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.dialogs.MenuSongDialog;
import com.raldelix.appplayer.dialogs.UnsubVKFriendsDialog;
import com.raldelix.appplayer.dialogs.UnsubVKGroupDialog;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.model.vk.Group;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.adapter.SongRows;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.home.VKCatalogFragment;
import com.raldelix.appplayer.util.AudioUtils;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

/**
 * My VK friends or groups (a row plays their audio, the menu button opens their playlists, a long
 * press offers to unsubscribe), or the songs in the cache.
 */
public class VKFragment extends AbsMainActivityFragment {
    private static final String TYPE = "type";

    public static VKFragment newInstance(int type) {
        VKFragment fragment = new VKFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private int type() {
        // With no type stored, this reads 0 and is matched against the cases like any other value.
        return requireArguments().getInt(TYPE);
    }

    @Override
    protected RowAdapter<?> createAdapter() {
        switch (type()) {
            case MainActivity.FRAGMENT_FRIENDS:
                // Friend rows have an empty subtitle.
                return new RowAdapter<Friends>(Friends::getFullName, friend -> "",
                        (friend, position) -> playVKAudio("owner_id", friend.getId()),
                        (friend, position) -> showPlaylists(friend.getId()),
                        (friend, position) -> UnsubVKFriendsDialog.create(friend)
                                .show(requireActivity().getSupportFragmentManager(), "UNSUB_FRIEND"));
            case MainActivity.FRAGMENT_GROUPS:
                // VK gives a group's owner id as minus the group id, so group 42 is played and
                // browsed as owner -42.
                return new RowAdapter<Group>(Group::getName, group -> "",
                        (group, position) -> playVKAudio("owner_id", -group.getId()),
                        (group, position) -> showPlaylists(-group.getId()),
                        (group, position) -> UnsubVKGroupDialog.create(group)
                                .show(requireActivity().getSupportFragmentManager(), "UNSUB_GROUP"));
            default:
                return SongRows.adapter(this, MenuSongDialog.MENU_SONG_CACHED);
        }
    }

    /** The owner's VK playlists page. */
    private void showPlaylists(int ownerId) {
        ((MainActivity) requireActivity()).setCurrentFragment(VKCatalogFragment.newInstance(ownerId), true, 0);
    }

    @Override
    protected void load() {
        switch (type()) {
            case MainActivity.FRAGMENT_FRIENDS: {
                // Each load makes its own AudioService and attaches the friends listener before
                // starting the request, so the answer comes back to this page.
                AudioService audioService = new AudioService(requireContext());
                audioService.addListenerFriends(new AudioService.ListenerFriends() {
                    @Override
                    public void onCompleteFriends(ArrayList<Friends> friends) {
                        showList(friends);
                    }

                    @Override
                    public void onError(String error) {
                        // On an error the list is cleared and the empty view shows, instead of the
                        // old rows staying up.
                        showList(new ArrayList<Friends>());
                    }
                });
                audioService.getFriendsSearch("");
                break;
            }
            case MainActivity.FRAGMENT_GROUPS:
                // extended=1 asks VK for full group objects, which the parser turns into Group
                // rows.
                new VKRequest("groups.get", VKParameters.from("extended", 1)).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        showList(AudioUtils.parseJSONResponseGroupToList(response.json));
                    }
                });
                break;
            default:
                // The cached songs are read at once, on this thread, and shown straight away.
                showList(CacheSongsDatabaseService.getAllCacheSongs());
        }
    }
}
