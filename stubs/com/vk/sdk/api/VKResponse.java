// Stand-in for the VK SDK's answer to a request: the answer's JSON as the VK API sends it.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public JSONObject json;
}
