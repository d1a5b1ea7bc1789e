/*
 * Builds and posts the media-style playback notification for the current song. update reads the
 * song's title, album and artist, the position text and the play state from the service. It wires
 * four actions (quit, previous, play/pause, next) to PendingIntents that send action strings to
 * MusicService, then hands the built notification to updateNotifyModeAndPostNotification. The
 * service, bitmap and stopped members it uses are inherited from PlayingNotification.
 */
package com.raldelix.appplayer.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.MusicService;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.appplayer.util.PreferenceHelper;

public class PlayingNotificationImpl24Test extends PlayingNotification {

    private NotificationCompat.Builder builder;
    /**
     * ARGB accent applied only on API 26 and below when the colored-notification preference is on;
     * the default 0 is fully transparent until a caller sets it.
     */
    public int color = 0x00000000;

    /**
     * Wraps an action string in an Intent aimed explicitly at MusicService and returns a service
     * PendingIntent with request code 0. The intents differ only by action, so each action string
     * yields its own PendingIntent.
     */
    private PendingIntent retrievePlaybackAction(final String action) {
        final ComponentName serviceName = new ComponentName(service, MusicService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(service, 0, intent, 0);
    }

    @Override
    public synchronized void update() {
        // Clears the inherited stopped flag so the notification counts as active again.
        stopped = false;

        // The current song must be non-null, since its fields are read directly below.
        final Song song = service.getCurrentSong();

        String albumName = song.albumName;
        String artistName = song.artistName;
        String positionNotification = service.getPositonNotification();
        boolean isPlaying = service.isPlaying();


        // With album "X" and artist "Y" the line reads "Y - X"; with an empty album it is just
        // "Y".
        final String trackArtist = TextUtils.isEmpty(albumName) ? artistName : artistName + " - " + albumName;

        Log.d("PlayingNotification", "update position " + positionNotification);

        // The icon shows what a tap will do: pause while playing, play otherwise.
        int playButtonResId =
                isPlaying ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp;


        // Open the MainActivity
        Intent action = new Intent(service, MainActivity.class);
        action.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification body opens MainActivity; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and replaces its extras.
        final PendingIntent clickIntent =
                PendingIntent.getActivity(
                        service, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);

        ComponentName componentName = new ComponentName(service, MusicService.class);


        Intent exitintent = new Intent("com.raldelix.appplayer.quitservice");
        exitintent.setComponent(componentName);
        PendingIntent.getService(service, 0, exitintent, 0);


        NotificationCompat.Action playPauseAction = new NotificationCompat.Action(playButtonResId, service.getString(R.string.action_play_pause),
                retrievePlaybackAction("com.raldelix.appplayer.togglepause"));
        NotificationCompat.Action previousAction = new NotificationCompat.Action(R.drawable.ic_skip_previous_white_24dp,
                service.getString(R.string.action_previous),
                retrievePlaybackAction("com.raldelix.appplayer.rewind"));
        NotificationCompat.Action nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next_white_24dp,
                service.getString(R.string.action_next),
                retrievePlaybackAction("com.raldelix.appplayer.skip"));

        NotificationCompat.Action quitAction = new NotificationCompat.Action(R.drawable.ic_close_24dp,
                service.getString(R.string.action_close),
                retrievePlaybackAction("com.raldelix.appplayer.quitservice"));

        // A fresh builder is made on every update. Ongoing is set only while playing, so a paused
        // notification can be swiped away. The action order matters: the compact-view indices 1,
        // 2, 3 below pick previous, play/pause and next, leaving quit out of the compact view.
        builder = new NotificationCompat.Builder(service, "playing_notification")
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(bitmap)
                .setContentIntent(clickIntent)
                .setContentTitle(Html.fromHtml("<b>" + song.title + "</b>"))
                .setSubText(positionNotification)
                .setContentText(trackArtist)
                .setOngoing(isPlaying)
                .setColorized(true)
                .setShowWhen(false)
                .addAction(quitAction)
                .addAction(previousAction)
                .addAction(playPauseAction)
                .addAction(nextAction);

        // MediaStyle ties the notification to the service's media session, and public visibility
        // shows the controls on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(1, 2, 3))
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && PreferenceHelper.getInstance(service).coloredNotification()) {
                builder.setColor(color);
            }
        }

        // The parent decides how to post the built notification.
        updateNotifyModeAndPostNotification(builder.build());

    }

}
