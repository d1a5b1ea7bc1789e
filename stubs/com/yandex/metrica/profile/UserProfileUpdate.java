// Stand-in for AppMetrica's UserProfileUpdate: one attribute's new value in a user profile (not kept).
package com.yandex.metrica.profile;

public final class UserProfileUpdate {

    UserProfileUpdate() {
    }
}
