// Stand-in for the Yandex Mobile Ads (2.x) AdRequestError: why an ad did not load. Here always "no ad".
package com.yandex.mobile.ads;

public final class AdRequestError {

    /** The error code of a request that got no ad. */
    public static final int NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AdRequestError(" + code + ", " + description + ")";
    }
}
