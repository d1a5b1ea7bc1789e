// Stand-in for the Yandex Mobile Ads (2.x) InterstitialEventListener and its empty
// SimpleInterstitialEventListener. Only onInterstitialFailedToLoad is ever called here.
package com.yandex.mobile.ads;

public interface InterstitialEventListener {

    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialShown();

    class SimpleInterstitialEventListener implements InterstitialEventListener {

        @Override
        public void onInterstitialLoaded() {
        }

        @Override
        public void onInterstitialFailedToLoad(AdRequestError error) {
        }

        @Override
        public void onInterstitialShown() {
        }
    }
}
