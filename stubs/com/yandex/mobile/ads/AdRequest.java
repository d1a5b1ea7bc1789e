// Stand-in for the Yandex Mobile Ads (2.x) AdRequest: the request an ad is loaded with. Carries nothing here.
package com.yandex.mobile.ads;

public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
