// Stand-in for the VK SDK's method groups: each call builds a VKRequest for the named API method.
package com.vk.sdk.api;

public class VKApi {

    public static VKApiAudio audio() {
        return new VKApiAudio();
    }

    public static class VKApiAudio {
        public VKRequest getById(VKParameters parameters) {
            return new VKRequest("audio.getById", parameters);
        }
    }
}
