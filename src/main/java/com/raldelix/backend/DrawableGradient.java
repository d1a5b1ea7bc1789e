/*
 * Linear gradient drawable with square corners whose transparency is set as a percentage; failures
 * from the setters are only logged.
 */
package com.raldelix.backend;

import android.graphics.drawable.GradientDrawable;

public class DrawableGradient extends GradientDrawable {

    public DrawableGradient(Orientation orientation, int[] colors, int shape) {
        super(orientation, colors);
        try {
            setShape(shape);
            setGradientType(LINEAR_GRADIENT);
            setCornerRadius(0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DrawableGradient SetTransparency(int vol) {
        // Percent to alpha: 0 gives 255, 50 gives 128, 100 gives 0.
        setAlpha(255 - vol * 255 / 100);
        return this;
    }
}
