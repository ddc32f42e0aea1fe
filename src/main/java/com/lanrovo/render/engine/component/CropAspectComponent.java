/*
 * Crops the picture to an aspect ratio by drawing through a CropProgram into the component's FBO
 * after resizing that FBO. The aspect 0.75 counts as "no crop": at that value no program exists
 * and render returns false. setAspect creates or frees the program when the aspect moves away from
 * or back to 0.75.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.program.CropProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class CropAspectComponent extends BaseComponent {
    private CropProgram cropProgram = null;
    /**
     * Starts at 0.75, the value at which cropping is off.
     */
    private float aspect = 0.75f;

    public CropAspectComponent(final Context context) {
        super(context, ComponentType.Crop);
        init(context, false);
    }

    public void setAspect(float aspect) {
        if (this.aspect == aspect) {
            return;
        }

        // Any aspect other than 0.75 needs the program; going back to 0.75 frees it, so render
        // then does nothing.
        if (aspect != 0.75f) {
            if (cropProgram == null) {
                cropProgram = new CropProgram();
            }
        } else {
            if (cropProgram != null) {
                cropProgram.recycle();
                cropProgram = null;
            }
        }

        this.aspect = aspect;
    }

    @Override
    public void init(Context context, boolean checkFirstSurface) {
        super.init(context, checkFirstSurface);
    }

    @Override
    public void setInputTexture(Texture texture) {
        super.setInputTexture(texture);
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
        if (cropProgram != null) {
            cropProgram.recycle();
            cropProgram = null;
        }
    }

    @Override
    public boolean render() {
        // A program exists only while the aspect is not 0.75, so that test stands in for "crop
        // enabled".
        if (fbo != null && cropProgram != null) {
            // The output size is worked out from the FBO's current size, not from the input
            // texture.
            int inWidth = fbo.getWidth();
            int inHeight = fbo.getHeight();

            int outWidth;
            int outHeight;

            // Aspect 1 gives a square on the shorter side: 1280x720 becomes 720x720, and 720x1280
            // also becomes 720x720.
            if (aspect == 1) {
                if (inHeight < inWidth) {
                    outWidth = inHeight;
                    outHeight = inHeight;
                } else {
                    outWidth = inWidth;
                    outHeight = inWidth;
                }
            } else {
                // Otherwise the longer side is kept and the other is that side times aspect:
                // 1280x720 at 0.5 gives 1280x640, and 720x1280 at 0.5 gives 640x1280.
                if (inHeight < inWidth) {
                    outWidth = inWidth;
                    outHeight = (int) (inWidth * aspect);
                } else {
                    outWidth = (int) (inHeight * aspect);
                    outHeight = inHeight;
                }
            }

            // The FBO is resized before binding, so the draw fills a target that already has the
            // cropped size.
            fbo.setTexSize(outWidth, outHeight);
            fbo.bindFrameBuffer();
            cropProgram.setInputTexture(inputTexture);
            cropProgram.setAspect(aspect);
            cropProgram.draw();
            fbo.unbindFrameBuffer();
            return true;
        }
        return false;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
