/*
 * A media store playlist's id and name as an immutable Parcelable. AbsSmartPlaylist builds on it
 * through the protected Parcel constructor.
 */
package com.raldelix.appplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local playlist of the device's media store.
 */
public class Playlist implements Parcelable {
    public final long id;
    public final String name;

    public Playlist(final long id, final String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id then name, the order writeToParcel writes them. A subclass reads its own fields
     * after these.
     */
    protected Playlist(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
