// Stand-in for the VK SDK: the VK API's friends.* methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiFriends {

    public VKRequest get(VKParameters params) {
        return new VKRequest("friends.get", params);
    }

    public VKRequest search(VKParameters params) {
        return new VKRequest("friends.search", params);
    }

    public VKRequest delete(VKParameters params) {
        return new VKRequest("friends.delete", params);
    }
}
