// Stand-in for AppMetrica's GenderAttribute: the user's gender in a profile.
package com.yandex.metrica.profile;

public final class GenderAttribute {

    public enum Gender { MALE, FEMALE, OTHER }

    GenderAttribute() {
    }

    public UserProfileUpdate withValue(Gender value) {
        return new UserProfileUpdate();
    }
}
