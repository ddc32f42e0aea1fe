/*
 * Renders the chosen frame effect over each camera or image input by chaining GPU passes through a
 * ring of framebuffers. render resolves the input texture, runs the frame's multi-pass lookup,
 * blends that result with the original through the blend and overlay effects, and then applies the
 * index effect. renderCursor is shared by every stage: each stage writes into the next buffer in
 * the ring and reads the previous stage's texture. setWatermark and setScaleType build the effects
 * that these stages use, and release frees them along with the buffers.
 */
package com.melnetor.frame;

import android.content.Context;

import com.melnetor.filter.FrameRenderer;
import com.melnetor.frame.render.BlendEffect;
import com.melnetor.frame.render.EffectFactory;
import com.melnetor.frame.render.IndexEffect;
import com.melnetor.frame.render.MultiPassEffect;
import com.melnetor.frame.render.OverlayEffect;
import com.melnetor.gles.FrameBuffer;
import com.melnetor.gles.Texture;

public class FrameFilter extends FrameRenderer {

	private Frame frame;
	private BlendEffect blender;
	private OverlayEffect overlay2;
	private MultiPassEffect passEffect;
	private IndexEffect indexEffect;

	private Frame indexedFrame;
	private boolean needsIndexUpdate = false;
	private int selectedIndex = -1;
	private String scaleType = "fit_center";
	int viewWidth;
	int viewHeight;

	public FrameFilter(Context context) {
		super(context);
	}

	public void setWatermark(Frame frame) {
		// An inactive frame rebuilds the effects, while an active frame only refreshes the scale
		// type, which also rebuilds the overlay.
		if (frame == null || !frame.isActive()) {
			this.frame = frame;
			if (this.frame instanceof RemappedFrame) {
				if (indexEffect == null) {
					// An index effect that already exists is kept as it is, not rebuilt for this
					// frame.
					indexEffect = EffectFactory.createIndexEffect(this.frame);
				}
				indexedFrame = this.frame;
				// Makes the following renders install this frame's mapper and adopt the effect's
				// current index.
				needsIndexUpdate = true;
			} else if (this.frame != null) {
				if (blender == null) {
					blender = EffectFactory.createBlendEffect();
				}
				if(overlay2 != null) {
					overlay2.recycle();
				}
				overlay2 = EffectFactory.createOverlayEffect(this.frame);
				this.scaleType = this.frame.getScaleType();
				if (passEffect != null) {
					passEffect.recycle();
				}
				passEffect = EffectFactory.createPassEffect(this.frame);
			}
		} else {
			setScaleType(frame.getScaleType());
		}
	}

	public void setIndexedFrame(RemappedFrame frame) {
		if (indexEffect == null) {
			indexEffect = EffectFactory.createIndexEffect(frame);
		}
		indexedFrame = frame;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int idx) {
		selectedIndex = idx;
	}

	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
		if(overlay2 != null) {
			overlay2.recycle();
		}
		overlay2 = EffectFactory.createOverlayEffect(frame);
		overlay2.setScaleType(this.scaleType);
		
