/*
 * Groups all local songs by the directory in their file path and shows one row per directory,
 * sorted by full path. Each row shows the folder name as its title and the full path below it.
 * Tapping a row plays that folder's songs from the first.
 */
package com.raldelix.appplayer.ui.fragments.mainactivity.folders;

import android.content.Context;

import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.loaders.SongLoader;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The folders that hold audio; a row plays the folder's songs. */
public class FoldersFragment extends AbsMainActivityFragment {

    public static FoldersFragment newInstance(Context context) {
        return new FoldersFragment();
    }

    @Override
    protected RowAdapter<?> createAdapter() {
        // Each group has at least one song whose path has a parent, because load skips the rest,
        // so get(0) and getParentFile() are safe here.
        return new RowAdapter<List<Song>>(
                folder -> new File(folder.get(0).data).getParentFile().getName(),
                folder -> new File(folder.get(0).data).getParent(),
                (folder, position) -> MusicPlayerRemote.openQueue(folder, 0, true), null, null);
    }

    @Override
    protected void load() {
        SongLoader.getAllSongs(requireContext()).subscribe(songs -> {
            // The TreeMap orders keys as plain strings, so uppercase sorts first: "/a/B" comes
            // before "/a/a".
            Map<String, List<Song>> folders = new TreeMap<>();
            for (Song song : songs) {
                String parent = new File(song.data).getParent();
                // A bare file name with no directory has no parent and is left out of every
                // folder.
                if (parent == null) continue;
                if (!folders.containsKey(parent)) folders.put(parent, new ArrayList<>());
                folders.get(parent).add(song);
            }
            showList(new ArrayList<>(folders.values()));
        });
    }
}
