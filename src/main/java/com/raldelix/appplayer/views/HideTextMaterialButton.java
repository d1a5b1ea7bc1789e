package com.raldelix.appplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/** A button that drops its text when it is too narrow to show it, keeping only its icon. */
public class HideTextMaterialButton extends MaterialButton {
    private CharSequence fullText;

    public HideTextMaterialButton(Context context) {
        this(context, null);
    }

    public HideTextMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fullText == null || fullText.length() == 0) fullText = getText();
        float needed = getPaint().measureText(String.valueOf(fullText)) + getPaddingLeft() + getPaddingRight() + getIconSize();
        setText(w >= needed ? fullText : "");
    }
}
