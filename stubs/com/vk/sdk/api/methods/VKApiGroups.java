// Stand-in for the VK SDK: the VK API's groups.* methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiGroups {

    public VKRequest join(VKParameters params) {
        return new VKRequest("groups.join", params);
    }
}
