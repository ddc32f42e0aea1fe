/*
 * A scaled display view that offers single-finger touches to the font engine first. If the engine
 * consumes the event, the view redraws. Otherwise widget editing is switched off and the base view
 * handles the event. setEngine must receive a FontEditEngine before any touch is handled.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.view.ScaledDisplayView;
import com.cydelor.advanceditor.photoedit.font.engine.FontEditEngine;

public class FontDisplayView extends ScaledDisplayView {
    protected FontEditEngine fontEngine;

    public FontDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Without an engine, every touch is declined.
        if (fontEngine == null) {
            return false;
        }
        int pointerCount = motionEvent.getPointerCount();
        boolean bHandled = false;
        // Multi-touch events skip the engine and fall through to the base class.
        if (1 == pointerCount) {
            bHandled = fontEngine.onTouchEvent(motionEvent);
        }
        Log.d("FontDisplayView", "---bHandled---- " + bHandled);
        if (bHandled) {
            invalidate();
            return true;
        }
        // Any event the engine did not take leaves widgets non-editable before the base view
        // processes it.
        fontEngine.setWidgetEditable(false);
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setEngine(EditEngine editEngine) {
        super.setEngine(editEngine);
        // The cast throws ClassCastException if the engine is not a FontEditEngine.
        fontEngine = (FontEditEngine) this.getEngine();
    }
}
