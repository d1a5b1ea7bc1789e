// Stand-in for AppMetrica's BirthDateAttribute: the user's age in a profile.
package com.yandex.metrica.profile;

public final class BirthDateAttribute {

    BirthDateAttribute() {
    }

    public UserProfileUpdate withAge(int age) {
        return new UserProfileUpdate();
    }
}
