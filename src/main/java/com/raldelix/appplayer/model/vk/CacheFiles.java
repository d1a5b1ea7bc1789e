package com.raldelix.appplayer.model.vk;

import java.util.LinkedHashMap;

/**
 * The files in the cache folder as they were recorded: file name to path.
 */
public class CacheFiles {

    private final LinkedHashMap<String, String> files = new LinkedHashMap<>();

    public LinkedHashMap<String, String> getFiles() {
        return files;
    }
}
