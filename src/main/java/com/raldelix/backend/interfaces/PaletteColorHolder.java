/*
 * Supplies a single color as a packed ARGB int, per @ColorInt.
 */
package com.raldelix.backend.interfaces;

import androidx.annotation.ColorInt;

public interface PaletteColorHolder {
    @ColorInt
    int getPaletteColor();
}
