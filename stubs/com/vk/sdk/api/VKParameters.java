// Stand-in for the VK SDK's request parameters: a map built from key/value pairs.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {

    public static VKParameters from(Object... keyValuePairs) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            parameters.put(String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
        return parameters;
    }
}
