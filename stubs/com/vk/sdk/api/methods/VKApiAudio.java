// Stand-in for the VK SDK: the VK API's audio.* methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiAudio {

    public VKRequest get(VKParameters params) {
        return new VKRequest("audio.get", params);
    }

    public VKRequest getById(VKParameters params) {
        return new VKRequest("audio.getById", params);
    }

    public VKRequest getByIdOldApi(VKParameters params) {
        return new VKRequest("audio.getByIdOldApi", params);
    }

    public VKRequest getCount(VKParameters params) {
        return new VKRequest("audio.getCount", params);
    }

    public VKRequest search(VKParameters params) {
        return new VKRequest("audio.search", params);
    }

    public VKRequest getRecommendations(VKParameters params) {
        return new VKRequest("audio.getRecommendations", params);
    }

    public VKRequest add(VKParameters params) {
        return new VKRequest("audio.add", params);
    }

    public VKRequest delete(VKParameters params) {
        return new VKRequest("audio.delete", params);
    }

    public VKRequest getPlaylists(VKParameters params) {
        return new VKRequest("audio.getPlaylists", params);
    }

    public VKRequest createPlaylist(VKParameters params) {
        return new VKRequest("audio.createPlaylist", params);
    }

    public VKRequest editPlaylist(VKParameters params) {
        return new VKRequest("audio.editPlaylist", params);
    }

    public VKRequest deletePlaylist(VKParameters params) {
        return new VKRequest("audio.deletePlaylist", params);
    }

    public VKRequest addToPlaylist(VKParameters params) {
        return new VKRequest("audio.addToPlaylist", params);
    }

    public VKRequest removeFromPlaylist(VKParameters params) {
        return new VKRequest("audio.removeFromPlaylist", params);
    }

    public VKRequest followPlaylist(VKParameters params) {
        return new VKRequest("audio.followPlaylist", params);
    }
}
