/*
 * Turns a billing broadcast into one callback. Subclasses implement onCompleteBilling and get the
 * boolean extra, which is false when the broadcast does not carry it.
 */
package com.raldelix.appplayer.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears "billing_service.billing_finished"; its "restore_bol" extra says premium was granted. */
public abstract class ListenerBilling extends BroadcastReceiver {

    public abstract void onCompleteBilling(boolean mIsSubscription);

    @Override
    public void onReceive(Context context, Intent intent) {
        onCompleteBilling(intent.getBooleanExtra("restore_bol", false));
    }
}
