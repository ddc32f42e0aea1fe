/*
 * A View that draws whichever EditEngine it is given: each frame passes the current matrix to the
 * engine's applyTransform and then lets the engine paint. Every size change is recorded in
 * EditConfig as the edit area height and passed to the engine when one is attached. The matrix
 * field stays null here; subclasses create and change it. A Handler holding the view weakly
 * delivers messages to dispatchMessage.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.util.LogUtil;

import java.lang.ref.WeakReference;

public class DisplayView extends View {
    protected EditEngine engine = null;
    protected Matrix matrix = null;
    protected Handler handler = null;

    public DisplayView(Context context, AttributeSet atts) {
        super(context, atts);
        this.handler = new ViewRefHandler(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil.logError("DisplayView", "onSizeChanged w=%d h=%d", w, h);
        // The height is stored even before an engine is attached; setEngine passes the size itself
        // if layout has already happened.
        EditConfig.getInstance().setEditAreaHeight(h);
        super.onSizeChanged(w, h, oldw, oldh);
        if(engine != null) {
            engine.setDispViewSize(w, h);
        	invalidate();
        }
    }
    
    public void onAttach() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (engine != null) {
            engine.applyTransform(matrix);
            engine.draw(canvas);
        }
    }
    
    public void refresh() {
        invalidate();
    }
    
    /**
     * Called by ViewRefHandler for each non-null message while the view is still reachable; empty
     * unless a subclass overrides it.
     */
    protected void dispatchMessage(Message msg) {
    }
    
    /**
     * Returning true tells EditorViewBase.onBackPressed that the back press was consumed here.
     */
    public boolean canHandleBack() {
        return false;
    }

    /**
     * Holds the view only weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    private static class ViewRefHandler extends Handler {
        private WeakReference<DisplayView> viewRef = null;
        
        public ViewRefHandler(DisplayView view) {
            viewRef = new WeakReference<DisplayView>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() == null || msg == null ) {
                return;
            }
            viewRef.get().dispatchMessage(msg);
        }
    }

    public EditEngine getEngine() {
        return engine;
    }

    public void setEngine(EditEngine engine) {
        this.engine = engine;
        // Passes the current view size to the new engine if the view has already been laid out.
        if (engine != null && getWidth() > 0 && getHeight() > 0) {
            engine.setDispViewSize(getWidth(), getHeight());
            invalidate();
        }
        requestLayout();
    }
}
