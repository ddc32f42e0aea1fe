/*
 * Applies BeautyProgram smoothing and whitening to a raw frame buffer and draws the result into
 * the FBO. setFrame stores the frame bytes, size and landmarks, and setSize initializes or
 * rebuilds the program's engine for a size. render pushes the current levels, zero when hidden,
 * then processes the frame, clears the FBO and draws into it. The input texture is ignored, and
 * the component reports itself as terminal.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.program.BeautyProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class GPUBeautyComponent extends BaseComponent {

    private static final float DEFAULT_WHITE = StickerConfigInfo.PRE_WHITE_LEVEL;
    private static final float DEFAULT_BEAUTY = StickerConfigInfo.PRE_BEAUTY_LEVEL;
    private BeautyProgram beautyProgram;

    private float whitenLevel = DEFAULT_WHITE;
    private float beautyLevel = DEFAULT_BEAUTY;

    public GPUBeautyComponent(Context ctx) {
        super(ctx, ComponentType.GLBeauty);
        init(ctx, false);
    }

    @Override
    public void init(Context ctx, boolean mirror) {
        super.init(ctx, mirror);

        // Created with the mirror flag given to init; setSize may replace it later.
        beautyProgram = new BeautyProgram(ctx, mirror);

        setBeautyLevel(beautyLevel);
    }

    /**
     * Left empty, so the source is always frameData from setFrame.
     */
    @Override
    public void setInputTexture(Texture texture) {
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if(beautyProgram != null) {
            beautyProgram.recycle();
            beautyProgram = null;
        }

        landmarks = null;
        frameData = null;

        width = 0;
        height = 0;
    }

    @Override
    public boolean render() {
        if(fbo == null || beautyProgram == null)
        {
            return false;
        }

        if(frameData == null)
        {
            return false;
        }

        // While hidden, 0 is pushed to the program directly, so the stored level fields keep their
        // values.
        if(!visible) {
            beautyProgram.setWhitenLevel(0f);
            beautyProgram.setSmoothLevel(0f);
        }else{
            setWhitenLevel(whitenLevel);
            setBeautyLevel(beautyLevel);
        }

        // Uses the size and landmarks from setFrame, the flag from setNeedsUpdate, the inverse of
        // mirrored, and sortIndex.
        beautyProgram.processFrame(frameData, width, height, flag, !mirrored, sortIndex, landmarks);
        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        beautyProgram.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    public void setWhitenLevel(float levelVal) {
        whitenLevel = levelVal;

        if(beautyProgram != null)
        {
            beautyProgram.setWhitenLevel(levelVal);
        }
    }

    public void setBeautyLevel(float levelVal) {
        beautyLevel = levelVal;

        if(beautyProgram != null)
        {
            beautyProgram.setSmoothLevel(levelVal);
        }
    }

    @Override
    public boolean isTerminal()
    {
        return true;
    }

    /**
     * Stores the value only in flag, which render passes to processFrame.
     */
    @Override
    public void setNeedsUpdate(boolean isNeedsUpdate) {
        flag = isNeedsUpdate;
    }


    private int lastWidth = 0, lastHeight = 0;
    private int width, height;
    private boolean flag = false;
    private float[][] landmarks;
    private byte[] frameData = null;
    private boolean flipped = false;

    /**
     * The first call, while the last size is 0, initializes the engine of the existing program. A
     * changed size recycles the program and creates one with the inherited mirrored flag. The
     * levels are then pushed again, because a new program would start without them.
     */
    public void setSize(int w, int h) {
        if (lastWidth != 0 && lastHeight != 0) {
            if (lastWidth != w || lastHeight != h) {
                if (beautyProgram != null) {
                    beautyProgram.recycle();
                    beautyProgram = null;
                }
                beautyProgram = new BeautyProgram(context, mirrored);
                beautyProgram.initEngine(w, h);
            }
        } else if (beautyProgram != null) {
            beautyProgram.initEngine(w, h);
        }
        lastWidth = w;
        lastHeight = h;

        setBeautyLevel(beautyLevel);
        setWhitenLevel(whitenLevel);
    }

    /**
     * The arrays are stored by reference; w and h go to processFrame and are separate from the
     * engine size set by setSize.
     */
    public void setFrame(byte[] bytes, int w, int h, float[][] points) {
        frameData = bytes;
        width = w;
        height = h;
        landmarks = points;
    }

    public void refresh() {
        setBeautyLevel(beautyLevel);
        setWhitenLevel(whitenLevel);
    }

    public void setFlipped(boolean f) {
        flipped = f;
    }
}
