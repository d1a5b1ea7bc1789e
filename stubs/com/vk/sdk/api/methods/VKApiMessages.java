// Stand-in for the VK SDK: the VK API's messages.* methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiMessages {

    public VKRequest send(VKParameters params) {
        return new VKRequest("messages.send", params);
    }
}
