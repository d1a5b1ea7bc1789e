package com.raldelix.appthemehelper.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/** Small colour arithmetic on ARGB ints. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** Light when its perceived brightness (ITU-R 601 luma) is above 60 %. */
    public static boolean isColorLight(@ColorInt int color) {
        double luma = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luma / 255 > 0.6;
    }

    /** The colour with its alpha multiplied by {@code factor}. */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.max(0, Math.min(255, Math.round(Color.alpha(color) * factor)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** The colour with red, green and blue inverted, alpha kept. */
    @ColorInt
    public static int invertColor(@ColorInt int color) {
        return (color & 0xFF000000) | (~color & 0x00FFFFFF);
    }
}
