// Stand-in for the VK SDK: the sign-in state. The session (access token and user id) is kept in the
// SharedPreferences file "vk_sdk"; the token is the one the VK API server stand-in (VKServer) gave.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class VKSdk {

    private static final String PREFS = "vk_sdk";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";

    private static Context context;

    /** Called once by the application; the session is read from and written to its preferences. */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        if (context == null) throw new IllegalStateException("VKSdk.initialize(Context) was not called");
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn() {
        return context != null && getAccessToken() != null;
    }

    /** The access token of the signed-in user, or null. */
    public static String getAccessToken() {
        return context == null ? null : prefs().getString(KEY_TOKEN, null);
    }

    /** The id of the signed-in user, or 0. */
    public static int getUserId() {
        return context == null ? 0 : prefs().getInt(KEY_USER_ID, 0);
    }

    /** Keeps the session that sign-in returned. */
    public static void login(String accessToken, int userId) {
        prefs().edit().putString(KEY_TOKEN, accessToken).putInt(KEY_USER_ID, userId).commit();
    }

    public static void logout() {
        prefs().edit().clear().commit();
    }
}
