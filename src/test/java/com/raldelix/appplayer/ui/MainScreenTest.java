/*
 * Robolectric tests of MainActivity. setUp writes three 10-second files, Alpha, Beta and Gamma,
 * into a temporary music folder and registers MediaStoreProvider over that folder. It then
 * registers a MusicService binder for binding, as PlayingService does, and resets VKServer to its
 * default data with a temporary save file, signed out. Tests start the activity with start(),
 * reach rows through list(), tap() and menuOf(), run menu actions through clickThrough(), and
 * check the remote's queue, started intents, dialogs, toasts and preferences. waitFor() polls in
 * real time while idling the main looper, for results that arrive later than one idle.
 */
package com.raldelix.appplayer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.dialogs.*;
import com.raldelix.appplayer.dialogs.SleepTimerDialog;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.service.DownloadService;
import com.raldelix.appplayer.service.MusicService;
import com.raldelix.appplayer.ui.activities.EqualizerActivity;
import com.raldelix.appplayer.ui.activities.LockScreenActivity;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.appplayer.ui.activities.PremiumActivity;
import com.raldelix.appplayer.ui.activities.SettingsActivityNew;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.ui.fragments.mainactivity.LibraryFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.VKMyFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.folders.FoldersFragment;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.util.PlaylistsUtil;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.stubs.mediastore.MediaStoreProvider;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    /**
     * Temporary folder that holds Alpha.mp3, Beta.mp3 and Gamma.mp3. Tests delete or open files in
     * it.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        music = Files.createTempDirectory("music").toFile();
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            // 16000 bytes per second, the same length rule PlayingService.songs uses, so each file
            // lasts 10 seconds.
            Files.write(new File(music, name + ".mp3").toPath(), new byte[16000 * 10]);
        }
        // The folder property is set before the provider is registered on the next line.
        System.setProperty(MediaStoreProvider.MUSIC_DIR_PROPERTY, music.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // This is the same registration as PlayingService.bind, but without binding
        // MusicPlayerRemote and without idling the looper.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        System.setProperty(VKServer.DATA_PROPERTY, VKServer.DEFAULT_DATA);  // Anna (1001): 3 audios, playlist 1, friends 1002, 1003
        System.setProperty(VKServer.SAVE_PROPERTY, Files.createTempFile("vk", ".json").toString());
        // Both properties are set before the reset.
        VKServer.reset();
        // Every test starts signed out. Tests that need VK sign in through signIn() or
        // startSignedIn().
        VKSdk.logout();
    }

    private void signIn() throws Exception {
        // Logs the SDK in with the access token VKServer issues for these credentials, as user
        // 1001. The same id is saved as the owner id.
        VKSdk.login(VKServer.get().auth("anna@example.org", "anna-pass").getString("access_token"), 1001);
        PreferenceHelper.getInstance(app).setOwnerId(1001);
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a row of a list (a drawer list or the page's) and lets the delayed actions run. */
    private static void tap(RecyclerView list, int position) {
        // The list is measured and laid out at 320 by 1000 so that view holders exist; before
        // layout, findViewHolderForAdapterPosition returns null. Idling for 300 ms of looper time
        // lets actions that the click delayed by up to that much run.
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 10 ms of real time between rounds and idles the main looper in each round. It
        // returns as soon as the condition holds and fails with "timed out" after 10 s.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private MainActivity start(Intent intent) {
        // A null intent starts the activity without an action. setup() runs it through to resumed,
        // and the idle lets the first page load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Laid out like in tap() so that view holders for visible rows exist when the caller asks
        // for them.
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        return list;
    }

    @Test
    public void startsOnSongsAndEachBottomItemShowsItsList() {
        MainActivity activity = start(null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LibraryFragment);
        // The songs page lists the three files. The album, artist and folder pages each show one
        // entry, so all three files share one album, one artist and one folder.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        BottomNavigationView bar = activity.getBottomNavigationView();
        bar.setSelectedItemId(R.id.action_album);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        bar.setSelectedItemId(R.id.action_artist);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        bar.setSelectedItemId(R.id.action_folder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FoldersFragment);
        assertEquals(1, list(activity).getAdapter().getItemCount());

        PreferenceHelper.getInstance(app).setInterstitialAds(MainActivity.YANDEX);  // its ad every third start
        PreferenceHelper.getInstance(app).setYaIntAdsRefresh(3);
        PreferenceHelper.getInstance(app).setCountStart(13);
        // With these interstitial-ad settings saved, a new start must still show the three songs.
        assertEquals(3, list(start(null)).getAdapter().getItemCount());
    }

    @Test
    public void aRowPlaysItsListAndTheMiniPlayerPlaysAndPauses() {
        MainActivity activity = start(null);
        // Tapping row 1 plays Beta and queues the whole list of three.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(3, MusicPlayerRemote.getPlayingQueue().size());
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());
        Button playPause = activity.findViewById(R.id.mini_player_play_pause);
        // While a song plays, the mini player's button reads "Pause".
        assertEquals("Pause", playPause.getText().toString());
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerRemote.isPlaying());
        assertEquals("Play", playPause.getText().toString());
        activity.findViewById(R.id.mini_player_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves from Beta to Gamma.
        assertEquals("Gamma", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());

        Button shuffle = activity.findViewById(R.id.mini_player_shuffle), repeat = activity.findViewById(R.id.mini_player_repeat);
        assertEquals("Shuffle off", shuffle.getText().toString());
        shuffle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, MusicPlayerRemote.getShuffleMode());
        assertEquals("Shuffle on", shuffle.getText().toString());
        String[] modes = new String[3];
        // Records the label before each of three clicks. The labels run off, all, one, and the
        // third click brings the mode back to REPEAT_MODE_NONE.
        for (int i = 0; i < 3; i++) {
            modes[i] = repeat.getText().toString();
            repeat.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("Repeat off", "Repeat all", "Repeat one"), List.of(modes));
        assertEquals(MusicService.REPEAT_MODE_NONE, MusicPlayerRemote.getRepeatMode());
    }

    /** With the lock screen on, the screen going off while a song plays opens it once, however often the app came back. */
    @Test
    public void screenOffWhilePlayingOpensTheLockScreenOnce() {
        PreferenceHelper.getInstance(app).setLockScreen(true);
        // Lock screen is switched on before the activity starts. A row is then played, and the
        // activity is paused and resumed twice before the screen goes off.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        list(controller.get()).findViewHolderForAdapterPosition(0).itemView.performClick();
        controller.pause().resume().pause().resume();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {  // delivered as Android does, with the activity as context
                // Every receiver registered for SCREEN_OFF gets the broadcast.
                registered.broadcastReceiver.onReceive(controller.get(), new Intent(Intent.ACTION_SCREEN_OFF));
            }
        }
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The queue of started activities must hold exactly one entry, the lock screen. A second
        // start here would mean the receiver fired more than once.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void removeOnALocalSongDeletesItsFileAndRow() {
        MainActivity activity = start(null);
        // Row 0 is Alpha. Remove opens DeleteSongsDialog, and its positive button deletes the
        // file, after which Beta becomes the first row.
        menuOf(activity, 0).requireView().findViewById(R.id.actionRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogActionExtKt.getActionButton((MaterialDialog) ((DeleteSongsDialog) newestDialog(activity)).getDialog(), WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(music, "Alpha.mp3").exists());
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Beta", row(activity, 0));
    }

    /** The Playlists item's page: a row's menu lists Rename, Delete and a line to remove each song. */
    @Test
    public void thePlaylistsPageRenamesDeletesAndRemovesSongs() {
        MainActivity activity = start(null);
        long mix = PlaylistsUtil.createPlaylist(app, "Mix");
        // subList(1, 3) takes indexes 1 and 2 of the songs list, Beta and Gamma.
        PlaylistsUtil.addToPlaylist(app, ((RowAdapter<Song>) list(activity).getAdapter()).getDataSet().subList(1, 3), mix, false);  // Beta, Gamma
        activity.getBottomNavigationView().setSelectedItemId(R.id.action_playlists);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mix", row(activity, 0));

        // The playlist menu holds Rename at 0 and Delete at 1, then one removal line per song in
        // order. Item 2 therefore removes the first song, Beta.
        playlistMenu(activity, 2);  // Remove Beta
        confirm(activity, null);
        // Tapping the playlist plays its songs, so a queue of only Gamma shows that Beta was
        // removed.
        tap(list(activity), 0);
        assertEquals(List.of("Gamma"), titles(MusicPlayerRemote.getPlayingQueue()));

        playlistMenu(activity, 0);  // Rename
        confirm(activity, "Road");
        assertEquals("Road", row(activity, 0));

        playlistMenu(activity, 1);  // Delete
        confirm(activity, null);
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    /**
     * Opens the menu of row 0, which is a MaterialDialog list, and picks an entry by its index
     * through the list adapter.
     */
    private static void playlistMenu(MainActivity activity, int item) {
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((PlainListDialogAdapter) DialogListExtKt.getRecyclerView(menu).getAdapter()).itemClicked(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog the menu opened, after typing the text (if any) in its field. */
    private static void confirm(MainActivity activity, String text) {
        // The newest fragment must be the dialog the menu opened. The text, if any, goes into its
        // actionNewPlaylist field.
        MaterialDialog dialog = (MaterialDialog) newestDialog(activity).getDialog();
        if (text != null) ((TextView) dialog.findViewById(R.id.actionNewPlaylist)).setText(text);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(List<Song> songs) {
        return songs.stream().map(song -> song.title).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theDrawerSwitchesToVKMusicAndBackAndOpensItsItems() throws Exception {
        MainActivity activity = start(null);
        // Drawer item 1 switches to VK music. Because the user is signed out, the AUTH login
        // dialog appears first.
        tap(activity.findViewById(R.id.navigation_item), 1);
        Dialog auth = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AUTH")).getDialog();
        ((TextView) auth.findViewById(R.id.input_email)).setText("anna@example.org");
        ((TextView) auth.findViewById(R.id.input_password)).setText("anna-pass");
        auth.findViewById(R.id.btn_login).performClick();
        // Signing in happens after the click, so the test polls until the page is VKMyFragment
        // showing the 3 audios of user 1001.
        waitFor(() -> page(activity) instanceof VKMyFragment && list(activity).getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, activity.getVKBottomNavigationView().getVisibility());
        // Only one bottom bar is visible at a time. The VK bar replaces the local one and goes
        // away again when switching back.
        assertEquals(View.GONE, activity.getBottomNavigationView().getVisibility());

        tap(activity.findViewById(R.id.navigation_item), 0);
        assertTrue(page(activity) instanceof LibraryFragment);
        assertEquals(View.VISIBLE, activity.getBottomNavigationView().getVisibility());

        RecyclerView items = activity.findViewById(R.id.navigation_item_bottom);
        // The lower drawer items, in order, are settings, equalizer, sleep timer, a mailto message
        // and premium.
        tap(items, 0);
        assertEquals(SettingsActivityNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(items, 1);
        assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(items, 2);
        // The sleep timer dialog fragment is added under the literal tag "MainActivity.class".
        assertTrue(((SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("MainActivity.class")).getDialog().isShowing());
        tap(items, 3);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        tap(items, 4);
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachVKBottomItemShowsItsList() throws Exception {
        signIn();
        // Saving chooser 1 makes the activity start on the VK screens.
        PreferenceHelper.getInstance(app).setLastMusicChooser(1);
        MainActivity activity = start(null);
        BottomNavigationView bar = activity.getVKBottomNavigationView();
        // Each pair is a VK bottom item and the row count its page must reach.
        int[][] counts = {{R.id.action_vk_home, 1}, {R.id.action_vk_friends, 2}, {R.id.action_vk_groups, 1}, {R.id.action_vk_cache, 0}, {R.id.action_vk_my_songs, 3}};
        for (int[] item : counts) {
            bar.setSelectedItemId(item[0]);
            waitFor(() -> list(activity).getAdapter().getItemCount() == item[1]);
        }
        // Row 1 of my songs is "Paper Moon". Tapping it queues all 3 audios.
        tap(list(activity), 1);
        waitFor(() -> MusicPlayerRemote.getPlayingQueue().size() == 3);
        assertEquals("Paper Moon", MusicPlayerRemote.getCurrentSong().title);
    }

    /** Opens the menu of a row of the page. */
    private static DialogFragment menuOf(MainActivity activity, int row) {
        list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a dialog fragment, the newest one added.
        return newestDialog(activity);
    }

    private static DialogFragment newestDialog(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment the manager holds. The cast fails if that fragment is not a
        // DialogFragment.
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    /** What a tap reached: a started service, an activity (its type), an intent's action (a chooser's inner one) or a dialog. */
    private Object reached(MainActivity activity) {
        // Services are checked before activities, so an action that starts a service is reported
        // as the service's class name.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) return intent.getComponent().getClassName();
        intent = shadowOf(app).getNextStartedActivity();
        // When nothing was started, the action must have opened a dialog, and its class is
        // returned.
        if (intent == null) return newestDialog(activity).getClass();
        // For an explicit intent, its MIME type is returned. The go-to actions yield the artist or
        // album content type this way.
        if (intent.getComponent() != null) return intent.getType();
        // A share goes through a chooser, so the inner intent's action, such as ACTION_SEND, is
        // what gets compared.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction();
    }

    /**
     * For each pair (action id, what it reaches: a dialog class, a service, activity type or intent
     * action as reached() names it, or a condition) opens the menu, taps the action and checks.
     */
    private void clickThrough(MainActivity activity, Supplier<DialogFragment> menu, Object... actions) throws Exception {
        // Actions come in pairs of an action id and the expected result, so the loop steps by 2.
        for (int i = 0; i < actions.length; i += 2) {
            View action = menu.get().requireView().findViewById((Integer) actions[i]);
            assertEquals(View.VISIBLE, action.getVisibility());
            while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStartedActivity() != null) ;
            action.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (actions[i + 1] instanceof BooleanSupplier) waitFor((BooleanSupplier) actions[i + 1]);
            else assertEquals(activity.getResources().getResourceEntryName((Integer) actions[i]), actions[i + 1], reached(activity));
            // Every dialog is closed after each step. The next menuOf() call then finds the new
            // menu as the newest fragment.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
            }
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int myAudioCount() throws Exception {
        // Counts the audios of user 1001 as VKServer stores them after any additions.
        return VKServer.get().call("audio.get", Map.of("owner_id", 1001), VKSdk.getAccessToken()).getJSONObject("response").getInt("count");
    }

    @Test
    public void theSongAndPlaylistMenusReachTheirDialogsAndServices() throws Exception {
        signIn();
        MainActivity activity = start(null);
        // Playing row 0 queues Alpha, Beta and Gamma, three songs.
        tap(list(activity), 0);  // Alpha, Beta, Gamma play
        String download = DownloadService.class.getName(), send = Intent.ACTION_SEND;
        // The steps depend on each other in order. Play next grows the queue to 4, Play later
        // appends Alpha at index 4, and the ringtone check then expects the URI to end with the id
        // of that song at index 4.
        clickThrough(activity, () -> menuOf(activity, 0),
                R.id.actionRemove, DeleteSongsDialog.class,
                R.id.actionPlayNext, (BooleanSupplier) () -> MusicPlayerRemote.getPlayingQueue().size() == 4,
                R.id.actionPlayLater, (BooleanSupplier) () -> MusicPlayerRemote.getPlayingQueue().get(4).title.equals("Alpha"),
                R.id.actionAddToPlaylist, AddToPlaylistDialog.class,
                R.id.actionShare, send,
                R.id.actionDetails, SongDetailDialog.class,
                R.id.actionChooseCover, CoverDialog.class,
                R.id.actionSetAsRingtone, (BooleanSupplier) () -> String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)).endsWith("/" + MusicPlayerRemote.getPlayingQueue().get(4).id),
                R.id.actionGoToArtist, MediaStore.Audio.Artists.CONTENT_TYPE,
                R.id.actionGoToAlbum, MediaStore.Audio.Albums.CONTENT_TYPE);

        // Hides the local bar and saves chooser 1 before switching to the VK my-songs page.
        activity.getBottomNavigationView().setVisibility(View.GONE);
        PreferenceHelper.getInstance(app).setLastMusicChooser(1);
        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_my_songs);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 3);  // my own: Low Tide first
        clickThrough(activity, () -> menuOf(activity, 0),
                R.id.actionRemove, DeleteVKSongsDialog.class,
                R.id.actionCache, download,
                R.id.actionAddToPlaylist, AddToVKPlaylistDialogNew.class,
                R.id.actionSearchSimilar, (BooleanSupplier) () -> "Salt and Stone".equals(MusicPlayerRemote.getCurrentSong().title),
                R.id.actionShare, ShareVKSongDialogNew.class,
                R.id.actionDetails, SongDetailDialog.class,
                R.id.actionChooseCover, CoverDialog.class,
                R.id.text, (BooleanSupplier) () -> list(activity).getAdapter().getItemCount() == 2);  // VK search for the artist
        // Row 1 is a song of another user. Adding it grows the audio list of user 1001 from 3 to
        // 4. The checked exception from the server call is rethrown as an AssertionError because a
        // BooleanSupplier cannot throw it.
        clickThrough(activity, () -> menuOf(activity, 1), R.id.actionAdd, (BooleanSupplier) () -> {  // Boris's song
            try {
                return myAudioCount() == 4;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Makes row 0 count as cached: an empty file is created at the cache path under the song's
        // cache name, set on the song and recorded in the cache database. The cache page then
        // lists one song.
        Song mine = ((RowAdapter<Song>) list(activity).getAdapter()).getDataSet().get(0);
        File cached = new File(PreferenceHelper.getInstance(app).getCachePath(), mine.getCacheName());
        assertTrue(cached.createNewFile());
        mine.setCacheFile(cached);  // as DownloadService keeps a song it cached
        CacheSongsDatabaseService.addCache(mine);
        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_cache);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        clickThrough(activity, () -> menuOf(activity, 0),
                R.id.actionRemoveCache, DeleteCacheSongsDialog.class,
                R.id.actionSaveDelete, DeleteVKSongCachedDialog.class);

        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_home);
        // The home page lists one playlist, and its menu offers edit and delete.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);  // Road Trip
        clickThrough(activity, () -> menuOf(activity, 0),
                R.id.actionEdit, RenameVKPlaylistDialog.class,
                R.id.actionDelete, DeleteVKPlaylistDialog.class);
    }

    /** Friends → a friend's menu button → their playlists → a playlist's menu → Add to my playlists. */
    @Test
    public void aFriendsPlaylistIsAddedToMyPlaylistsFromTheirPage() throws Exception {
        // startSignedIn clears the VKServer data and save properties before resetting, unlike
        // setUp.
        MainActivity activity = startSignedIn("anna@example.org", "anna-pass", 1001);
        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_friends);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu button of friend row 0 opens that friend's playlists, one of them.
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();  // Boris Ivanov
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Boris Picks", row(activity, 0));
        tap(list(activity), 0);
        waitFor(() -> MusicPlayerRemote.getPlayingQueue().size() == 3);
        // The condition is true at once. Only the menu action's visibility and a clean click are
        // checked, and the home page list is checked afterwards.
        clickThrough(activity, () -> menuOf(activity, 0), R.id.actionAddPlaylist, (BooleanSupplier) () -> true);
        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_home);
        // The added playlist appears second on the home page, and its menu offers Unfollow, which
        // opens DeleteVKPlaylistDialog.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals("Boris Picks", row(activity, 1));
        clickThrough(activity, () -> menuOf(activity, 1), R.id.actionUnfollow, DeleteVKPlaylistDialog.class);
    }

    /** Save file: the song as "Artist - Title.mp3" in the public Music folder, from its URL or its cached file. */
    @Test
    public void saveFileWritesTheSongToTheMusicFolder() throws Exception {
        MainActivity activity = startSignedIn("anna@example.org", "anna-pass", 1001);  // Low Tide, Paper Moon, ...
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        Song paper = ((RowAdapter<Song>) list(activity).getAdapter()).getDataSet().get(1);
        File cached = new File(PreferenceHelper.getInstance(app).getCachePath(), paper.getCacheName());
        // The cache folder may not exist yet, so it is created before the file is written.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        // Row 0 has no cached file, so the saved bytes must equal the audio file in
        // stubs/vk-music, read relative to the working directory. Row 1's cached bytes 1, 2, 3
        // must be used instead of its URL.
        Object[][] cases = {{0, "The Harbour Lights - Low Tide.mp3", Files.readAllBytes(new File("stubs/vk-music/low-tide.mp3").toPath())},
                {1, "Mila Grey - Paper Moon.mp3", new byte[]{1, 2, 3}}};
        for (Object[] c : cases) {
            File saved = new File(folder, (String) c[1]);
            menuOf(activity, (Integer) c[0]).requireView().findViewById(R.id.actionSaveFile).performClick();
            // Saving finishes after the click, so the test polls for the "Saved to" toast with the
            // target path.
            waitFor(() -> ("Saved to " + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals((byte[]) c[2], Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void playbackIntentsPlayWhatTheyName() throws Exception {
        // Playing row 0 makes Alpha current and queues all three songs.
        tap(list(start(null)), 0);
        Song alpha = MusicPlayerRemote.getCurrentSong();
        long mix = PlaylistsUtil.createPlaylist(app, "Mix");
        PlaylistsUtil.addToPlaylist(app, MusicPlayerRemote.getPlayingQueue().subList(1, 3), mix, false);  // Beta, Gamma
        // Searching "gamma" plays Gamma alone. Playlist Mix at position 1 plays Gamma in a queue
        // of 2. The artist at position 1 plays Beta in a queue of 3. A file URI plays Beta alone.
        Object[][] cases = {  // intent, the song it plays, the queue's size
                {new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "gamma"), "Gamma", 1},
                {new Intent(Intent.ACTION_VIEW).setType(MediaStore.Audio.Playlists.CONTENT_TYPE).putExtra("playlist", String.valueOf(mix)).putExtra("position", 1), "Gamma", 2},
                {new Intent(Intent.ACTION_VIEW).setType(MediaStore.Audio.Artists.CONTENT_TYPE).putExtra("artistId", alpha.artistId).putExtra("position", 1), "Beta", 3},
                {new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "Beta.mp3"))), "Beta", 1}};
        for (Object[] c : cases) {
            Intent intent = (Intent) c[0];  // other apps reach MainActivity by the action and type
            // Only intents without data are checked for resolving to MainActivity through the
            // package manager.
            if (intent.getData() == null) assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
            // Pausing first means isPlaying afterwards shows that the intent itself started
            // playback.
            MusicPlayerRemote.pauseSong();
            MainActivity activity = start((Intent) c[0]);
            assertTrue(MusicPlayerRemote.isPlaying());
            assertEquals(c[1], MusicPlayerRemote.getCurrentSong().title);
            assertEquals(c[2], MusicPlayerRemote.getPlayingQueue().size());
            assertEquals(null, activity.getIntent().getAction());  // handled once
        }
    }

    @Test
    public void aStoredPromoShowsOnTheSecondStartOnce() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        // The stored JSON holds one promo whose button opens the sale URL.
        prefs.setData("{\"show\":1,\"ads\":[{\"id\":40,\"type\":\"promo\",\"title\":\"Autumn sale\",\"text\":\"Half price\","
                + "\"btn_text\":\"Open\",\"img\":\"\",\"url\":\"https://tunebox.example/sale\"}]}");  // as LoadData stores the answer
        prefs.setShowAds(true);
        // The promo dialog must appear on the start that follows this saved count.
        prefs.setCountStart(1);
        MainActivity activity = start(null);
        Dialog promo = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADS_DIALOG")).getDialog();
        assertEquals("Autumn sale", ((TextView) promo.findViewById(R.id.title)).getText().toString());
        // The read button opens the promo's URL.
        promo.findViewById(R.id.read_btn).performClick();
        assertEquals("https://tunebox.example/sale", shadowOf(activity).getNextStartedActivity().getDataString());
        prefs.setCountStart(7);  // the next start that shows promos: this one was opened
        assertEquals(null, start(null).getSupportFragmentManager().findFragmentByTag("ADS_DIALOG"));
    }

    @Test
    public void anUpdateOfferOpensTheDownloadAndMarksSettings() {
        MainActivity activity = start(null);
        // Offers version R-2.1.700 with its download URL. Its positive button must open that URL,
        // and a later start must show the icon on drawer bottom item 0.
        activity.update("R-2.1.700", "https://tunebox.example/app-2.1.700.apk", "0f1e", "Faster start");
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        DialogActionExtKt.getActionButton(offer, WhichButton.POSITIVE).performClick();
        assertEquals("https://tunebox.example/app-2.1.700.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // A fresh start is laid out by hand so the drawer's bottom rows exist.
        RecyclerView items = start(null).findViewById(R.id.navigation_item_bottom);
        items.measure(0, 0);
        items.layout(0, 0, 320, 1000);
        assertEquals(View.VISIBLE, items.findViewHolderForAdapterPosition(0).itemView.findViewById(com.vk.sdk.R.id.icon).getVisibility());
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MainActivity activity = start(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is fully open when back is pressed, and back
        // closes it instead of finishing.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(Gravity.START, false);  // the slide ends on the next frames, which a test doesn't draw
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlbumIntentPlaysTheAlbum() {
        long albumId = 0;
        MainActivity first = start(null);
        list(first).findViewHolderForAdapterPosition(0).itemView.performClick();
        albumId = MusicPlayerRemote.getCurrentSong().albumId;
        MusicPlayerRemote.pauseSong();
        // The albumId comes from the song that row 0 started. Position 2 of that album is Gamma.
        start(new Intent(Intent.ACTION_VIEW).setType(MediaStore.Audio.Albums.CONTENT_TYPE).putExtra("albumId", albumId).putExtra("position", 2));
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
    }

    /** Starts on the VK screens, signed in to a user of the sample VK data. */
    private MainActivity startSignedIn(String login, String password, int id) throws Exception {
        // Clearing both properties before the reset makes VKServer start from data other than the
        // default that setUp set.
        System.clearProperty(VKServer.DATA_PROPERTY);
        System.clearProperty(VKServer.SAVE_PROPERTY);
        VKServer.reset();
        // Signs in as the given user and saves the owner id and VK chooser, so start() opens on
        // the VK screens.
        VKSdk.login(VKServer.get().auth(login, password).getString("access_token"), id);
        PreferenceHelper.getInstance(app).setOwnerId(id);
        PreferenceHelper.getInstance(app).setLastMusicChooser(1);
        return start(null);
    }

    private static String row(MainActivity activity, int position) {
        // Title text of the row at that position on the current page.
        return ((TextView) list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void vkScreensListMyAudioFriendsAndGroups() throws Exception {
        MainActivity activity = startSignedIn("anna@example.org", "anna-pass", 1001);
        // The VK start page lists the user's 3 audios, with "Low Tide" first.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals("Low Tide", row(activity, 0));
        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_friends);
        shadowOf(Looper.getMainLooper()).idle();
        // The friends page lists 2 entries and the groups page 1.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Boris Ivanov", row(activity, 0));
        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_groups);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Evening Radio", row(activity, 0));
    }

    /** Signed in and not in the app's group (R.integer.group_id), the user is offered to join it. */
    @Test
    public void theAppGroupIsJoinedFromItsOffer() throws Exception {
        // Saved share data holds one subscription offer labelled "Join". User 1003, who is not a
        // member of group 2001, gets it when the activity starts.
        PreferenceHelper.getInstance(app).setShareData("{\"ads\":[{\"id\":5,\"type\":\"subscription\",\"title\":\"Our group\",\"btn_text\":\"Join\"}]}");
        MainActivity activity = startSignedIn("vera@example.org", "vera-pass", 1003);
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADS_DIALOG");
        Button join = offer.getDialog().findViewById(R.id.read_btn);
        assertEquals("Join", join.getText().toString());
        // Joining must make groups.isMember report 1 for group 2001, show "Thank you!" and set the
        // preference checked below.
        join.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VKServer.get().call("groups.isMember", Map.of("group_id", 2001), VKSdk.getAccessToken()).getInt("response"));
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceHelper.getInstance(app).isShowSunGroup());
    }
}
