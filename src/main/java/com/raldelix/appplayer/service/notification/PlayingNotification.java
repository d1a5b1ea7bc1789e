/*
 * Base for the playing notification. init stores the service and creates the channel. Subclasses
 * build the notification in update and hand it to updateNotifyModeAndPostNotification, which
 * checks the service's isPlaying and either posts through startForeground or posts it plainly.
 * notifyMode remembers the last choice, so the service leaves the foreground only when that choice
 * changes.
 */
package com.raldelix.appplayer.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.raldelix.appplayer.service.MusicService;

/**
 * The playing song's notification. While the song plays it keeps the service in the foreground;
 * when paused it stays as a plain notification that can be swiped away.
 */
public abstract class PlayingNotification {

    public static final int NOTIFICATION_ID = 1;
    public static final String NOTIFICATION_CHANNEL_ID = "playing_notification";

    private static final int NOTIFY_MODE_FOREGROUND = 1;
    private static final int NOTIFY_MODE_BACKGROUND = 0;

    /**
     * Starts in background mode, matching a service that is not yet in the foreground.
     */
    private int notifyMode = NOTIFY_MODE_BACKGROUND;
    private NotificationManager notificationManager;
    protected MusicService service;
    protected Bitmap bitmap;
    protected boolean stopped;

    public synchronized void init(MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later the low-importance channel is created once, only if it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Playing notification", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public abstract void update();

    public synchronized void stop() {
        // stopped lets subclasses see that the notification was removed. stopForeground(true) also
        // removes the foreground notification.
        stopped = true;
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    void updateNotifyModeAndPostNotification(Notification notification) {
        int newNotifyMode = service.isPlaying() ? NOTIFY_MODE_FOREGROUND : NOTIFY_MODE_BACKGROUND;
        // Leaving the foreground with false keeps the notification on screen but lets it be
        // dismissed.
        if (notifyMode != newNotifyMode && newNotifyMode == NOTIFY_MODE_BACKGROUND) {
            service.stopForeground(false);
        }
        if (newNotifyMode == NOTIFY_MODE_FOREGROUND) {
            // Calling startForeground on every update while playing also refreshes the shown
            // content.
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        notifyMode = newNotifyMode;
    }
}
