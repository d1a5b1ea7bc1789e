/*
 * Holds one shared list of listeners and passes each new MediaNotificationProcessor to those still
 * reachable. getInstance creates the instance on first call; listeners are held by weak reference,
 * so registering does not keep them alive, and cleared entries are skipped but stay in the list.
 */
package com.raldelix.appplayer.service;

import com.raldelix.appplayer.util.color.MediaNotificationProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaNotificationChange {

    public ArrayList<WeakReference<MediaNotification>> listenerPlayerColor = new ArrayList<>();

    private static MediaNotificationChange sInstance;

    public static MediaNotificationChange getInstance() {
        if (sInstance == null) {
            sInstance = new MediaNotificationChange();
        }

        return sInstance;
    }

    public void addListenerMediaNotificationChange(MediaNotification mediaNotification) {
        listenerPlayerColor.add(new WeakReference<>(mediaNotification));
    }

    public void colorChange(MediaNotificationProcessor notificationProcessor) {
        for (WeakReference<MediaNotification> weakRef : listenerPlayerColor) {
            if (weakRef.get() != null) {
                weakRef.get().onMediaNotificationChanged(notificationProcessor);
            }
        }
    }



    /**
     * Callback run by colorChange with the processor passed in.
     */
    public interface MediaNotification {
        void onMediaNotificationChanged(MediaNotificationProcessor notificationProcessor);
    }
}
