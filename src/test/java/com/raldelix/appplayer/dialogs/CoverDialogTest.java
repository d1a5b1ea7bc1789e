package com.raldelix.appplayer.dialogs;

import static com.raldelix.appplayer.dialogs.VKTestData.idle;
import static com.raldelix.appplayer.dialogs.VKTestData.show;
import static com.raldelix.appplayer.dialogs.VKTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.adapter.CoverAdapter;
import com.raldelix.backend.RelaxConstants;
import com.raldelix.stubs.covers.CoverServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoverDialogTest {
    private CoverServer server;
    private AppCompatActivity activity;
    private final Song song = new Song();

    @Before
    public void setUp() throws Exception {
        server = CoverServer.start();
        RelaxConstants.COVER_URL = server.url() + "/";
        activity = VKTestData.activity();
        song.setArtist("Mila Grey");
        song.setTitle("Paper Moon");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MaterialDialog open(RecyclerView[] list) throws InterruptedException {
        MaterialDialog dialog = show(activity, CoverDialog.create(song));
        list[0] = dialog.findViewById(R.id.recycler_view);
        View progress = dialog.findViewById(R.id.progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        return dialog;
    }

    @Test
    public void coverIsSearchedChosenAndDeleted() throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        MaterialDialog dialog = open(list);
        assertEquals(2, list[0].getAdapter().getItemCount()); // Paper Moon, Glass Garden
        list[0].measure(0, 0);
        list[0].layout(0, 0, 900, 900);
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> !dialog.isShowing());
        File cover = CoverAdapter.coverFile(song);
        assertTrue(cover.getPath().endsWith("RelaxPlayer/Cover/Mila Grey_Paper Moon"));
        assertEquals(200, BitmapFactory.decodeFile(cover.getPath()).getWidth());
        assertEquals(CoverDialog.DOWNLOAD_FINISHED, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

        MaterialDialog again = open(list);
        View trash = again.findViewById(R.id.imageTrash);
        assertEquals(View.VISIBLE, trash.getVisibility());
        trash.performClick();
        idle();
        assertFalse(cover.exists());
        assertEquals(View.GONE, trash.getVisibility());
    }

    @Test
    public void aSearchWithNoResultsSaysSo() throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        MaterialDialog dialog = open(list);
        ((EditText) dialog.findViewById(R.id.editText)).setText("Nobody Known");
        TextView empty = dialog.findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Nothing here", empty.getText().toString());
        assertEquals(0, list[0].getAdapter().getItemCount());
    }
}
