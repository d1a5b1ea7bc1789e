// Stand-in for AppMetrica's NameAttribute: the user's name in a profile.
package com.yandex.metrica.profile;

public final class NameAttribute {

    NameAttribute() {
    }

    public UserProfileUpdate withValue(String value) {
        return new UserProfileUpdate();
    }
}
