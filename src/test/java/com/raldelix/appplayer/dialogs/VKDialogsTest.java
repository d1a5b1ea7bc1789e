/*
 * Exercises the VK dialogs and bottom-sheet menus against VKServer's data kept in a per-test
 * temporary folder: sign-in through AuthDialog, the sync count and sync, VK playlists from
 * creation to deletion and across rotation, following another owner's playlist, sharing,
 * unsubscribing, cache deletion, song details, radio and My Audio changes. setUp fills the data
 * with VKTestData.fill and builds an activity; most tests then sign in as user 7. Results are read
 * back through the saved data file, preferences, the cache database, toasts and view state, so
 * each action must reach the server's store before its assertion runs.
 */
package com.raldelix.appplayer.dialogs;

import static com.raldelix.appplayer.dialogs.VKTestData.click;
import static com.raldelix.appplayer.dialogs.VKTestData.idle;
import static com.raldelix.appplayer.dialogs.VKTestData.saved;
import static com.raldelix.appplayer.dialogs.VKTestData.show;
import static com.raldelix.appplayer.dialogs.VKTestData.tapMiddleOf;
import static com.raldelix.appplayer.dialogs.VKTestData.waitFor;
import static com.raldelix.appplayer.dialogs.VKTestData.wordBeside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentFilter;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.interfaces.AuthFinishedReceiver;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.model.vk.Group;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.service.DownloadService;
import com.raldelix.appplayer.ui.activities.SettingsActivityNew;
import com.raldelix.appplayer.service.PlayingService;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VKDialogsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The data goes into this test's own TemporaryFolder before the activity exists;
        // saved(folder.getRoot()) later reads changes from the same folder.
        VKTestData.fill(folder.getRoot());
        activity = VKTestData.activity();
    }

    private Song song(int id) throws Exception {
        // Asks the server for audio "7_" + id with the current access token, so callers must be
        // signed in; song(2) asks for "7_2".
        JSONObject answer = VKServer.get().call("audio.getById", Map.of("audios", "7_" + id), VKSdk.getAccessToken());
        return AudioUtils.parseJSONResponseToSong(answer);
    }

    private static void clickRow(MaterialDialog dialog, int position) {
        // Lays the list out at 1000×2000 so the holder at that position exists, then clicks its
        // row and lets the main looper run.
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Fills login "me" and the given password, taps login and waits until either the dialog
     * closes, which success does, or the progress bar hides, which an error does.
     */
    private MaterialDialog signInWith(String password) throws Exception {
        MaterialDialog dialog = show(activity, new AuthDialog());
        ((TextView) dialog.findViewById(R.id.input_email)).setText("me");
        ((TextView) dialog.findViewById(R.id.input_password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
        View progress = dialog.findViewById(R.id.progress);
        waitFor(() -> !dialog.isShowing() || progress.getVisibility() == View.GONE);
        return dialog;
    }

    @Test
    public void signsInWithLoginAndPassword() throws Exception {
        // With "pw" both sign-in steps finish: the dialog is dismissed, VKSdk holds a session and
        // owner id 7 is stored.
        MaterialDialog dialog = signInWith("pw");
        assertFalse(dialog.isShowing());
        assertTrue(VKSdk.isLoggedIn());
        assertEquals(7, PreferenceHelper.getInstance(activity).getOwnerId());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysSignedOut() throws Exception {
        // A wrong password ends the first step: the server's error_description is toasted, the
        // dialog hears "error" and stays open.
        MaterialDialog dialog = signInWith("wrong");
        assertTrue(dialog.isShowing());
        assertEquals("Username or password is incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(VKSdk.isLoggedIn());
    }

    @Test
    public void closingTheSignInDialogIsHeardAsCancel() {
        // A one-element array lets the anonymous receiver write its result; -1 marks cancel, 100
        // logout, any other value a user id.
        int[] heard = {0};
        activity.registerReceiver(new AuthFinishedReceiver() {
            public void onAuthFinish(int userId) { heard[0] = userId; }
            public void onLogoutFinish() { heard[0] = 100; }
            public void onAuthCancel() { heard[0] = -1; }
        }, new IntentFilter("auth_service.auth_finished"));
        MaterialDialog dialog = show(activity, new AuthDialog());
        // Close is reached as the word beside the close button and tapped at its middle.
        TextView word = wordBeside(dialog.findViewById(R.id.btn_close));
        assertEquals("Close", word.getText().toString());
        tapMiddleOf(word);
        // Closing must broadcast on auth_service.auth_finished in a form the receiver treats as a
        // cancel.
        assertEquals(-1, heard[0]);
        assertFalse(dialog.isShowing());
    }

    /** Settings → Songs to sync (signed in; signed out it asks to sign in), then Settings → Sync. */
    @Test
    public void songsToSyncAreChosenInHundredsAndTheNextSyncTakesThatMany() throws Exception {
        SettingsActivityNew settings = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        idle();
        // The settings activity's first fragment is taken to be the preference screen; idle lets
        // it attach first.
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        preferences.findPreference("sync_count").performClick();
        // Signed out, the sync count preference only shows a toast.
        assertEquals("Sign in to VK first", ShadowToast.getTextOfLatestToast());
        VKTestData.signIn(activity);
        preferences.findPreference("sync_count").performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("COUNT_MY_AUDIO")).getDialog();
        SeekBar seek = dialog.findViewById(R.id.seek_arc);
        TextView label = dialog.findViewById(R.id.timer_display);
        assertEquals(3, seek.getMax()); // 250 audios: 100, 200, all
        assertEquals("All songs", label.getText().toString());
        seek.setProgress(1);
        assertEquals("100 songs", label.getText().toString());
        click(dialog, WhichButton.POSITIVE);
        assertEquals(100, PreferenceHelper.getInstance(activity).getCountMyAudio());

        // A fresh cache folder is set before sync so downloaded files land in this test's
        // temporary folder.
        PreferenceHelper.getInstance(activity).setCachePath(folder.newFolder("files").getPath());
        preferences.findPreference("sync").performClick();
        // Sync only starts DownloadService; Robolectric doesn't run started services, so the test
        // builds one from the next started intent and calls startCommand itself.
        DownloadService service = Robolectric.buildService(DownloadService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        idle();
        // Once downloading stops, the cache must hold exactly the chosen 100 songs, not all 250.
        waitFor(() -> !service.isDownloading());
        assertEquals(100, CacheSongsDatabaseService.getAllCacheSongs().size());
    }

    /**
     * The first playlist in the saved file, or null when none is left, so it shows what the server
     * stored.
     */
    private JSONObject playlist() throws Exception {
        JSONArray playlists = saved(folder.getRoot()).getJSONArray("playlists");
        return playlists.length() == 0 ? null : playlists.getJSONObject(0);
    }

    @Test
    public void vkPlaylistCreatedWithSongsAddedToRenamedAndDeleted() throws Exception {
        VKTestData.signIn(activity);
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song(1));
        // Creating from song 1 must both make the playlist and put 7_1 in it.
        MaterialDialog create = show(activity, CreateVKPlaylistDialog.create(activity, songs));
        ((TextView) create.findViewById(R.id.actionNewPlaylist)).setText("Morning");
        click(create, WhichButton.POSITIVE);
        assertFalse(create.isShowing());
        assertEquals("Morning", playlist().getString("title"));
        assertEquals("[\"7_1\"]", playlist().getJSONArray("audios").toString());

        MaterialDialog add = show(activity, AddToVKPlaylistDialogNew.create(song(2)));
        // Row 1 is the first playlist; row 0 opens the create dialog, as
        // newPlaylistRowOpensTheCreateDialog shows.
        clickRow(add, 1);
        assertFalse(add.isShowing());
        // The added audio goes in front: 7_2 before 7_1.
        assertEquals("[\"7_2\",\"7_1\"]", playlist().getJSONArray("audios").toString());

        // The server-assigned id is what rename and delete need.
        int id = playlist().getInt("id");
        MaterialDialog rename = show(activity, RenameVKPlaylistDialog.create(activity, "Morning", 7, id));
        ((TextView) rename.findViewById(R.id.actionNewPlaylist)).setText("Evening");
        click(rename, WhichButton.POSITIVE);
        assertEquals("Evening", playlist().getString("title"));

        click(show(activity, DeleteVKPlaylistDialog.create(activity, "Evening", 7, id)), WhichButton.POSITIVE);
        assertEquals(null, playlist());
    }

    /** Rotating the screen makes each playlist dialog again from its arguments, and Create still works. */
    @Test
    public void playlistDialogsAreMadeAgainWhenTheScreenRotates() throws Exception {
        VKTestData.signIn(activity);
        // The controller is kept so recreate() can rebuild the activity; the dialogs then come
        // back as new fragment instances and must restore themselves from their arguments.
        ActivityController<AppCompatActivity> rotating = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity before = rotating.get();
        DialogFragment[] dialogs = {CreateVKPlaylistDialog.create(before, song(1)), RenameVKPlaylistDialog.create(before, "Morning", 7, 1),
                DeleteVKPlaylistDialog.create(before, "Morning", 7, 1), RenamePlaylistDialog.create(before, 1, "Mix")};
        // Tags shown0 to shown3 let each dialog be found again after recreation.
        for (int i = 0; i < dialogs.length; i++) dialogs[i].show(before.getSupportFragmentManager(), "shown" + i);
        idle();
        rotating.recreate();
        idle();
        FragmentManager after = rotating.get().getSupportFragmentManager();
        for (int i = 0; i < dialogs.length; i++) assertTrue(((DialogFragment) after.findFragmentByTag("shown" + i)).getDialog().isShowing());
        // The rebuilt Create dialog must still carry song 1: confirming puts 7_1 in the new
        // playlist.
        MaterialDialog create = (MaterialDialog) ((DialogFragment) after.findFragmentByTag("shown0")).getDialog();
        ((TextView) create.findViewById(R.id.actionNewPlaylist)).setText("Morning");
        click(create, WhichButton.POSITIVE);
        assertFalse(create.isShowing());
        assertEquals("[\"7_1\"]", playlist().getJSONArray("audios").toString());
    }

    @Test
    public void newPlaylistRowOpensTheCreateDialog() throws Exception {
        VKTestData.signIn(activity);
        Song two = song(2);
        VKSdk.logout();  // the playlists can't be read: the list says so
        MaterialDialog failed = show(activity, AddToVKPlaylistDialogNew.create(two));
        // A failed load hides the progress bar and shows a generic error toast.
        assertEquals(View.GONE, failed.findViewById(R.id.progress).getVisibility());
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        failed.dismiss();
        VKTestData.signIn(activity);
        MaterialDialog add = show(activity, AddToVKPlaylistDialogNew.create(two));
        // Row 0 is the new-playlist row: it closes this dialog and opens the one tagged
        // CREATE_PLAYLIST.
        clickRow(add, 0);
        idle();
        assertFalse(add.isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CREATE_PLAYLIST"));
    }

    @Test
    public void songIsSharedToAFriend() throws Exception {
        VKTestData.signIn(activity);
        MaterialDialog dialog = show(activity, ShareVKSongDialogNew.create(song(1)));
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Choosing a friend shows the message box under the list.
        clickRow(dialog, 1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottomContainer).getVisibility());
        ((TextView) dialog.findViewById(R.id.editText)).setText("Listen");
        dialog.findViewById(R.id.sendButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The message lands in the saved data with the chosen friend's id as peer_id, the typed
        // text and the song as its attachment.
        JSONObject message = saved(folder.getRoot()).getJSONArray("messages").getJSONObject(0);
        assertEquals(9, message.getInt("peer_id"));
        assertEquals("Listen", message.getString("text"));
        assertEquals("audio7_1_k1", message.getString("attachment"));
    }

    @Test
    public void unsubscribesFromAFriendAndAGroup() throws Exception {
        VKTestData.signIn(activity);
        Friends boris = new Friends().parse(new JSONObject(Map.of("id", 8, "first_name", "Boris")));
        click(show(activity, UnsubVKFriendsDialog.create(boris)), WhichButton.POSITIVE);
        Group club = new Group().parse(new JSONObject(Map.of("id", 20, "name", "Guitar Club")));
        click(show(activity, UnsubVKGroupDialog.create(club)), WhichButton.POSITIVE);
        // After unsubscribing from friend 8 and group 20, user 7's saved friends hold only 9 and
        // the groups are empty.
        JSONObject me = saved(folder.getRoot()).getJSONArray("users").getJSONObject(0);
        assertEquals("[9]", me.getJSONArray("friends").toString());
        assertEquals("[]", me.getJSONArray("groups").toString());
    }

    @Test
    public void songRemovedFromTheCacheThenTheWholeCacheCleared() throws Exception {
        VKTestData.signIn(activity);
        ArrayList<Song> songs = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            Song song = song(id);
            // Each song gets an empty file named by getCacheName in the cache path and a database
            // row, so it counts as cached on disk and in the database.
            assertTrue(new File(PreferenceHelper.getInstance(activity).getCachePath(), song.getCacheName()).createNewFile());
            CacheSongsDatabaseService.addCache(song);
            songs.add(song);
        }
        // Deleting one song must remove its file, so isCached turns false, and its row, leaving
        // two.
        click(show(activity, DeleteCacheSongsDialog.create(songs.get(0))), WhichButton.POSITIVE);
        assertFalse(songs.get(0).isCached(activity));
        assertEquals(2, CacheSongsDatabaseService.getAllCacheSongs().size());

        // The cache-wide delete gets the current rows and must clear them along with both
        // remaining files.
        click(show(activity, DeleteVKSongCachedDialog.create(CacheSongsDatabaseService.getAllCacheSongs())), WhichButton.POSITIVE);
        assertTrue(CacheSongsDatabaseService.getAllCacheSongs().isEmpty());
        assertFalse(songs.get(1).isCached(activity) || songs.get(2).isCached(activity));
    }

    @Test
    public void detailsOfAVKSongAreReadFromItsLink() throws Exception {
        VKTestData.signIn(activity);
        MaterialDialog dialog = show(activity, SongDetailDialog.create(song(1)));
        View list = dialog.findViewById(R.id.listParam);
        // The details come in after the dialog is shown; the parameter list turns visible once
        // they have been read from the song's link.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("Paper Moon", text(dialog, R.id.file_name));
        assertEquals("01:00", text(dialog, R.id.track_length));
        assertEquals("128 kb/s", text(dialog, R.id.bitrate));
        assertEquals("44100 Hz", text(dialog, R.id.sampling_rate));
    }

    /** Adds a row to the VK data (the server reads it again) and signs in as user 7. */
    private void addToData(String table, String row) throws Exception {
        File file = new File(folder.getRoot(), "vk.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // Creates the table's array when the data has none, then appends the row; put returns the
        // object, so getJSONArray reads the array just stored.
        data.put(table, data.optJSONArray(table) == null ? new JSONArray() : data.getJSONArray(table)).getJSONArray(table).put(new JSONObject(row));
        Files.write(file.toPath(), data.toString().getBytes());
        VKServer.reset();
        VKTestData.signIn(activity);
    }

    /** Shows a bottom-sheet menu (in the main screen's theme) and taps one of its items. */
    private void tap(DialogFragment menu, int item) {
        // The theme is set before show because the sheet's views take their attributes when they
        // are inflated.
        activity.setTheme(R.style.Theme_AppPlayer_Main);
        menu.show(activity.getSupportFragmentManager(), "menu");
        idle();
        // The item must be visible in this menu before it is clicked, so a hidden action fails
        // here instead of being clicked anyway.
        assertEquals(View.VISIBLE, menu.requireView().findViewById(item).getVisibility());
        menu.requireView().findViewById(item).performClick();
        idle();
    }

    @Test
    public void radioFromASongPlaysItsSimilarAudio() throws Exception {
        // Owner 9's audio is the only other song in the data, and radio from song 1 is expected to
        // queue just it.
        addToData("audios", "{\"id\":1,\"owner_id\":9,\"artist\":\"Mila Grey\",\"title\":\"Glass Garden\",\"duration\":60,\"url\":\"file:m/1.mp3\"}");
        // PlayingService is bound so MusicPlayerRemote has a player to queue and play on.
        PlayingService.bind();
        tap(MenuSongDialog.Companion.create(song(1), MenuSongDialog.MENU_SONG), R.id.actionSearchSimilar);
        assertEquals(1, MusicPlayerRemote.getPlayingQueue().size());
        assertEquals("Glass Garden", MusicPlayerRemote.getCurrentSong().getTitle());
        assertTrue(MusicPlayerRemote.isPlaying());
    }

    @Test
    public void songAddedToAndDeletedFromMyAudioThroughItsMenu() throws Exception {
        // A song of another owner, 9, with no url, to be added to user 7's audio.
        addToData("audios", "{\"id\":1,\"owner_id\":9,\"artist\":\"Mila Grey\",\"title\":\"Glass Garden\",\"duration\":60}");
        Song other = AudioUtils.parseJSONResponseToSong(VKServer.get().call("audio.getById", Map.of("audios", "9_1"), VKSdk.getAccessToken()));
        tap(MenuSongDialog.Companion.create(other, MenuSongDialog.MENU_SONG), R.id.actionAdd);
        JSONObject added = saved(folder.getRoot()).getJSONArray("audios").getJSONObject(0);
        assertEquals("Glass Garden", added.getString("title"));
        assertEquals(7, added.getInt("owner_id"));

        tap(MenuSongDialog.Companion.create(song(1), MenuSongDialog.MENU_SONG), R.id.actionRemove);
        // Removing asks first: the DELETE_SONGS dialog must be confirmed.
        click((MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DELETE_SONGS")).getDialog(), WhichButton.POSITIVE);
        // Once deleted, audio.getById for 7_1 is expected to parse to Song.EMPTY_SONG.
        assertEquals(Song.EMPTY_SONG, song(1));
    }

    @Test
    public void anotherUsersPlaylistFollowedThenUnfollowed() throws Exception {
        // A playlist of owner 8 holding audio 7_3, to be followed by user 7.
        addToData("playlists", "{\"id\":4,\"owner_id\":8,\"title\":\"Picks\",\"access_key\":\"p4\",\"photo\":\"\",\"audios\":[\"7_3\"]}");
        tap(MenuPlaylistDialog.Companion.create(playlist(8)), R.id.actionAddPlaylist);
        // Following makes a copy in user 7's playlists that keeps its one audio and records owner
        // 8 as the original.
        VKPlaylist mine = playlist(7);
        assertEquals("Picks", mine.getTitle());
        assertEquals(1, mine.getCount());
        assertEquals(8, mine.getOriginalOwnerId());

        // A menu made without a playlist is shown to check that it dismisses itself.
        MenuPlaylistDialog.Companion.create().show(activity.getSupportFragmentManager(), "none");
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("none"));  // no playlist: the menu closes
        tap(MenuPlaylistDialog.Companion.create(mine), R.id.actionUnfollow);
        // Unfollowing asks through the DELETE_VK_PLAYLIST dialog before the copy is removed.
        click((MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DELETE_VK_PLAYLIST")).getDialog(), WhichButton.POSITIVE);
        assertEquals(null, playlist(7));
    }

    /**
     * The owner's first playlist as the server lists it, or null when there is none; it needs a
     * signed-in token.
     */
    private VKPlaylist playlist(int owner) {
        ArrayList<VKPlaylist> got = AudioUtils.parseJSONResponsePlaylistToList(
                VKServer.get().call("audio.getPlaylists", Map.of("owner_id", owner), VKSdk.getAccessToken()));
        return got.isEmpty() ? null : got.get(0);
    }

    @Test
    public void friendsAreSearchedByName() throws Exception {
        VKTestData.signIn(activity);
        MaterialDialog dialog = show(activity, ShareVKSongDialogNew.create(song(1)));
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        ((TextView) dialog.findViewById(R.id.textSearch)).setText("sok");
        // The friends list filters as the text changes; idle lets the filter apply before the
        // count is read.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(dialog, 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottomContainer).getVisibility());
        ((TextView) dialog.findViewById(R.id.textSearch)).setText("nobody");
        idle();
        // With no match the list is hidden and the empty view says so.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Nothing here", ((TextView) dialog.findViewById(R.id.empty)).getText().toString());
    }

    /**
     * Keeps what follows the first ": ", so "Label: value" gives "value"; a row without ": " gives
     * everything from index 1, since indexOf returns -1.
     */
    private static String text(MaterialDialog dialog, int id) {
        String row = ((TextView) dialog.findViewById(id)).getText().toString();
        return row.substring(row.indexOf(": ") + 2);
    }
}
