// Stand-in for AppMetrica's UserProfile and its Builder: a profile to report. Nothing is kept or sent.
package com.yandex.metrica.profile;

public final class UserProfile {

    UserProfile() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        Builder() {
        }

        public Builder apply(UserProfileUpdate update) {
            return this;
        }

        public UserProfile build() {
            return new UserProfile();
        }
    }
}
