// Stand-in for the VK SDK: the VK API's groups.* methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiGroups {

    public VKRequest get(VKParameters params) {
        return new VKRequest("groups.get", params);
    }

    public VKRequest join(VKParameters params) {
        return new VKRequest("groups.join", params);
    }

    public VKRequest leave(VKParameters params) {
        return new VKRequest("groups.leave", params);
    }

    public VKRequest isMember(VKParameters params) {
        return new VKRequest("groups.isMember", params);
    }
}
