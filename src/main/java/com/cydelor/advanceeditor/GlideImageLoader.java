/*
 * Adapts the editor's ImageLoader interface to Glide, loading a path into an ImageView. With null
 * options Glide's defaults apply. Otherwise the placeholder and any chosen disk cache strategy are
 * applied, and paths ending in gif are loaded as animated GIFs.
 */
package com.cydelor.advanceeditor;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.advanceditor.editbase.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void load(Context context, String path, ImageView imageView, LoadOptions
            options) {
        if (options == null) {
            // Without options there is no placeholder and no cache override.
            Glide.with(context).load(path).into(imageView);
        } else {
            RequestOptions requestOptions = new RequestOptions().placeholder(options.placeholderRes);
            // Each Strategy value maps to the DiskCacheStrategy of the same name; a null strategy
            // keeps Glide's default.
            if (options.strategy != null) {
                if (options.strategy == Strategy.ALL) {
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                } else if (options.strategy == Strategy.DATA) {
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                } else if (options.strategy == Strategy.RESOURCE) {
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                } else if (options.strategy == Strategy.NONE) {
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                }
            }
            // The suffix check is on the raw path, so photo.gif loads through asGif, while a null
            // or empty path takes the plain load.
            if (!TextUtils.isEmpty(path) && path.endsWith("gif")) {
                Glide.with(context).asGif().load(path).apply(requestOptions).into(imageView);
            } else {
                Glide.with(context).load(path).apply(requestOptions).into(imageView);
            }
        }
    }
}
