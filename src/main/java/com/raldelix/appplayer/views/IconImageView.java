package com.raldelix.appplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.raldelix.appthemehelper.ThemeStore;
import com.raldelix.appthemehelper.util.TintHelper;

/** An icon tinted with the theme's primary text colour (callers may tint it again). */
public class IconImageView extends AppCompatImageView {

    public IconImageView(Context context) {
        this(context, null);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TintHelper.setTintAuto(this, ThemeStore.Companion.textColorPrimary(context), false);
    }
}
