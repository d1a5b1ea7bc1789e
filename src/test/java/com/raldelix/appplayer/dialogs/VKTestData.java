package com.raldelix.appplayer.dialogs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Test helpers: a VK data set in a folder (its changes saved to vk-saved.json), sign-in, dialog clicks. */
public final class VKTestData {
    private VKTestData() {
    }

    /**
     * User 7 (login "me", password "pw") with friends 8 and 9, group 20 and 250 audios; audio 1 is
     * "Mila Grey - Paper Moon", a short MP3 (128 kb/s, 44100 Hz) in the folder.
     */
    static void fill(File folder) throws Exception {
        StringBuilder audios = new StringBuilder("{\"id\":1,\"owner_id\":7,\"artist\":\"Mila Grey\",\"title\":\"Paper Moon\",\"duration\":60,\"access_key\":\"k1\",\"url\":\"file:m/1.mp3\"}");
        for (int i = 2; i <= 250; i++) {
            audios.append(",{\"id\":").append(i).append(",\"owner_id\":7,\"artist\":\"A\",\"title\":\"T").append(i).append("\",\"duration\":60,\"url\":\"file:m/1.mp3\"}");
        }
        serve(folder, "{\"users\":[{\"id\":7,\"login\":\"me\",\"password\":\"pw\",\"first_name\":\"Me\",\"friends\":[8,9],\"groups\":[20]},"
                + "{\"id\":8,\"login\":\"b\",\"password\":\"x\",\"first_name\":\"Boris\",\"last_name\":\"Ivanov\",\"friends\":[7]},"
                + "{\"id\":9,\"login\":\"v\",\"password\":\"x\",\"first_name\":\"Vera\",\"last_name\":\"Sokolova\",\"friends\":[7]}],"
                + "\"groups\":[{\"id\":20,\"name\":\"Guitar Club\"}],\"audios\":[" + audios + "]}");
        new File(folder, "m").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "m/1.mp3"))) {
            for (int i = 0; i < 40; i++) { // MPEG-1 layer III frames, 128 kb/s, 44100 Hz: 417 bytes each
                out.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x00});
                out.write(new byte[413]);
            }
        }
    }

    /** Serves the VK data (JSON text) from folder/vk.json; nobody is signed in. */
    public static void serve(File folder, String json) throws Exception {
        File data = new File(folder, "vk.json");
        Files.write(data.toPath(), json.getBytes());
        System.setProperty(VKServer.DATA_PROPERTY, data.getPath());
        System.setProperty(VKServer.SAVE_PROPERTY, new File(folder, "vk-saved.json").getPath());
        VKServer.reset();
        VKSdk.logout();
    }

    /** Signs in user 7 (login "me", password "pw"). */
    public static void signIn(Context context) throws Exception {
        VKSdk.login(VKServer.get().auth("me", "pw").getString("access_token"), 7);
        PreferenceHelper.getInstance(context).setOwnerId(7);
    }

    /** My VK audio as AudioService reads it. */
    public static ArrayList<Song> myAudio(Context context) {
        ArrayList<Song> got = new ArrayList<>();
        new AudioService(context).getMyAudio(0, new AudioService.ListenerSongs() {
            @Override
            public void onCompleteSongs(ArrayList<Song> songs) {
                got.addAll(songs);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        return got;
    }

    /** The VK data as the server last saved it. */
    static JSONObject saved(File folder) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(folder, "vk-saved.json").toPath())));
    }

    public static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    public static MaterialDialog show(AppCompatActivity activity, DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        idle();
        return (MaterialDialog) fragment.getDialog();
    }

    static void click(MaterialDialog dialog, WhichButton which) {
        DialogActionExtKt.getActionButton(dialog, which).performClick();
        idle();
    }

    /** The word laid on a wordless button (its frame's next child), shown beside the square it draws. */
    public static TextView wordBeside(ImageView button) {
        TextView word = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
        RectF square = new RectF(button.getDrawable().getBounds());
        button.getImageMatrix().mapRect(square);
        assertTrue(word.isShown() && word.getWidth() > 0);
        assertTrue(word.getLeft() >= button.getLeft() + button.getPaddingLeft() + square.right);
        return word;
    }

    /** A finger's tap on the middle of the view, through its window. */
    public static void tapMiddleOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
