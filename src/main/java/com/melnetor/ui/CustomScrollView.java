/*
 * A ScrollView that forwards every scroll-position change to one optional listener, after the base
 * class has handled it.
 */
package com.melnetor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static interface OnScrollChangeListener {
        public void onChange(int x, int y, int oldx, int oldy);
    }

    /**
     * Only one listener is held; setting another replaces it, and null turns forwarding off.
     */
    private OnScrollChangeListener listener;

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Base handling runs first, so the listener is called with the new offsets x, y and the
        // previous ones.
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onChange(x, y, oldx, oldy);
        }
    }
}
