package com.raldelix.appthemehelper.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/** Reads colours from the current theme. */
public final class ATHUtil {

    private ATHUtil() {
    }

    /** Whether the theme's window background is a dark colour (one that isn't a colour counts as light). */
    public static boolean isWindowBackgroundDark(Context context) {
        return !ColorUtil.isColorLight(resolveColor(context, android.R.attr.windowBackground, Color.WHITE));
    }

    /**
     * The colour the theme gives {@code attr} (a colour state list gives its default colour), else
     * {@code fallback}.
     */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr, @ColorInt int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } catch (RuntimeException notAColor) {
            return fallback;
        } finally {
            a.recycle();
        }
    }
}
