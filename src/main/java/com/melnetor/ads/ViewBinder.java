/*
 * Collects the views of a native ad layout. The Builder records a root view and resource ids, and
 * build passes them to the constructor, which looks up each positive id under the root and stores
 * the results in boundViews. The ids are also kept as fields.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewBinder {
    final View rootView;
    final int titleId;
    final int iconId;
    final int bodyId;
    final int mediaId;
    final int ctaId;
    final int adChoicesId;
    final int extraId;
    final Map<String,Integer> idMap;
    final List<View> boundViews = new ArrayList<>();
    Activity activity;

    private ViewBinder(Builder builder) {
        this.rootView = builder.rootView;
        this.titleId = builder.titleId;
        this.iconId = builder.iconId;
        this.bodyId = builder.bodyId;
        this.mediaId = builder.mediaId;
        this.ctaId = builder.ctaId;
        this.adChoicesId = builder.adChoicesId;
        this.idMap = builder.idMap;
        this.activity = builder.activity;
        this.extraId = builder.extraId;
        // Ids of zero or less count as unset and are skipped. Lookups run in a fixed order of
        // title, icon, body, CTA, media and extra, then the idMap entries; adChoicesId is not
        // among them.
        if (titleId > 0) {
            // findViewById returns null when the id is not under the root, and that null is still
            // added.
            boundViews.add(rootView.findViewById(titleId));
        }
        if (iconId > 0) {
            boundViews.add(rootView.findViewById(iconId));

        }
        if (bodyId > 0) {
            boundViews.add(rootView.findViewById(bodyId));
        }
        if (ctaId > 0) {
            boundViews.add(rootView.findViewById(ctaId));
        }
        if (mediaId > 0) {
            boundViews.add(rootView.findViewById(mediaId));
        }
        if (extraId > 0) {
            boundViews.add(rootView.findViewById(extraId));
        }
        if (idMap != null) {
            // Entries come out in HashMap order, so the position of these views in boundViews is
            // not defined.
            for (Map.Entry<String, Integer> item : idMap.entrySet()) {
                if (item.getValue() > 0) {
                    boundViews.add(rootView.findViewById(item.getValue()));
                }
            }
        }
    }

    /**
     * The Builder class is a static nested class that can be used to create a ViewBinder.
     */
    public static final class Builder {
        private int titleId;
        private int iconId;
        private int bodyId;
        private int mediaId;
        private int ctaId;
        private int adChoicesId;

        private Activity activity;
        private int extraId;

        private final View rootView;
        /**
         * The constructor replaces this empty-map default with a new mutable HashMap.
         */
        private Map<String, Integer> idMap = Collections.emptyMap();

        public Builder(View rootView) {
            this.rootView = rootView;
            this.idMap = new HashMap<>();
        }

        public final Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }


        public final Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }


        public final Builder setMediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public final Builder setCtaId(int ctaId) {
            this.ctaId = ctaId;
            return this;
        }

        public final Builder setAdChoicesId(int adChoicesId) {
            this.adChoicesId = adChoicesId;
            return this;
        }

        public final Builder setBodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        public final Builder setExtraId(int extraId) {
            this.extraId = extraId;
            return this;
        }

        public final Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }



        /**
         * Each call builds a new ViewBinder and repeats the view lookups against the current root.
         */
        public final ViewBinder build() {
            return new ViewBinder(this);
        }
    }


}
