package com.raldelix.appplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.TextView;

import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.service.MusicService;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.appplayer.ui.fragments.mainactivity.LibraryFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.folders.FoldersFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File music = Files.createTempDirectory("music").toFile();
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            Files.write(new File(music, name + ".mp3").toPath(), new byte[16000 * 10]);
        }
        System.setProperty(MediaStoreProvider.MUSIC_DIR_PROPERTY, music.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
    }

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        return list;
    }

    @Test
    public void startsOnSongsAndEachBottomItemShowsItsList() {
        MainActivity activity = start(null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LibraryFragment);
        assertEquals(3, list(activity).getAdapter().getItemCount());
        BottomNavigationView bar = activity.getBottomNavigationView();
        bar.setSelectedItemId(R.id.action_album);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        bar.setSelectedItemId(R.id.action_folder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FoldersFragment);
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aRowPlaysItsListAndTheMiniPlayerPlaysAndPauses() {
        MainActivity activity = start(null);
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(3, MusicPlayerRemote.getPlayingQueue().size());
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());
        activity.findViewById(R.id.mini_player_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerRemote.isPlaying());
        activity.findViewById(R.id.mini_player_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MainActivity activity = start(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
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
        start(new Intent(Intent.ACTION_VIEW).setType(MediaStore.Audio.Albums.CONTENT_TYPE).putExtra("albumId", albumId).putExtra("position", 2));
        assertTrue(MusicPlayerRemote.isPlaying());
        assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
    }

    /** Starts on the VK screens, signed in to a user of the sample VK data. */
    private MainActivity startSignedIn(String login, String password, int id) throws Exception {
        System.clearProperty(VKServer.DATA_PROPERTY);
        System.clearProperty(VKServer.SAVE_PROPERTY);
        VKServer.reset();
        VKSdk.login(VKServer.get().auth(login, password).getString("access_token"), id);
        PreferenceHelper.getInstance(app).setOwnerId(id);
        PreferenceHelper.getInstance(app).setLastMusicChooser(1);
        return start(null);
    }

    private static String row(MainActivity activity, int position) {
        return ((TextView) list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void vkScreensListMyAudioFriendsAndGroups() throws Exception {
        MainActivity activity = startSignedIn("anna@example.org", "anna-pass", 1001);
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals("Low Tide", row(activity, 0));
        activity.getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_friends);
        shadowOf(Looper.getMainLooper()).idle();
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
        PreferenceHelper.getInstance(app).setShareData("{\"ads\":[{\"id\":5,\"type\":\"subscription\",\"title\":\"Our group\",\"btn_text\":\"Join\"}]}");
        MainActivity activity = startSignedIn("vera@example.org", "vera-pass", 1003);
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADS_DIALOG");
        Button join = offer.getDialog().findViewById(R.id.read_btn);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VKServer.get().call("groups.isMember", Map.of("group_id", 2001), VKSdk.getAccessToken()).getInt("response"));
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceHelper.getInstance(app).isShowSunGroup());
    }
}
