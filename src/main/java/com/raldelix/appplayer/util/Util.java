package com.raldelix.appplayer.util;

public class Util {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean nonEmpty(String text) {
        return !isEmpty(text);
    }
}
