/*
 * Keeps a top compound drawable that moves to the next of four selector drawables on each click.
 * The current step is held in stateIndex, and each new step is reported to an optional listener.
 * reset() returns to the default step without a callback.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melnetor.collage.R;

public class BounderTextView extends TextView {

    public interface OnBoundChangeListener {
        void onStateChanged(int index);
    }

    /**
     * stateIndex indexes this array directly, and the listener receives that same index, so the
     * order here fixes what each index means.
     */
    private int[] drawables = {  R.drawable.ic_collage_nobound_selector, R.drawable.ic_collage_bound_small_selector, R.drawable.ic_collage_bound_middle_selector, R.drawable.ic_collage_bound_large_selector };

    /**
     * Starts at 1, the second drawable, both when the view is constructed and after reset().
     */
    private int stateIndex = 1;

    private OnBoundChangeListener listener = null;

    public BounderTextView(Context context) {
        super(context);
        initView();
    }

    public BounderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BounderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        Drawable drawable = this.getResources().getDrawable(drawables[stateIndex]);
        this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stateIndex++;
                // The index wraps over the array length, so successive clicks step 1, 2, 3, 0, 1.
                stateIndex = stateIndex % drawables.length;
                BounderTextView.this.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawables[stateIndex]), null, null);
                if (listener != null) listener.onStateChanged(stateIndex);
            }
        });
    }

    public void reset() {
        // The listener is not called here, so observers keep the last index they were given.
        stateIndex = 1;
        this.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(drawables[stateIndex]), null, null);
    }

    public void setListener(Object l) {
        // Any other object, null included, is ignored, and the previous listener stays in place.
        if (l instanceof OnBoundChangeListener) {
            listener = (OnBoundChangeListener)l;
        }
    }
}
