/*
 * Tests the sleep timer dialog against a bound music service that is playing a queued track. A
 * one-minute timer schedules an alarm that, when it fires, starts the service with the quit
 * action, and that action stops playback. Showing the dialog again while a timer runs offers to
 * cancel it, which removes the alarm. show() and click() both idle the main looper so the dialog
 * fragment and button handlers finish before any assertion.
 */
package com.raldelix.appplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.SleepTimerDialog;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.service.MusicService;
import com.raldelix.appplayer.service.PlayingService;
import com.raldelix.backend.RelaxConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private MusicService service;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The queue is opened at index 0 so the service is playing when the tests begin.
        service = PlayingService.bind();
        MusicPlayerRemote.openQueue(PlayingService.songs(1, 90), 0, true);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private MaterialDialog show() {
        SleepTimerDialog dialog = new SleepTimerDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog() has a value only once the idle above has committed the fragment.
        return (MaterialDialog) dialog.getDialog();
    }

    private static void click(MaterialDialog dialog, WhichButton which) {
        DialogActionExtKt.getActionButton(dialog, which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackStopsWhenTheTimerRunsOut() {
        // Auto-scheduling lets alarms fire as the main looper's clock is advanced.
        ShadowAlarmManager.setAutoSchedule(true);
        MaterialDialog dialog = show();
        ((SeekBar) dialog.findViewById(R.id.timer_minutes)).setProgress(0);  // 1 minute
        // Clearing earlier service starts makes the next one recorded the timer's.
        shadowOf(activity.getApplication()).clearStartedServices();
        click(dialog, WhichButton.POSITIVE);

        // 59 seconds is just short of the one-minute timer, so nothing has started; 2 more seconds
        // (61 in all) pass it and the quit intent appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(shadowOf(activity.getApplication()).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent quit = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RelaxConstants.ACTION_QUIT, quit.getAction());
        assertTrue(service.isPlaying());
        // Robolectric only records started services, so the quit intent is handed to the service
        // by hand, and playback stops only then.
        service.onStartCommand(quit, 0, 1);
        assertFalse(service.isPlaying());
    }

    @Test
    public void aRunningTimerCanBeCancelled() {
        // A timer started at the dialog's default position yields exactly one scheduled alarm.
        click(show(), WhichButton.POSITIVE);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        MaterialDialog dialog = show();
        // With a timer running, the negative button becomes the cancel action, and pressing it
        // leaves no scheduled alarms.
        assertEquals(activity.getString(R.string.cancel_current_timer),
                DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE).getText().toString());
        click(dialog, WhichButton.NEGATIVE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
