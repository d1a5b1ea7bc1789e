// Stand-in for the VK SDK's constants: the user agent that the players give the audio engine.
package com.vk.sdk;

public class Constants {

    /** The user agent of the given client (0: the app itself). */
    public static String USER_AGENT(int client) {
        return "AppPlayer/1.0 (Android " + android.os.Build.VERSION.RELEASE + "; SDK " + android.os.Build.VERSION.SDK_INT + "; client " + client + ")";
    }
}
