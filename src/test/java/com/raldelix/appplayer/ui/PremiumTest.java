package com.raldelix.appplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Test
    public void badEmailShowsTheErrorAndPurchaseComesBackUnpaid() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        PreferenceHelper.getInstance(activity).setOwnerId(1001);
        TextInputEditText email = activity.findViewById(R.id.input_email);
        email.setText("not-an-address");
        activity.findViewById(R.id.btn_purchase).performClick();
        assertEquals(activity.getString(R.string.err_msg_email), ((TextInputLayout) activity.findViewById(R.id.input_layout_email)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        email.setText("anna@example.org");
        activity.findViewById(R.id.btn_purchase).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivityYandex.class.getName(), pay.getComponent().getClassName());
        assertNotNull(pay.getStringExtra("email"));
        Activity payPage = Robolectric.buildActivity(PayActivityYandex.class, pay).setup().get();
        shadowOf(activity).receiveResult(pay, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payPage).getResultCode());
        assertFalse(PreferenceHelper.getInstance(activity).isPremium());
        assertFalse(PreferenceHelper.getInstance(activity).isPremiumTemp());
    }
}
