/*
 * The seek bar holds minutes minus one, so its range of 0 to 119 maps to 1 to 120 minutes. The
 * positive button turns the chosen value into an elapsed-realtime alarm. The negative button
 * cancels the pending alarm when there is one. timerIntent builds the same PendingIntent each
 * time, so checking, setting and cancelling all refer to one alarm.
 */
package com.raldelix.appplayer.dialogs;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.service.MusicService;
import com.raldelix.backend.RelaxConstants;

/**
 * Sets a timer of 1 to 120 minutes after which the music service quits, or cancels the running
 * timer. The alarm starts the service with the quit action.
 */
public class SleepTimerDialog extends DialogFragment {
    private static final int MAX_MINUTES = 120;
    private static final int DEFAULT_MINUTES = 30;
    private SeekBar minutesBar;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_sleep_timer, null);
        TextView minutesText = view.findViewById(R.id.timer_display);
        minutesBar = view.findViewById(R.id.timer_minutes);
        // A max of 119 keeps the bar from ever meaning 0 minutes.
        minutesBar.setMax(MAX_MINUTES - 1);
        minutesBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows progress plus one, so progress 29 reads as 30 minutes.
                minutesText.setText(getString(R.string.sleep_timer_x_minutes, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener, so the change from 0 to 29 fills the label for the 30-minute
        // default.
        minutesBar.setProgress(DEFAULT_MINUTES - 1);

        MaterialDialog dialog = new MaterialDialog(requireActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.action_sleep_timer, null);
        DialogCustomViewExtKt.customView(dialog, null, view, false, false, false, false);
        dialog.positiveButton(R.string.action_set, null, materialDialog -> {
            startTimer(requireActivity(), minutesBar.getProgress() + 1);
            return null;
        });
        // FLAG_NO_CREATE returns null when no matching intent exists, so the cancel-timer button
        // appears only while a timer is pending.
        if (timerIntent(requireActivity(), PendingIntent.FLAG_NO_CREATE) != null) {
            dialog.negativeButton(R.string.cancel_current_timer, null, materialDialog -> {
                cancelTimer(requireActivity());
                return null;
            });
        } else {
            dialog.negativeButton(android.R.string.cancel, null, null);
        }
        return dialog;
    }

    private static PendingIntent timerIntent(Context context, int flags) {
        Intent quit = new Intent(context, MusicService.class).setAction(RelaxConstants.ACTION_QUIT);
        // Request code 0, the component and the action are the same on every call, so each call
        // matches the same PendingIntent.
        return PendingIntent.getService(context, 0, quit, flags | PendingIntent.FLAG_ONE_SHOT);
    }

    private static void startTimer(Context context, int minutes) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The time counts from boot, including sleep, and the alarm wakes the device; 30 minutes
        // adds 1,800,000 ms, and the L keeps the product a long.
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutes * 60_000L,
                timerIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        Toast.makeText(context, context.getString(R.string.sleep_timer_set, minutes), Toast.LENGTH_SHORT).show();
    }

    private static void cancelTimer(Context context) {
        PendingIntent running = timerIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (running == null)
            return;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(running);
        // Cancelling the PendingIntent as well makes the next FLAG_NO_CREATE lookup return null,
        // so the dialog shows the plain cancel button again.
        running.cancel();
        Toast.makeText(context, R.string.sleep_timer_canceled, Toast.LENGTH_SHORT).show();
    }
}
