/*
 * Sticker widget that carries a Stamp. It duplicates itself with a copied stamp and the same
 * matrix, flip, rotation and style, and clone returns that duplicate.
 */
package com.melnetor.selfie.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickWidget;

public class StampWidget extends StickWidget{
	
	private Stamp stamp;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}

	public StampWidget(Context pContext) {
		super(pContext);
	}
	
	public StampWidget(Context pContext, Bitmap bmp) {
		super(pContext, bmp);
	}
	
	public void setStamp(Stamp stamp) {
		this.stamp = stamp;
	}
	
	public Stamp getStamp() {
		return stamp;
	}
	
	@Override
	public StickWidget duplicate() {
		// Returns null when there is no bitmap. Otherwise the stamp must already be set, because
		// copy() is called on it. The copy is then offset by 50 on each axis.
		StampWidget widget = null;
		if (getBitmap() != null) {
			widget = new StampWidget(context, getBitmap());
			widget.setStamp(this.getStamp().copy());
			widget.setMatrix(getTransform().getMatrix());
			widget.setFlip(getFlip());
			widget.setRotation(getTransform().getRotation());
			widget.setStyle(getController().getStyle());
			widget.getController().setWidget(widget);
			widget.getTransform().offset(50f, 50f);
			widget.updateMatrix();
			widget.updateBounds();
		}
		return widget;
	}
}
