// Stand-in for the Appodeal SDK: calls do nothing, no ad is ever ready or shown.
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {

    public static final int INTERSTITIAL = 3;

    private Appodeal() {
    }

    public static boolean canShow(int adTypes, String placement) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        return false;
    }
}
