/*
 * A RelativeLayout that passes every setVisibility call to one optional listener, together with
 * the visibility it had before. The listener is called even when the new value equals the old one.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SpBrowseLayout extends RelativeLayout {
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(int oldVisibility, int currentVisibility);
    }

    private OnVisibilityChangeListener mChangeListener;

    public SpBrowseLayout(Context context) {
        super(context);
    }

    public SpBrowseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpBrowseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before the superclass call so the listener gets the previous value.
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (mChangeListener != null) {
            mChangeListener.onVisibilityChanged(oldVisibility, visibility);
        }
    }
}
