package com.raldelix.appplayer.util.color;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colours of the playing song's cover for the notification and the player.
 */
public class MediaNotificationProcessor {

    private final int primaryCoverColor;

    public MediaNotificationProcessor(Bitmap cover) {
        primaryCoverColor = cover == null ? Color.DKGRAY : Bitmap.createScaledBitmap(cover, 1, 1, true).getPixel(0, 0);
    }

    public int getPrimaryCoverColor() {
        return primaryCoverColor;
    }
}
