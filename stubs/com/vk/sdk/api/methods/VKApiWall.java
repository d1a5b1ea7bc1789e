// Stand-in for the VK SDK: the VK API's wall.* methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiWall {

    public VKRequest post(VKParameters params) {
        return new VKRequest("wall.post", params);
    }
}
