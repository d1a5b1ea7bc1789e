// Stand-in for the VK SDK: the VK API's method groups. Each method builds a VKRequest for the
// method of the same name; the stand-in for the VK API server (VKServer) answers it.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiAudio;
import com.vk.sdk.api.methods.VKApiExecute;
import com.vk.sdk.api.methods.VKApiGroups;
import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {

    public static VKApiAudio audio() {
        return new VKApiAudio();
    }

    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static VKApiGroups groups() {
        return new VKApiGroups();
    }

    /** Stored procedures of the app (execute.*). */
    public static VKApiExecute execute() {
        return new VKApiExecute();
    }
}
