/*
 * Models one time stamp entry rooted at the path given to the base Stamp, plus a list index and a
 * millisecond time supplied by its category. The index and time build a tag key, equality compares
 * only the root, and the thumbnail source is picked from the form of the root.
 */
package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class TimeStamp extends Stamp {
    private static final String CONFIG_FILE = "config.json";
    private int index;
    private long mCurrentTimes;

    public TimeStamp(Context context, String path) {
        super(context, path);
    }

    /**
     * Chains to the path constructor first, so the base state is set before the index and time are
     * stored.
     */
    public TimeStamp(Context context, String path, int i, long times) {
        this(context, path);
        mCurrentTimes = times;
        index = i;
    }

    /**
     * Joins index and time with an underscore. For example, index 2 and time 1700 give "2_1700".
     */
    public String getTagKey() {
        return index + "_" + mCurrentTimes;
    }

    public String getConfigPath() {
        return mRoot + "/" + CONFIG_FILE;
    }

    public int getIndex() {
        return index;
    }

    public long getCurrentTimes() {
        return mCurrentTimes;
    }

    @Override
    public Bitmap createStamp() {
        return null;
    }

    @Override
    public String toString() {
        return mRoot;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (null == object) {
            return false;
        } else if (!(object instanceof TimeStamp)) {
            return false;
        } else {
            // Two stamps with the same root are equal, whatever their index or time.
            return mRoot.equals(((TimeStamp) object).mRoot);
        }
    }

    @Override
    public Bitmap getThumbnail() {
        // A root with no leading slash is read from assets. An absolute root uses thumb.png under
        // it when that file exists, and otherwise falls back to createUnEncryptThumb.
        if (!mRoot.startsWith("/")) {
            return getThumbnailInAssets();
        } else {
            File file = new File(mRoot + "/thumb.png");
            if (!file.exists()) {
                return createUnEncryptThumb();
            } else {
                return super.getThumbnail();
            }
        }
    }
}
