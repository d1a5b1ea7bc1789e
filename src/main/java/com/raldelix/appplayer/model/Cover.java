package com.raldelix.appplayer.model;

/**
 * One artwork found by the cover search: its index in the results and its image URL, which is
 * kept as the title.
 */
public class Cover {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
