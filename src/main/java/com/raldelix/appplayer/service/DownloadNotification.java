/*
 * Builds the download service's notifications. create makes the ongoing progress notification, and
 * update posts it. The outcome methods (successful, error, errorSync) share the builder helper and
 * post through notify, so a new outcome replaces the one before it. The sync flag picks the sync
 * or download wording.
 */
package com.raldelix.appplayer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;

/**
 * The download service's notifications on its channel: the progress of the song being cached (id
 * 2, the service's foreground notification, with a Stop action) and the outcome (id 3).
 */
public class DownloadNotification {
    /**
     * Every builder here uses this channel id.
     */
    public static final String CHANNEL_ID = "com.raldelix.appplayer.service.DownloadService";
    public static final int PROGRESS_ID = 2;
    public static final int RESULT_ID = 3;

    /**
     * progress is a percentage, because the bar's maximum is 100: progress 40 fills it 40%. left
     * is a count of songs still to come, shown as subtext.
     */
    public static Notification create(Context context, Song song, int progress, int left, boolean sync) {
        // Tapping Stop sends this intent back to DownloadService with the STOP_DOWNLOADING action.
        Intent stop = new Intent(context, DownloadService.class).setAction(DownloadService.STOP_DOWNLOADING);
        NotificationCompat.Builder builder = builder(context, sync ? R.string.notification_sync : R.string.notification_download)
                .setContentText(song.getArtist() + " - " + song.getTitle())
                .setProgress(100, progress, false)
                .setOngoing(true)
                .addAction(R.drawable.ic_close_24dp, context.getString(R.string.action_stop),
                        PendingIntent.getService(context, 0, stop, 0));
        // When left is zero or negative, no subtext is shown.
        if (left > 0) builder.setSubText(context.getString(R.string.notification_left, left));
        return builder.build();
    }

    /** The manager is null below API 26 (the service makes none there): the compat one is used then. */
    public static void update(Context context, NotificationManager manager, Song song, int progress, int left, boolean sync) {
        Notification notification = create(context, song, progress, left, sync);
        // Either manager posts under PROGRESS_ID, so each call replaces the previous progress.
        if (manager != null) manager.notify(PROGRESS_ID, notification);
        else NotificationManagerCompat.from(context).notify(PROGRESS_ID, notification);
    }

    /**
     * count is formatted into the done string, for example the number of songs cached.
     */
    public static void successful(Context context, int count, boolean sync) {
        notify(context, builder(context, sync ? R.string.notification_sync : R.string.notification_download)
                .setContentText(context.getString(sync ? R.string.notification_sync_done : R.string.notification_download_done, count)));
    }

    public static void error(Context context, boolean sync) {
        notify(context, builder(context, sync ? R.string.notification_sync_error : R.string.notification_download_error));
    }

    /**
     * Unlike error, this shows the given message as its text under the sync error title.
     */
    public static void errorSync(Context context, String message) {
        notify(context, builder(context, R.string.notification_sync_error).setContentText(message));
    }

    /**
     * title is a string resource id. Low priority keeps these notifications quiet.
     */
    private static NotificationCompat.Builder builder(Context context, int title) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(title))
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    private static void notify(Context context, NotificationCompat.Builder builder) {
        // Auto-cancel removes the notification on tap. Every outcome shares RESULT_ID, so only the
        // latest one stays.
        NotificationManagerCompat.from(context).notify(RESULT_ID, builder.setAutoCancel(true).build());
    }
}
