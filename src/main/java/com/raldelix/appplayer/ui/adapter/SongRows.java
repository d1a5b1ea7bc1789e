package com.raldelix.appplayer.ui.adapter;

import androidx.fragment.app.Fragment;

import com.raldelix.appplayer.dialogs.MenuSongDialog;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;

/** Song rows: a tap plays the list from that song, the menu button opens the song menu. */
public final class SongRows {
    private SongRows() {
    }

    public static RowAdapter<Song> adapter(Fragment fragment, String menu) {
        RowAdapter<Song>[] self = new RowAdapter[1];
        self[0] = new RowAdapter<>(song -> song.title, Song::getArtist,
                (song, position) -> MusicPlayerRemote.openQueue(self[0].getDataSet(), position, true),
                (song, position) -> MenuSongDialog.Companion.create(song, menu)
                        .show(fragment.requireActivity().getSupportFragmentManager(), "SONG_MENU"),
                null);
        return self[0];
    }
}
