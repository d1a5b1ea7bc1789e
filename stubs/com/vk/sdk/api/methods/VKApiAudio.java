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
}
