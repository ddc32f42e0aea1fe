/*
 * A scaled display view that sends touches to a StampEditEngine. In eraser mode every event goes
 * to the engine with the selection cleared, and no idle timer runs. Otherwise only single-pointer
 * events reach the engine. A handled event redraws the view and restarts a 2-second timer that
 * ends editing. Unhandled or multi-pointer events end editing at once and go to the superclass.
 */
package com.cydelor.advanceditor.photoedit.stamp;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.view.ScaledDisplayView;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;

public class StampDisplayView extends ScaledDisplayView {
    protected StampEditEngine stampEngine;

    public StampDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEngine(EditEngine editEngine) {
        super.setEngine(editEngine);
        // The engine has to be a StampEditEngine, or this cast throws ClassCastException.
        stampEngine = (StampEditEngine) getEngine();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Until an engine is set, every touch is ignored and reported as unhandled.
        if(stampEngine == null) return false;
        if(stampEngine.isEraserMode()) {
            stampEngine.clearSelection();
            boolean bEvent = stampEngine.onTouchEvent(event);
            // Any pending end-of-editing message is dropped so that erasing is not ended by the
            // idle timer.
            this.handler.removeMessages(0);
            this.invalidate();
            return bEvent;
        }
        boolean bHandled = false;

        if(1==event.getPointerCount()) {
            bHandled = stampEngine.onTouchEvent(event);
        }
        Log.d("StampDisplayView", "---bHandled---- " +bHandled );
        if(bHandled) {
            invalidate();
            // message 0 ends editing once touches have been idle for a while
            handler.removeMessages(0);
            Message msg = Message.obtain(handler, 0, this);
            // Each handled touch pushes the deadline back. If the last handled touch comes at time
            // t, editing ends at t plus 2000 ms unless another handled touch arrives first.
            handler.sendMessageDelayed(msg, 2000);
            return true;
        }
        stampEngine.setEditing(false);
        return super.onTouchEvent(event);
    }
    @Override protected void dispatchMessage(Message msg) {
        if (msg.what == 0) {
            // A timer message that arrives while eraser mode is on is ignored.
            if(stampEngine.isEraserMode()) return;
            stampEngine.setEditing(false);
            this.invalidate();
            return;
        }
        super.dispatchMessage(msg);
    }
}
