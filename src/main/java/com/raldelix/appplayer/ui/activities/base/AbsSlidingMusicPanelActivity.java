/*
 * Builds the main layout and wires the mini player's buttons to MusicPlayerRemote. Each service
 * callback for song, play state, queue, shuffle or repeat changes calls super and then refreshes
 * the mini player's texts. Which bottom navigation is shown follows the music chooser preference,
 * and this activity reapplies it through its preference listener whenever that preference changes.
 * onEnabledPremium builds the banner at creation and can be called again later. Back first
 * collapses an expanded sheet before the usual back behaviour.
 */
package com.raldelix.appplayer.ui.activities.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.PreferenceHelper;

/**
 * The main window: the drawer, the fragment container, a banner for users without premium, and a
 * bottom sheet with the mini player (title, artist, previous, play/pause, next, shuffle, repeat) over the bottom
 * navigation of the local library or of VK music, whichever the music chooser names.
 */
public abstract class AbsSlidingMusicPanelActivity extends AbsMusicServiceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected BottomSheetBehavior<View> bottomSheetBehavior;
    private BottomNavigationView bottomNavigationView;
    private BottomNavigationView vkBottomNavigationView;
    private View bottomBars;
    private View miniPlayer;
    private TextView miniTitle;
    private TextView miniText;
    private Button playPause;
    private Button shuffle;
    private Button repeat;
    private FrameLayout bannerView;
    /**
     * Remembers the last requested visibility so that a change of music chooser can reapply it
     * without knowing the caller's state.
     */
    private int bottomBarVisibility = View.GONE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; the bottom sheet behaviour comes from
        // the sliding_panel view.
        setContentView(R.layout.activity_main_drawer_layout);
        View sheet = findViewById(R.id.sliding_panel);
        bottomSheetBehavior = BottomSheetBehavior.from(sheet);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        vkBottomNavigationView = findViewById(R.id.vk_bottom_navigation);
        bottomBars = findViewById(R.id.bottom_bars);
        miniPlayer = findViewById(R.id.mini_player);
        miniTitle = findViewById(R.id.mini_player_title);
        miniText = findViewById(R.id.mini_player_text);
        playPause = findViewById(R.id.mini_player_play_pause);
        bannerView = findViewById(R.id.bannerView);
        // The button reads the current play state at click time and toggles it; its label is
        // refreshed later by onPlayStateChanged.
        playPause.setOnClickListener(v -> {
            if (MusicPlayerRemote.isPlaying()) MusicPlayerRemote.pauseSong();
            else MusicPlayerRemote.resumePlaying();
        });
        findViewById(R.id.mini_player_next).setOnClickListener(v -> MusicPlayerRemote.playNextSong());
        findViewById(R.id.mini_player_previous).setOnClickListener(v -> MusicPlayerRemote.playPreviousSong());
        shuffle = findViewById(R.id.mini_player_shuffle);
        repeat = findViewById(R.id.mini_player_repeat);
        shuffle.setOnClickListener(v -> MusicPlayerRemote.toggleShuffleMode());
        repeat.setOnClickListener(v -> MusicPlayerRemote.cycleRepeatMode());
        // A tap on the mini player toggles the sheet. Any state other than expanded, including
        // collapsed or dragging, expands it.
        miniPlayer.setOnClickListener(v -> {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) collapsePanel();
            else expandPanel();
        });
        // Unregistered in onDestroy; registering here means a chooser change made on another
        // screen updates this activity's bars.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Fills the mini player before the service connects; onServiceConnected refreshes it again
        // once the remote has state.
        updateMiniPlayer();
        onEnabledPremium();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }

    public BottomNavigationView getVKBottomNavigationView() {
        return vkBottomNavigationView;
    }

    /** Shows or hides the bottom navigation; shown, it is the one of the chosen music source. */
    public void setBottomBarVisibility(int visibility) {
        bottomBarVisibility = visibility;
        bottomBars.setVisibility(visibility);
        // A chooser value of 1 selects the VK bar; any other value selects the local library bar.
        // Only the visibility of the outer container follows the argument.
        boolean vk = PreferenceHelper.getInstance(this).getLastMusicChooser() == 1;
        bottomNavigationView.setVisibility(vk ? View.GONE : View.VISIBLE);
        vkBottomNavigationView.setVisibility(vk ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the chooser key matters here; other preference changes are ignored.
        if (PreferenceHelper.LAST_MUSIC_CHOOSER.equals(key)) setBottomBarVisibility(bottomBarVisibility);
    }

    public void collapsePanel() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void expandPanel() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /** Premium as the app grants it: bought for good or for a time. */
    public boolean isPremium() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        return prefs.isPremium() || prefs.isPremiumTemp();
    }

    /** Shows the banner only without premium; with premium the banner is taken away. */
    public void onEnabledPremium() {
        // Cleared first, so calling this again after a premium change does not stack a second
        // banner and does hide an old one.
        bannerView.removeAllViews();
        bannerView.setVisibility(View.GONE);
        if (isPremium()) return;
        AdView adView = new AdView(this);
        adView.setAdSize(new AdSize(320, 50));
        adView.setAdUnitId(getString(R.string.ad_unit_id_banner_menu));
        bannerView.addView(adView);
        // The container stays hidden until an ad actually loads, so a failed load leaves no empty
        // space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Back collapses the expanded player; true when it did. */
    public boolean handleBackPress() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            collapsePanel();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default back behaviour only when the sheet was not expanded.
        if (!handleBackPress()) super.onBackPressed();
    }

    private void updateMiniPlayer() {
        Song song = MusicPlayerRemote.getCurrentSong();
        // A song counts as playing only if it exists, its id is not -1 and the queue is not empty;
        // otherwise the mini player is hidden.
        boolean has = song != null && song.id != -1 && MusicPlayerRemote.getPlayingQueue().size() > 0;
        miniPlayer.setVisibility(has ? View.VISIBLE : View.GONE);
        if (has) {
            miniTitle.setText(song.title);
            miniText.setText(song.getArtist());
        }
        playPause.setText(MusicPlayerRemote.isPlaying() ? R.string.action_pause : R.string.action_play);
        // The shuffle and repeat modes index these string arrays, so each array's order must match
        // the remote's mode values.
        shuffle.setText(getResources().getStringArray(R.array.shuffle_modes)[MusicPlayerRemote.getShuffleMode()]);
        repeat.setText(getResources().getStringArray(R.array.repeat_modes)[MusicPlayerRemote.getRepeatMode()]);
    }

    @Override
    public void onServiceConnected() {
        // super runs first, so listeners and the receiver are set up before the view reads the
        // remote.
        super.onServiceConnected();
        updateMiniPlayer();
    }

    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        updateMiniPlayer();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        updateMiniPlayer();
    }

    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
        updateMiniPlayer();
    }

    @Override
    public void onShuffleModeChanged() {
        super.onShuffleModeChanged();
        updateMiniPlayer();
    }

    @Override
    public void onRepeatModeChanged() {
        super.onRepeatModeChanged();
        updateMiniPlayer();
    }
}