		// Clearing the flag stops applyIndexEffect from reinstalling the mapper and overwriting
		// selectedIndex.
		needsIndexUpdate = false;
	}

	public boolean isCenterCrop() {
		return scaleType.equals("center_crop");
	}

	int renderCursor = 0;

	@Override
	public Texture render() {
		if(inputImage == null && yuvFrame == null) {
			return null;
		}

		Texture tex = inputImage;
		viewWidth = frameWidth;
		viewHeight = frameHeight;
		// A quarter turn swaps the dimensions, so a 1280x720 frame at rotation 90 renders into
		// 720x1280; rotation 270 also matches, because 270 % 180 is 90.
		if(rotation % 180 == 90) {
			viewWidth = frameHeight;
			viewHeight = frameWidth;
		}
		if (inputImage == null) {
			// Draws the YUV frame into the next ring buffer to get a texture; the modulo wraps the
			// cursor back into range once it passes the last buffer.
			renderCursor %= fbos.length;
			fbos[renderCursor].setSize(viewWidth, viewHeight);
			fbos[renderCursor].bind();
			yuvFrame.draw();
			fbos[renderCursor].unbind();
			tex = fbos[renderCursor].getTexture();
			renderCursor++;
		}

		if (frame != null) {
			// applyLookup runs first as an argument, so its output becomes the blend texture and
			// the unprocessed input becomes the overlay.
			outputTexture = blendTwo(tex, applyLookup(tex));
			outputTexture = applyIndexEffect(outputTexture);
		}
		return outputTexture;
	}

	private synchronized Texture applyLookup(Texture inTex) {
		if (passEffect != null) {
			// Each pass reads the previous pass's output, so the passes run strictly in index
			// order.
			for (int i = 0; i < passEffect.getPassCount(); i++) {
				renderCursor %= fbos.length;
				fbos[renderCursor].setSize(viewWidth, viewHeight);
				fbos[renderCursor].bind();
				passEffect.setInputTexture(inTex);
				passEffect.setPassIndex(i);
				passEffect.prepare();
				passEffect.draw();
				fbos[renderCursor].unbind();
				inTex = fbos[renderCursor].getTexture();
				renderCursor++;
			}
		}
		return inTex;
	}

	private synchronized Texture blendTwo(Texture inTex, Texture blendTexture){
		if(blender != null && overlay2 != null){
			// Square target sized by the larger side
			int blendW = viewWidth;
			int blendH = viewHeight;
			// For example, 720x1280 becomes 1280x1280, and 1280x720 becomes the same square.
			if (viewWidth > viewHeight) {
				blendH = viewWidth;
			} else {
				blendW = viewHeight;
			}
			renderCursor %= fbos.length;
			fbos[renderCursor].setSize(blendW, blendH);
			fbos[renderCursor].bind();
			// The blender draws first and the overlay second into the same buffer, so the overlay
			// lands on top of the lookup result.
			blender.setInputTexture(blendTexture);
			blender.draw();
			overlay2.setInputTexture(inTex);
			overlay2.draw();
			fbos[renderCursor].unbind();
			inTex = fbos[renderCursor].getTexture();
			renderCursor++;
		}
		return inTex;
	}

	private Texture applyIndexEffect(Texture inTex) {
		if(indexEffect != null) { 
			// While needsIndexUpdate holds, every render reinstalls the mapper and takes
			// selectedIndex from the effect. Otherwise the value from setSelectedIndex is pushed
			// to the effect, and -1 leaves the effect's own index in place.
			if (frame instanceof RemappedFrame && needsIndexUpdate) {
				indexEffect.setMapper(((RemappedFrame) frame).getMapper());
				selectedIndex = indexEffect.getIndex();
			}
			if (selectedIndex != -1) {
				indexEffect.setIndex(selectedIndex);
			}
			// Square target sized by the larger side
			int indexW = viewWidth;
			int indexH = viewHeight;
			if (viewWidth > viewHeight) {
				indexH = viewWidth;
			} else {
				indexW = viewHeight;
			}

			renderCursor %= fbos.length;
			fbos[renderCursor].setSize(indexW, indexH);
			fbos[renderCursor].bind();
			indexEffect.setInputTexture(inTex);
			indexEffect.draw();
			fbos[renderCursor].unbind();
			inTex = fbos[renderCursor].getTexture();
			renderCursor++;
		}
		return inTex;
	}

	@Override
	public void release(){
		if(inputImage != null) {
			inputImage.release();
			inputImage = null;
		}
		for(FrameBuffer f : fbos) {
			f.release();
		}
		fbos = null;
		if(yuvFrame != null) {
			yuvFrame.recycle();
			yuvFrame = null;
		}
		if(blender != null) {
			blender.recycle();
			blender = null;
		}
		if (overlay2 != null) {
			overlay2.recycle();
			overlay2 = null;
		}
		if (passEffect != null) {
			passEffect.recycle();
		}
		passEffect = null;
		if (indexEffect != null) {
			indexEffect.recycle();
			indexEffect = null;
		}

		// Clears EffectFactory's shared state only after this filter's own effects have been
		// recycled.
		EffectFactory.release();

	}

}
