/*
 * Builder.from wraps a request manager and a URL; the context is not used. build returns a Glide
 * request that keeps the downloaded source on disk and shows the image without animation.
 */
package com.raldelix.appplayer.glide;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** A VK playlist's photo or one of its thumbnails, by its URL. */
public class SongPlaylistGlideRequest {

    public static class Builder {
        private final RequestManager requestManager;
        private final String url;

        private Builder(RequestManager requestManager, String url) {
            this.requestManager = requestManager;
            this.url = url;
        }

        public static Builder from(Context context, RequestManager requestManager, String url) {
            return new Builder(requestManager, url);
        }

        public DrawableRequestBuilder<String> build() {
            // SOURCE caches the original download, so a photo is fetched once and later sizes are
            // made from the disk copy.
            return requestManager.load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate();
        }
    }
}
