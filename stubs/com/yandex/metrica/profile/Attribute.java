// Stand-in for AppMetrica's Attribute: the predefined user-profile attributes the app sets.
package com.yandex.metrica.profile;

public final class Attribute {

    private Attribute() {
    }

    public static NameAttribute name() {
        return new NameAttribute();
    }

    public static GenderAttribute gender() {
        return new GenderAttribute();
    }

    public static BirthDateAttribute birthDate() {
        return new BirthDateAttribute();
    }
}
