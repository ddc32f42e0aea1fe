/*
 * ViewPager that reports touch state to an optional listener before normal dispatch. Down and move
 * report true, while up and every other action report false. The event is then always passed to
 * ViewPager's own dispatch.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TouchViewPager extends ViewPager {
    private IDisPatchListener mListener;

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchViewPager(Context context) {
        super(context);
    }

    public void setDispatchListener(IDisPatchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.dispatch(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mListener.dispatch(true);
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.dispatch(false);
                    break;
                // getAction keeps the pointer-index bits, so secondary-finger and cancel events
                // all land here and report false.
                default:
                    mListener.dispatch(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface IDisPatchListener {
        void dispatch(boolean enable);
    }

}
