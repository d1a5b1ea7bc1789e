/*
 * Runs the cover chooser end to end under Robolectric with native graphics: a locally started
 * CoverServer answers the cover URL, the music folder is empty, and the VK sample data is signed
 * in as user 1001. Tests open a row's song menu, pick Choose a cover, compare the centre colours
 * of the shown covers at RGB 565 precision, and check that choosing writes the cover file and
 * deleting removes it. setUp's order matters: the URL, media store, player binding and sign-in are
 * all in place before MainActivity is built and loads its list.
 */
package com.raldelix.appplayer.dialogs;

import static com.raldelix.appplayer.dialogs.VKTestData.idle;
import static com.raldelix.appplayer.dialogs.VKTestData.tapMiddleOf;
import static com.raldelix.appplayer.dialogs.VKTestData.waitFor;
import static com.raldelix.appplayer.dialogs.VKTestData.wordBeside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.PlayingService;
import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.appplayer.ui.adapter.CoverAdapter;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.backend.RelaxConstants;
import com.raldelix.stubs.covers.CoverServer;
import com.raldelix.stubs.mediastore.MediaStoreProvider;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The cover job from the start: signed in to the sample VK data, a row's menu, Choose a cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverDialogTest {
    private CoverServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = CoverServer.start();
        // COVER_URL points at the local server before the activity is built, so cover searches
        // reach it.
        RelaxConstants.COVER_URL = server.url() + "/";
        // A fresh empty temporary folder is the directory MediaStoreProvider reads, so no files
        // from other runs appear.
        System.setProperty(MediaStoreProvider.MUSIC_DIR_PROPERTY, Files.createTempDirectory("music").toString());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PlayingService.bind();
        // Clearing both properties before reset keeps another test's data or save file out of this
        // server.
        System.clearProperty(VKServer.DATA_PROPERTY);
        System.clearProperty(VKServer.SAVE_PROPERTY);
        VKServer.reset();
        // Signs in with a token taken from the server's own auth answer for user 1001, and the
        // stored owner id is set to match.
        VKSdk.login(VKServer.get().auth("anna@example.org", "anna-pass").getString("access_token"), 1001);
        PreferenceHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setOwnerId(1001);
        PreferenceHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setLastMusicChooser(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is laid out again on each poll so that its count is read from a laid-out list;
        // three rows means the data has arrived.
        waitFor(() -> laidOut(activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);  // Low Tide first
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Forces a measure and a 900×900 layout so view holders exist for visible positions before
     * findViewHolderForAdapterPosition is called.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 900, 900);
        return list;
    }

    /**
     * Takes the last added fragment to be the dialog just opened, which holds as long as each menu
     * or dialog is added after the previous one.
     */
    private DialogFragment newest() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    /** The first row's song menu. */
    private View songMenu() {
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_view));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        // After idle the menu fragment is expected to have its view; requireView throws otherwise.
        idle();
        return newest().requireView();
    }

    /** Song menu → Choose a cover, once the search has answered. */
    private DialogFragment chooseCover() throws InterruptedException {
        songMenu().findViewById(R.id.actionChooseCover).performClick();
        idle();
        DialogFragment dialog = newest();
        View progress = dialog.getDialog().findViewById(R.id.progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        return dialog;
    }

    /** The colour in the middle of what the image shows, once it shows something, as RGB 565 (Glide's decoding). */
    private static int colour(ImageView image) throws InterruptedException {
        waitFor(() -> image.getDrawable() != null);
        Drawable drawable = image.getDrawable();
        // Draws the drawable into a 10×10 bitmap and samples pixel (5,5), so the colour is read
        // whatever the drawable's type or size.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 10, 10);
        drawable.draw(new Canvas(bitmap));
        return rgb565(bitmap.getPixel(5, 5));
    }

    /**
     * Keeps the top 5 red, 6 green and 5 blue bits and drops alpha, so small decoding differences
     * don't matter; 0xFF1E6091 gives red 30>>3=3, green 96>>2=24, blue 145>>3=18, packed 3<<11 |
     * 24<<5 | 18 = 6144+768+18 = 6930.
     */
    private static int rgb565(int colour) {
        return (colour >> 19 & 31) << 11 | (colour >> 10 & 63) << 5 | (colour >> 3 & 31);
    }

    @Test
    public void aCoverIsFoundChosenShownAndDeleted() throws Exception {
        DialogFragment dialog = chooseCover();
        RecyclerView grid = laidOut(dialog.getDialog().findViewById(R.id.recycler_view));
        assertEquals(2, grid.getAdapter().getItemCount());  // The Harbour Lights: Low Tide, Salt and Stone
        assertEquals(rgb565(0xFF1E6091), colour(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)));
        assertEquals(rgb565(0xFF99D98C), colour(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image)));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing closes the chooser; getDialog turns null once the fragment is dismissed.
        waitFor(() -> dialog.getDialog() == null);
        Song song = new Song();
        song.setArtist("The Harbour Lights");
        song.setTitle("Low Tide");
        // The test expects coverFile to find the chosen cover from a song that has only artist and
        // title set.
        File cover = CoverAdapter.coverFile(song);
        assertTrue(cover.exists());
        // Reopening the song menu, its image is expected to show the chosen cover's colour.
        assertEquals(rgb565(0xFF1E6091), colour(songMenu().findViewById(R.id.image)));
        newest().dismiss();

        // Delete is reached as the word beside the trash icon and tapped at its middle, as a
        // finger would; afterwards the file must be gone and the word hidden.
        TextView word = wordBeside(chooseCover().getDialog().findViewById(R.id.imageTrash));
        assertEquals("Delete", word.getText().toString());
        tapMiddleOf(word);
        assertFalse(cover.exists());
        assertFalse(word.isShown());
    }

    @Test
    public void aSearchWithNoResultsSaysSo() throws Exception {
        DialogFragment dialog = chooseCover();
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Nobody Known");
        TextView empty = dialog.getDialog().findViewById(R.id.empty);
        // The empty view is shown once the search for the first query has answered with nothing.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Nothing here", empty.getText().toString());
        assertEquals(0, ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Loft Harbour");  // no "ft." in it
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The second query is also expected to leave the grid with no results.
        assertEquals(0, ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
