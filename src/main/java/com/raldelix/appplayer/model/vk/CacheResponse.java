package com.raldelix.appplayer.model.vk;

/**
 * A stored VK answer for "my songs": whose it is, when it came, and the answer itself.
 */
public class CacheResponse {

    private int id;
    private int dateResponse;
    private String response = "";

    public CacheResponse() {
    }

    public CacheResponse(int id, int dateResponse, String response) {
        this.id = id;
        this.dateResponse = dateResponse;
        this.response = response;
    }

    public int getId() {
        return id;
    }

    public int getDateResponse() {
        return dateResponse;
    }

    public String getResponse() {
        return response;
    }
}
