package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loading is left to the host app; EditConfig.loadImage delegates here.
 */
public interface ImageLoader {

    /**
     * Loads the image at url into img.
     *
     * @param context Context
     * @param url     image url
     * @param img     target image view
     * @param opts    load options
     */
    void load(Context context, String url, ImageView img, LoadOptions opts);

    enum Strategy {
        NONE,
        DATA,
        RESOURCE,
        ALL
    }

    class LoadOptions {
        /**
         * 0 means no placeholder resource.
         */
        public int placeholderRes = 0;
        /**
         * null means no strategy is given; the loader picks its own.
         */
        public Strategy strategy = null;
    }
}
