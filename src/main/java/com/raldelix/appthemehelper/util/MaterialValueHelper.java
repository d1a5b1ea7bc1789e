/*
 * Resolves AppCompat's default primary or secondary text colour resource through ContextCompat,
 * choosing the resource set by the dark flag.
 */
package com.raldelix.appthemehelper.util;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

/** Material text colours: {@code dark} asks for dark text (for a light background), otherwise light text. */
public final class MaterialValueHelper {

    private MaterialValueHelper() {
    }

    @ColorInt
    public static int getPrimaryTextColor(Context context, boolean dark) {
        // dark=true takes the _light resource, the text colours made for a light background; false
        // takes the _dark one.
        return ContextCompat.getColor(context, dark
                ? androidx.appcompat.R.color.primary_text_default_material_light
                : androidx.appcompat.R.color.primary_text_default_material_dark);
    }

    @ColorInt
    public static int getSecondaryTextColor(Context context, boolean dark) {
        return ContextCompat.getColor(context, dark
                ? androidx.appcompat.R.color.secondary_text_default_material_light
                : androidx.appcompat.R.color.secondary_text_default_material_dark);
    }
}
