/*
 * The Property travels by key rather than inside the intent, so it can hold listeners, actions and
 * item objects. Builder and MultiBuilder write into the same Property, and its entry stays in the
 * static map until clearPropery removes it.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.AbstractTypeItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a gallery screen set up in code: build(type) takes the media filter bits of Property
 * (ONLY_PHOTO, ONLY_VIDEOS), the builder fills a Property, and exec registers it under a unique key
 * that the screen gets in its "uniquekey" extra and reads back with getProperty.
 */
public class Gallery {

    /**
     * Shared by every screen started through start and keyed by the values that register hands
     * out; only clearPropery removes entries.
     */
    private static final Map<Long, Property> properties = new HashMap<>();
    private static long lastKey;

    public static Builder build(int type) {
        return new Builder(type);
    }

    public static synchronized Property getProperty(long key) {
        return properties.get(key);
    }

    public static synchronized void clearPropery(long key) {
        properties.remove(key);
    }

    private static synchronized long register(Property property) {
        // Keys follow the clock but always exceed the last key, so two calls in the same
        // millisecond still differ: with lastKey 1000 and the clock at 1000, the key is 1001.
        long key = Math.max(System.currentTimeMillis(), lastKey + 1);
        lastKey = key;
        properties.put(key, property);
        return key;
    }

    private static void start(Activity activity, Property property, int requestCode, Class<? extends Activity> screen) {
        Intent intent = new Intent(activity, screen);
        // Registration happens at each start, so a builder executed twice puts the same Property
        // under two keys.
        intent.putExtra(Property.KEY, register(property));
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Builder {
        final Property property = new Property();

        Builder(int type) {
            property.type = type;
        }

        public Builder enableCamera(Property.Action action) {
            property.enableCamera = true;
            // Stores the action under the camera button's id in mapActions, alongside the flag.
            property.mapActions.put(Property.GALLERY_CAMERABTN, action);
            return this;
        }

        public Builder enableShare(Property.Action action) {
            property.enableShare = true;
            property.mapActions.put(Property.BROWSE_SHAREBTN, action);
            return this;
        }

        public Builder externAction(Property.Action action) {
            property.enableExtern = true;
            property.mapActions.put(Property.BROWSE_EXTRABTN, action);
            return this;
        }

        /** Adds an extra item type to the list (null adds nothing). */
        public Builder add(AbstractTypeItem item) {
            if (item != null) {
                property.iTypeItemList.add(item);
            }
            return this;
        }

        public Builder listen(OnResultListener<PhotoInfo> listener) {
            property.listener = listener;
            return this;
        }

        /**
         * The MultiBuilder writes into the same Property, so the camera, share and extra actions
         * and the items set before this call are kept.
         */
        public MultiBuilder multiChoice() {
            property.multiChoice = true;
            return new MultiBuilder(property);
        }

        public void exec(Activity activity, int requestCode, Class<? extends Activity> screen) {
            start(activity, property, requestCode, screen);
        }
    }

    public static class MultiBuilder {
        private final Property property;

        MultiBuilder(Property property) {
            this.property = property;
        }

        public MultiBuilder multiMaxNumber(int max) {
            property.multiMaxChooseNumber = max;
            return this;
        }

        public MultiBuilder listen(OnResultListener<List<PhotoInfo>> listener) {
            // Replaces any single-pick listener set on the Builder with one that takes the list of
            // picked photos.
            property.listener = listener;
            return this;
        }

        public void exec(Activity activity, int requestCode, Class<? extends Activity> screen) {
            start(activity, property, requestCode, screen);
        }
    }
}
