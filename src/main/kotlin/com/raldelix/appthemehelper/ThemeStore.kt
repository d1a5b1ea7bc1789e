/*
 * Reads the primary, dark primary, accent and primary text colours from the context's theme
 * through ATHUtil.resolveColor, each with a fixed fallback for when the theme lacks the attribute
 * or it is not a colour.
 */
package com.raldelix.appthemehelper

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.raldelix.appthemehelper.util.ATHUtil

/** The app's theme colours, read from the context's theme (with fallbacks for a theme without them). */
class ThemeStore private constructor() {

    companion object {

        /**
         * The fallback is used only when resolveColor cannot read a colour; a theme that sets
         * colorPrimary wins.
         */
        @ColorInt
        fun primaryColor(context: Context): Int =
            ATHUtil.resolveColor(
                context, androidx.appcompat.R.attr.colorPrimary, Color.parseColor("#455A64")
            )

        @ColorInt
        fun primaryColorDark(context: Context): Int =
            ATHUtil.resolveColor(
                context, androidx.appcompat.R.attr.colorPrimaryDark, Color.parseColor("#37474F")
            )

        @ColorInt
        fun accentColor(context: Context): Int =
            ATHUtil.resolveColor(
                context, androidx.appcompat.R.attr.colorAccent, Color.parseColor("#263238")
            )

        /**
         * When the theme gives a colour state list here, resolveColor returns its default colour.
         */
        @ColorInt
        fun textColorPrimary(context: Context): Int =
            ATHUtil.resolveColor(context, android.R.attr.textColorPrimary, Color.BLACK)
    }
}
