/*
 * Adds the owning playlist's id and the member row id to a local Song. Both survive parceling
 * because they are written after Song's own fields.
 */
package com.raldelix.appplayer.model;

import android.os.Parcel;

/**
 * A song as a member of a local playlist: idInPlayList is its row in the playlist's members.
 */
public class PlaylistSong extends Song {
    public final long playlistId;
    public final long idInPlayList;

    public PlaylistSong(final int id, final String title, final int trackNumber, final int year,
                        final long duration, final String data, final long dateModified,
                        final long albumId, final String albumName, final long artistId,
                        final String artistName, final long playlistId, final long idInPlayList) {
        // The second argument and the trailing nulls, zeros and falses are the same defaults
        // SongLoader uses for a local song.
        super(id, 0, title, trackNumber, year, duration, data, dateModified, albumId, albumName,
                artistId, artistName, null, null, null, null, 0, 0, false, false, 0);
        this.playlistId = playlistId;
        this.idInPlayList = idInPlayList;
    }

    protected PlaylistSong(Parcel in) {
        // Song's fields come first, then playlistId and idInPlayList, matching writeToParcel.
        // Changing Song's parcel layout shifts where these two are read.
        super(in);
        playlistId = in.readLong();
        idInPlayList = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(playlistId);
        dest.writeLong(idInPlayList);
    }

    /**
     * A separate CREATOR makes unparceling yield a PlaylistSong instead of a plain Song.
     */
    public static final Creator<PlaylistSong> CREATOR = new Creator<PlaylistSong>() {
        @Override
        public PlaylistSong createFromParcel(Parcel in) {
            return new PlaylistSong(in);
        }

        @Override
        public PlaylistSong[] newArray(int size) {
            return new PlaylistSong[size];
        }
    };
}
