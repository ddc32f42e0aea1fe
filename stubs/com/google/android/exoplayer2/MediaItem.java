package com.google.android.exoplayer2;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer's media item: the uri to play.
 */
public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(Uri.parse(uri));
    }
}
