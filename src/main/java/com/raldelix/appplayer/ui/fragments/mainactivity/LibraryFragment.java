/*
 * Shows the local songs in one of three ways, chosen by the type argument: the plain song list, or
 * the songs grouped by album or by artist. In a grouped view each row is one group and plays its
 * songs from the first. load fetches all songs from SongLoader and groups them in the order they
 * arrive. createAdapter builds each group row's text from the group's first song.
 */
package com.raldelix.appplayer.ui.fragments.mainactivity;

import android.os.Bundle;

import com.raldelix.appplayer.dialogs.MenuSongDialog;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.adapter.SongRows;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The local library: all songs, or the albums or artists they make up (a row plays them). */
public class LibraryFragment extends AbsMainActivityFragment {
    private static final String TYPE = "type";

    public static LibraryFragment newInstance(int type) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private int type() {
        // Without the argument the page falls back to the plain song list.
        return requireArguments().getInt(TYPE, MainActivity.FRAGMENT_SONGS);
    }

    @Override
    protected RowAdapter<?> createAdapter() {
        if (type() == MainActivity.FRAGMENT_SONGS) return SongRows.adapter(this, MenuSongDialog.MENU_SONG);
        // Groups built by load always hold at least one song, so get(0) is safe here. An album
        // row's subtitle reads "artist · count", for example "Band · 3", and an artist row's reads
        // just the count.
        return new RowAdapter<List<Song>>(
                group -> type() == MainActivity.FRAGMENT_ALBUMS ? group.get(0).albumName : group.get(0).artistName,
                group -> (type() == MainActivity.FRAGMENT_ALBUMS ? group.get(0).artistName + " · " : "") + group.size(),
                (group, position) -> MusicPlayerRemote.openQueue(group, 0, true), null, null);
    }

    @Override
    protected void load() {
        SongLoader.getAllSongs(requireContext()).subscribe(songs -> {
            if (type() == MainActivity.FRAGMENT_SONGS) {
                showList(songs);
                return;
            }
            // A LinkedHashMap keeps groups in the order each id first appears. For example, songs
            // A (album 5), B (album 7) and C (album 5) give the rows [A, C] and [B].
            Map<Long, List<Song>> groups = new LinkedHashMap<>();
            for (Song song : songs) {
                long key = type() == MainActivity.FRAGMENT_ALBUMS ? song.albumId : song.artistId;
                if (!groups.containsKey(key)) groups.put(key, new ArrayList<>());
                groups.get(key).add(song);
            }
            showList(new ArrayList<>(groups.values()));
        });
    }
}
