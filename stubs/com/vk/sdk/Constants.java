// Stand-in for the VK SDK: its constants. Only the user agent that the player sends with audio requests.
package com.vk.sdk;

import android.os.Build;

public class Constants {

    /** The HTTP user agent for audio requests; the variant number is carried in the string. */
    public static String USER_AGENT(int variant) {
        return "VKAndroidSDK/1." + variant + " (Android " + Build.VERSION.RELEASE + "; SDK "
                + Build.VERSION.SDK_INT + "; " + Build.MODEL + ")";
    }
}
