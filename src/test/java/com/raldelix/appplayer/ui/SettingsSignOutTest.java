/*
 * Tests settings rows through Robolectric: signing out of VK from the account preference after a
 * login, and the lock screen switch writing its preference. Sign-out goes through a confirmation
 * MaterialDialog whose positive button is pressed. After it, the test checks the SDK session, the
 * stored owner id, the row's title and summary, and the action bar.
 */
package com.raldelix.appplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.Preference;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.raldelix.appplayer.ui.activities.SettingsActivityNew;
import com.raldelix.appplayer.ui.fragments.settings.VKSettingsFragment;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings rows: sign out from the account preference, the lock screen switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignOutTest {

    @Test
    public void signOutFromSettings() throws Exception {
        // Clearing the system property and calling reset() put VKServer into a fresh state before
        // its auth answer supplies the access token that VKSdk.login takes along with owner id
        // 1001.
        System.clearProperty(VKServer.DATA_PROPERTY);
        VKServer.reset();
        VKSdk.login(VKServer.get().auth("anna@example.org", "anna-pass").getString("access_token"), 1001);
        SettingsActivityNew activity = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        PreferenceHelper.getInstance(activity).setOwnerId(1001);
        // Idling lets the settings fragment attach and bind its preferences before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment is taken as the first fragment in the manager.
        VKSettingsFragment settings = (VKSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Preference account = settings.findPreference("user_logout");
        assertEquals("Sign out of VK", account.getTitle().toString());

        account.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click shows the confirmation as the latest dialog, and its positive button performs
        // the sign-out.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After sign-out the session ends, the owner id drops to 0 and the row switches to its
        // sign-in title and summary, while the action bar stays visible.
        assertFalse(VKSdk.isLoggedIn());
        assertEquals(0, PreferenceHelper.getInstance(activity).getOwnerId());
        assertEquals("Sign in", account.getTitle().toString());
        assertEquals("VK account", account.getSummary().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void theLockScreenSwitchTurnsItOn() {
        SettingsActivityNew activity = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((VKSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0)).findPreference("lock_screen").performClick();
        assertTrue(PreferenceHelper.getInstance(activity).getLockScreen());
    }
}
