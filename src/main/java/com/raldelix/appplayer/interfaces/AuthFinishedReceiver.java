package com.raldelix.appplayer.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears "auth_service.auth_finished": user_id -1 is a cancelled sign-in, 0 a sign-out and any
 * other id a finished sign-in.
 */
public abstract class AuthFinishedReceiver extends BroadcastReceiver {

    public abstract void onAuthCancel();

    public abstract void onAuthFinish(int userId);

    public abstract void onLogoutFinish();

    @Override
    public void onReceive(Context context, Intent intent) {
        int userId = intent.getIntExtra("user_id", -1);
        if (userId == -1) onAuthCancel();
        else if (userId == 0) onLogoutFinish();
        else onAuthFinish(userId);
    }
}
