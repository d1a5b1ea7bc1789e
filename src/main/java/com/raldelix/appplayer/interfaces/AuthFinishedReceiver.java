package com.raldelix.appplayer.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears "auth_service.auth_finished": a user id above 0 is a finished sign-in, 0 a sign-out and
 * -1 a sign-in dialog closed without signing in.
 */
public abstract class AuthFinishedReceiver extends BroadcastReceiver {

    public abstract void onAuthFinish(int userId);

    public abstract void onLogoutFinish();

    public abstract void onAuthCancel();

    @Override
    public void onReceive(Context context, Intent intent) {
        int userId = intent.getIntExtra("user_id", -1);
        if (userId > 0) onAuthFinish(userId);
        else if (userId == 0) onLogoutFinish();
        else onAuthCancel();
    }
}
