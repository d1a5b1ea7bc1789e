// Stand-in for AppMetrica (com.yandex.metrica, 5.x): analytics calls do nothing.
package com.yandex.metrica;

import android.app.Activity;

import com.yandex.metrica.profile.UserProfile;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    public static void setUserProfileID(String id) {
    }

    /**
     * Does nothing in this stub, unlike AppMetrica, which sends the profile.
     */
    public static void reportUserProfile(UserProfile profile) {
    }

    public static void pauseSession(Activity activity) {
    }

    public static void resumeSession(Activity activity) {
    }
}
