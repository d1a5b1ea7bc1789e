// Stand-in for the Yandex Mobile Ads (2.x) full-screen InterstitialAd. No ad ever loads: loadAd posts
// onInterstitialFailedToLoad to the listener set at that time on the main looper; isLoaded stays false.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String blockId;
    private InterstitialEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialFailedToLoad(
                        new AdRequestError(AdRequestError.NO_FILL, "No ad for block " + blockId + "."));
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: no ad is ever loaded. */
    public void show() {
    }
}
