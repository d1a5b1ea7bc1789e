package com.raldelix.appplayer.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.raldelix.appplayer.ui.activities.MainActivity;
import com.raldelix.appplayer.ui.fragments.mainactivity.VKMyFragment;

/** Opens the screens the menus lead to. */
public class NavigationUtil {

    /** Shows the VK search results for the query on the main screen (back returns). */
    public static void goToVKSearch(Activity activity, String query) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setCurrentFragment(VKMyFragment.newInstance(query), true, 0);
        }
    }

    /** Opens the main screen with the album intent that plays the album. */
    public static void goToAlbum(Activity activity, long albumId) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .setType(MediaStore.Audio.Albums.CONTENT_TYPE).putExtra("albumId", albumId));
    }

    /** Opens the main screen with the artist intent that plays the artist's songs. */
    public static void goToArtist(Activity activity, long artistId) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .setType(MediaStore.Audio.Artists.CONTENT_TYPE).putExtra("artistId", artistId));
    }
}
