package com.raldelix.appplayer.model.vk;

import android.content.Context;

import org.json.JSONObject;

/**
 * One section of a VK catalog search answer: a catalog block plus "count", the number of results
 * found; without "count" it is the number of audios and playlists in the section.
 */
public class VKCatalogSearch extends AudioCatalog {

    private int count;

    /** A section without a title is titled with the query; context is not needed for that. */
    public VKCatalogSearch parse(JSONObject jsonObject, Context context, String query) {
        super.parse(jsonObject);
        count = jsonObject.optInt("count", getSongs().size() + getPlaylists().size());
        if (title.isEmpty() && query != null) title = query;
        return this;
    }

    public int getCount() {
        return count;
    }
}
