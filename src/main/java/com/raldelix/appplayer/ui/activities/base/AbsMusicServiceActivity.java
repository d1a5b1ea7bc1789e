/*
 * Binds to the music service in onCreate and unbinds in onDestroy. While the service is connected,
 * a broadcast receiver maps its six state actions onto this class's own callbacks. Each callback
 * forwards to every registered listener. Subclasses override the callbacks, calling super, to
 * react themselves. The receiver is registered on connect and removed on disconnect or destroy,
 * and receiverRegistered keeps registration and removal in step.
 */
package com.raldelix.appplayer.ui.activities.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.backend.RelaxConstants;
import com.raldelix.backend.interfaces.MusicServiceEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds to the MusicService while it lives and passes the service's broadcasts on to itself and
 * to the listeners (the fragments) that registered with it.
 */
public abstract class AbsMusicServiceActivity extends AbsBaseActivity implements MusicServiceEventListener {

    /**
     * Fragments that want service events; the list only ever changes through the add and remove
     * methods.
     */
    private final List<MusicServiceEventListener> listeners = new ArrayList<>();
    private MusicPlayerRemote.ServiceToken serviceToken;
    /**
     * unregisterReceiver throws if the receiver is not registered, so every unregister checks this
     * flag first, and every register sets it.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver musicStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action matches none of the cases and is ignored.
            if (action == null) return;
            switch (action) {
                case RelaxConstants.META_CHANGED:
                    onPlayingMetaChanged();
                    break;
                case RelaxConstants.QUEUE_CHANGED:
                    onQueueChanged();
                    break;
                case RelaxConstants.PLAY_STATE_CHANGED:
                    onPlayStateChanged();
                    break;
                case RelaxConstants.REPEAT_MODE_CHANGED:
                    onRepeatModeChanged();
                    break;
                case RelaxConstants.SHUFFLE_MODE_CHANGED:
                    onShuffleModeChanged();
                    break;
                case RelaxConstants.MEDIA_STORE_CHANGED:
                    onMediaStoreChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection's two callbacks go to this activity's own methods, which register the
        // receiver and notify listeners. The token is kept for unbinding in onDestroy.
        serviceToken = MusicPlayerRemote.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AbsMusicServiceActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AbsMusicServiceActivity.this.onServiceDisconnected();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicPlayerRemote.unbindFromService(serviceToken);
        // The service may be destroyed without onServiceDisconnected ever being called, so the
        // receiver is removed here as well.
        if (receiverRegistered) {
            unregisterReceiver(musicStateReceiver);
            receiverRegistered = false;
        }
    }

    public void addMusicServiceEventListener(MusicServiceEventListener listener) {
        // Null and duplicate listeners are ignored, so one listener is notified at most once per
        // event.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMusicServiceEventListener(MusicServiceEventListener listener) {
        listeners.remove(listener);
    }

    private List<MusicServiceEventListener> listeners() {
        // Dispatch walks a copy, so a listener that adds or removes listeners while handling an
        // event does not change the list being iterated.
        return new ArrayList<>(listeners);
    }

    @Override
    public void onServiceConnected() {
        // Guards against registering twice if the service connects again without an unregister in
        // between.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RelaxConstants.PLAY_STATE_CHANGED);
            filter.addAction(RelaxConstants.SHUFFLE_MODE_CHANGED);
            filter.addAction(RelaxConstants.REPEAT_MODE_CHANGED);
            filter.addAction(RelaxConstants.META_CHANGED);
            filter.addAction(RelaxConstants.QUEUE_CHANGED);
            filter.addAction(RelaxConstants.MEDIA_STORE_CHANGED);
            // Registered only once connected, so broadcasts arrive only while the activity is
            // bound.
            registerReceiver(musicStateReceiver, filter);
            receiverRegistered = true;
        }
        for (MusicServiceEventListener listener : listeners()) listener.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected() {
        if (receiverRegistered) {
            unregisterReceiver(musicStateReceiver);
            receiverRegistered = false;
        }
        for (MusicServiceEventListener listener : listeners()) listener.onServiceDisconnected();
    }

    @Override
    public void onQueueChanged() {
        for (MusicServiceEventListener listener : listeners()) listener.onQueueChanged();
    }

    @Override
    public void onPlayingMetaChanged() {
        for (MusicServiceEventListener listener : listeners()) listener.onPlayingMetaChanged();
    }

    @Override
    public void onPlayStateChanged() {
        for (MusicServiceEventListener listener : listeners()) listener.onPlayStateChanged();
    }

    @Override
    public void onMediaStoreChanged() {
        for (MusicServiceEventListener listener : listeners()) listener.onMediaStoreChanged();
    }

    @Override
    public void onRepeatModeChanged() {
        for (MusicServiceEventListener listener : listeners()) listener.onRepeatModeChanged();
    }

    @Override
    public void onShuffleModeChanged() {
        for (MusicServiceEventListener listener : listeners()) listener.onShuffleModeChanged();
    }
}
