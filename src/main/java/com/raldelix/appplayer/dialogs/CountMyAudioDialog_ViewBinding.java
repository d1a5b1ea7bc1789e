/*
 * Connects the four view fields of CountMyAudioDialog to views in the inflated layout, and unbind
 * sets them back to null. Each lookup goes through findRequiredViewAsType, which fails when an id
 * is absent or has another type. Clearing target before the fields makes a second unbind call
 * throw instead of touching the dialog again.
 */
package com.raldelix.appplayer.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelix.appplayer.R;

public class CountMyAudioDialog_ViewBinding implements Unbinder {
    private CountMyAudioDialog target;

    @UiThread
    public CountMyAudioDialog_ViewBinding(CountMyAudioDialog target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the view cannot be
        // bound.
        target.seekLayout = Utils.findRequiredViewAsType(source, R.id.seek_layout, "field 'seekLayout'", LinearLayout.class);
        target.seekArc = Utils.findRequiredViewAsType(source, R.id.seek_arc, "field 'seekArc'", SeekBar.class);
        target.timerDisplay = Utils.findRequiredViewAsType(source, R.id.timer_display, "field 'timerDisplay'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CountMyAudioDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekLayout = null;
        target.seekArc = null;
        target.timerDisplay = null;
        target.progress = null;
    }
}
