// Stand-in for the VK SDK: the parameters of a VK API request, in the order given.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {

    public VKParameters() {
    }

    /** from("owner_id", 1, "count", 100): keys and values alternate. */
    public static VKParameters from(Object... keyValuePairs) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            parameters.put(String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
        return parameters;
    }
}
