/*
 * Drives the premium purchase screen under Robolectric through paths that end without premium. An
 * invalid email is rejected before any payment page opens. A valid one launches the payment
 * activity, whose result is fed back without granting premium. Restore and code entry leave every
 * premium flag unset. Background work runs on AsyncTask's serial executor, so the tests wait on
 * that executor and then idle the main looper before asserting. Each test stores an owner id in
 * the shared PreferenceHelper before clicking anything.
 */
package com.raldelix.appplayer.ui;

import static com.raldelix.appplayer.dialogs.VKTestData.tapMiddleOf;
import static com.raldelix.appplayer.dialogs.VKTestData.wordBeside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.ui.activities.PayActivityYandex;
import com.raldelix.appplayer.ui.activities.PremiumActivity;
import com.raldelix.appplayer.util.PreferenceHelper;

import android.os.AsyncTask;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Test
    public void badEmailShowsTheErrorPurchaseComesBackUnpaidAndCloseLeaves() {
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        PreferenceHelper.getInstance(activity).setOwnerId(1001);
        TextInputEditText email = activity.findViewById(R.id.input_email);
        email.setText("not-an-address");
        activity.findViewById(R.id.btn_purchase).performClick();
        // The error is read from the TextInputLayout rather than the edit text, and the empty
        // started-activity check shows validation stops the purchase before any payment page is
        // launched.
        assertEquals(activity.getString(R.string.err_msg_email), ((TextInputLayout) activity.findViewById(R.id.input_layout_email)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Drains main-thread work left by the first click before the second attempt.
        shadowOf(Looper.getMainLooper()).idle();
        email.setText("anna@example.org");
        activity.findViewById(R.id.btn_purchase).performClick();
        // getNextStartedActivityForResult pops the launch recorded by the shadow, so this is the
        // intent produced by the valid address.
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivityYandex.class.getName(), pay.getComponent().getClassName());
        assertNotNull(pay.getStringExtra("email"));
        // The payment page is built from the same intent, and its recorded result code and data
        // are handed back through receiveResult, as the system would deliver them on finishing.
        Activity payPage = Robolectric.buildActivity(PayActivityYandex.class, pay).setup().get();
        shadowOf(activity).receiveResult(pay, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_CANCELED is also Activity's default when no result is set, and neither premium
        // flag may be granted by it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payPage).getResultCode());
        assertFalse(PreferenceHelper.getInstance(activity).isPremium());
        assertFalse(PreferenceHelper.getInstance(activity).isPremiumTemp());

        // The label found by wordBeside must read the close action, and tapping it with
        // tapMiddleOf must start finishing the activity.
        TextView close = wordBeside(activity.findViewById(R.id.close));
        assertEquals(activity.getString(R.string.action_close), close.getText().toString());
        assertFalse(activity.isFinishing());
        tapMiddleOf(close);
        assertTrue(activity.isFinishing());
    }

    /** Lets the AsyncTasks started so far (serial executor) finish and delivers their results. */
    private static void finishBackground() throws Exception {
        // The serial executor runs tasks one at a time in order, so this latch counts down only
        // after every task queued before it has run.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 60-second bound makes a stuck task fail the test instead of hanging it.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Idling afterwards delivers the tasks' results posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreAndCodeEntryAreRefusedByTheUnreachableServers() throws Exception {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        PreferenceHelper prefs = PreferenceHelper.getInstance(activity);
        prefs.setOwnerId(1001);
        activity.findViewById(R.id.restored).performClick();
        // The button is disabled as soon as the request starts.
        assertFalse(activity.findViewById(R.id.restored).isEnabled());
        finishBackground();  // the subscription server can't be reached: no answer, nothing granted
        // The screen stays open after the failed restore.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.enter_code).performClick();
        // Idling commits the dialog fragment so it can be found by its tag below.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ENTER_CODE")).getDialog();
        ((TextView) dialog.findViewById(R.id.input_code)).setText("GIFT-2024");
        // The positive button submits the code; once background work finishes, the invalid-code
        // toast shows and none of the three premium flags is set.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        finishBackground();
        assertEquals(activity.getString(R.string.code_is_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isPremium() || prefs.isPremiumTemp() || prefs.isPremiumCode());
    }
}
