package com.raldelix.appplayer.glide;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.adapter.CoverAdapter;

import java.io.File;

/**
 * The small cover of a song: the cover chosen for it (saved under RelaxPlayer/Cover), else its VK
 * album cover, else the media store's album art (unless the media store is to be ignored).
 */
public class SongMiniGlideRequest {

    public static class Builder {
        private final RequestManager requestManager;
        private final Song song;
        private boolean ignoreMediaStore;

        private Builder(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public static Builder from(RequestManager requestManager, Song song) {
            return new Builder(requestManager, song);
        }

        /** VK songs have no album art in the media store: it is not asked for them. */
        public Builder checkIgnoreMediaStore(Context context) {
            ignoreMediaStore = song == null || song.getUrl() != null;
            return this;
        }

        public DrawableRequestBuilder<String> build() {
            String model = null;
            if (song != null) {
                File chosen = CoverAdapter.coverFile(song);
                if (chosen.exists()) model = chosen.getPath();
                else if (song.getAlbumCover() != null && !song.getAlbumCover().isEmpty()) model = song.getAlbumCover();
                else if (!ignoreMediaStore) model = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.albumId).toString();
            }
            return requestManager.load(model).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
        }
    }
}
