package com.raldelix.appplayer.model;

import java.util.ArrayList;

/**
 * An album of the device's media store: its songs in track order.
 */
public class Album {
    public final ArrayList<Song> songs;

    public Album(ArrayList<Song> songs) {
        this.songs = songs;
    }
}
