package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's default data source factory (files, content and http): the context the
 * platform player opens the uri with.
 */
public final class DefaultDataSourceFactory {
    public final Context context;

    public DefaultDataSourceFactory(Context context) {
        this.context = context.getApplicationContext();
    }
}
