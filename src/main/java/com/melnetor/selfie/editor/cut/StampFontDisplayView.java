/*
 * Display view that passes touches to a StampCutEngine. It clears the sticker selection two
 * seconds after the last handled touch, using message 0 on the inherited handler. In eraser mode,
 * touches go straight to the engine with all stickers deselected.
 */
package com.melnetor.selfie.editor.cut;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.engine.Engine;
import com.cydelor.advanceditor.editbase.view.ScaledDisplayView;

public class StampFontDisplayView extends ScaledDisplayView {
	protected StampCutEngine stampEngine;

	public StampFontDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEnableScaled(false);
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// hide the sticker selection unless the eraser is in use
			if (!stampEngine.isEraserActive()) {
				stampEngine.setStickersSelected(false);
				invalidate();
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Until setEngine has run there is no engine, so touches are not consumed.
		if (stampEngine == null)
			return false;

		if (stampEngine.isEraserActive()) {
			stampEngine.deselectAllStickers();
			boolean bHandled = stampEngine.onTouchEvent(event);
			// Any pending delayed deselect is dropped, because the stickers are already
			// deselected.
			messageHandler.removeMessages(0);
			invalidate();
			return bHandled;
		}

		boolean bHandled = false;
		if (1 == event.getPointerCount()) {
			// single finger is valid to move or scale Widget
			bHandled = stampEngine.onTouchEvent(event);
		}
		
		Log.d("StampDisplayView","---bHandled---- "+bHandled);

		if (bHandled) {

			invalidate();
			messageHandler.removeMessages(0);

			// deselect again after two seconds without touch
			Message msg = Message.obtain(messageHandler, 0, this);
			messageHandler.sendMessageDelayed(msg, 2000L);
			return true;
		}
		// Touches that are unhandled or use more than one finger clear the selection and fall
		// through to the base view.
		stampEngine.setStickersSelected(false);
		
		return super.onTouchEvent(event);
	}

	@Override
	public void setEngine(Engine engine) {
		super.setEngine(engine);
		// The engine must be a StampCutEngine, or this cast throws ClassCastException.
		this.stampEngine = (StampCutEngine) getEngine();
	}

}
