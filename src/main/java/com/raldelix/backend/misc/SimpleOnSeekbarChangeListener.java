/*
 * Empty implementations of all three SeekBar callbacks, so subclasses override only those they
 * need; being abstract, it is never instantiated directly.
 */
package com.raldelix.backend.misc;

import android.widget.SeekBar;

public abstract class SimpleOnSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
