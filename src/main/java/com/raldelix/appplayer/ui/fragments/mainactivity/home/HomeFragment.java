package com.raldelix.appplayer.ui.fragments.mainactivity.home;

import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.loaders.PlaylistLoader;
import com.raldelix.appplayer.loaders.PlaylistSongsLoader;
import com.raldelix.appplayer.model.Playlist;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;

/** The local playlists; a row plays the playlist. */
public class HomeFragment extends AbsMainActivityFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected RowAdapter<?> createAdapter() {
        return new RowAdapter<Playlist>(playlist -> playlist.name, playlist -> "",
                (playlist, position) -> PlaylistSongsLoader.getPlaylistSongList(requireContext(), (int) playlist.id)
                        .subscribe(songs -> MusicPlayerRemote.openQueue(songs, 0, true)), null, null);
    }

    @Override
    protected void load() {
        PlaylistLoader.getAllPlaylists(requireContext()).subscribe(this::showList);
    }
}
