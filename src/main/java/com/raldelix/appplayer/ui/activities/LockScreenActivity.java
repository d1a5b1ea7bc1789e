/*
 * Shows the current song over the keyguard. update fills the title, artist and button label from
 * MusicPlayerRemote. A receiver, registered in onCreate and unregistered in onDestroy, calls
 * update on META_CHANGED and PLAY_STATE_CHANGED. The button only toggles playback; its label
 * changes when the play-state broadcast arrives.
 */
package com.raldelix.appplayer.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;
import com.raldelix.backend.RelaxConstants;

/**
 * Shown over the lock screen while music plays: the playing song with a play/pause button. It
 * follows the music service's song and play-state changes.
 */
public class LockScreenActivity extends AppCompatActivity {
    private TextView title;
    private TextView artist;
    private Button playPause;
    /**
     * Every matching broadcast triggers a full update, whichever action it carries.
     */
    private final BroadcastReceiver musicChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked exists from API 27; older versions use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_lock_screen);
        title = findViewById(R.id.title);
        artist = findViewById(R.id.text);
        playPause = findViewById(R.id.player_play_pause_button);
        // The click does not relabel the button itself; the PLAY_STATE_CHANGED broadcast that
        // follows does.
        playPause.setOnClickListener(v -> {
            if (MusicPlayerRemote.isPlaying()) MusicPlayerRemote.pauseSong();
            else MusicPlayerRemote.resumePlaying();
        });
        IntentFilter filter = new IntentFilter(RelaxConstants.META_CHANGED);
        filter.addAction(RelaxConstants.PLAY_STATE_CHANGED);
        // Registered for the whole life of the activity, paired with the unregister in onDestroy.
        registerReceiver(musicChanged, filter);
        // Broadcasts arrive only on change, so the screen is filled once here at start.
        update();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(musicChanged);
        super.onDestroy();
    }

    private void update() {
        Song song = MusicPlayerRemote.getCurrentSong();
        title.setText(song.title);
        artist.setText(song.artistName);
        playPause.setText(MusicPlayerRemote.isPlaying() ? R.string.action_pause : R.string.action_play);
    }
}
