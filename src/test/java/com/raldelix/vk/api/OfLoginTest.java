/*
 * Drives OfLogin against VKServer and reads what it passes to its callback. With an empty token, a
 * correct login and password answer with a token starting "vk1." and leave VKSdk signed out.
 * Calling again with that token answers "refreshToken" and signs in as user 1001: it stores the
 * owner id and the full name in PreferenceHelper and sends exactly one broadcast carrying user_id.
 * A wrong password answers "error", and the stored owner id stays 0.
 */
package com.raldelix.vk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    private final AuthDialogCallback<String> callback = answers::add;

    /**
     * Runs before each test so that VKServer data or state from an earlier test does not carry
     * over.
     */
    @Before
    public void useSampleData() {
        System.clearProperty(VKServer.DATA_PROPERTY);
        VKServer.reset();
    }

    /**
     * get blocks until the task's background work ends. Idling the main looper then runs what the
     * task posted there, including the callback that appends to answers. If the task gave no
     * answer, answers.get(-1) throws.
     */
    private String run(String token, String login, String password) throws Exception {
        OfLogin task = new OfLogin(app, null, callback, token);
        task.execute(login, password);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return answers.get(answers.size() - 1);
    }

    @Test
    public void signsInWithLoginAndPasswordInTwoSteps() throws Exception {
        String token = run("", "anna@example.org", "anna-pass");
        assertTrue(token.startsWith("vk1."));
        assertFalse(VKSdk.isLoggedIn());

        assertEquals("refreshToken", run(token, "anna@example.org", "anna-pass"));
        assertTrue(VKSdk.isLoggedIn());
        assertEquals(1001, VKSdk.getUserId());
        assertEquals(1001, PreferenceHelper.getInstance(app).getOwnerId());
        assertEquals("Anna Petrova", PreferenceHelper.getInstance(app).getUserFullName());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1001, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("user_id", 0));
    }

    @Test
    public void wrongPasswordStaysSignedOut() throws Exception {
        assertEquals("error", run("", "anna@example.org", "wrong"));
        assertFalse(VKSdk.isLoggedIn());
        assertEquals(0, PreferenceHelper.getInstance(app).getOwnerId());
    }
}
