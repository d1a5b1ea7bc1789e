package com.raldelix.appthemehelper.util;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

/** Tints views with one colour. */
public final class TintHelper {

    private TintHelper() {
    }

    /**
     * With {@code background}, tints the view's background; otherwise tints an ImageView's image
     * (any other view's background).
     */
    public static void setTintAuto(View view, @ColorInt int color, boolean background) {
        ColorStateList tint = ColorStateList.valueOf(color);
        if (!background && view instanceof ImageView) {
            ((ImageView) view).setImageTintList(tint);
        } else {
            view.setBackgroundTintList(tint);
        }
    }
}
