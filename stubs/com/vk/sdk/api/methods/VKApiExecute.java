// Stand-in for the VK SDK: the VK API's execute.* methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiExecute {

    public VKRequest getPlaylist(VKParameters params) {
        return new VKRequest("execute.getPlaylist", params);
    }
}
