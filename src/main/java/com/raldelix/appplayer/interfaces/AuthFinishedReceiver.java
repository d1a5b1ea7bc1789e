package com.raldelix.appplayer.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "auth_service.auth_finished": its "user_id" is the signed-in user's id after a sign-in,
 * 0 after a sign-out and -1 when the sign-in dialog was closed.
 */
public abstract class AuthFinishedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int userId = intent.getIntExtra("user_id", -1);
        if (userId > 0) onAuthFinish(userId);
        else if (userId == 0) onLogoutFinish();
        else onAuthCancel();
    }

    public abstract void onAuthFinish(int userId);

    public abstract void onLogoutFinish();

    public abstract void onAuthCancel();
}
