package com.raldelix.appplayer.model.smartplaylist;

import android.content.Context;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.raldelix.appplayer.model.Playlist;

/**
 * A playlist made by the app from the library rather than kept in the media store. Subclasses
 * carry their own Parcelable CREATOR.
 */
public abstract class AbsSmartPlaylist extends Playlist {

    protected AbsSmartPlaylist(Parcel in) {
        super(in);
    }

    /**
     * Empties the playlist.
     */
    public abstract void clear(@NonNull Context context);
}
