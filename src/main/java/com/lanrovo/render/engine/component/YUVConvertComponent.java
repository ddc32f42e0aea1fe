/*
 * Turns NV21 frame bytes into a texture: setFrame uploads a frame into an Nv21Program created on
 * first use, and render draws that program into the FBO given by setFbo. It never reads
 * inputTexture and reports itself as terminal.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.program.Nv21Program;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * yuv数据转换组件
 */
public class YUVConvertComponent extends BaseComponent {
    private Nv21Program convertProgram = null;
    private byte[] nv21Data = null;

    public YUVConvertComponent(Context context) {
        super(context, ComponentType.NV21Convertor);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean isReInit) {
        super.init(context, isReInit);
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
    public void setFbo(FBO fboTemp) {
        super.setFbo(fboTemp);
    }

    @Override
    public void release() {
        if (convertProgram != null) {
            convertProgram.recycle();
            convertProgram = null;
        }

        // The frame reference is cleared too, so render needs a new setFrame before it draws
        // again.
        nv21Data = null;
    }

    @Override
    public boolean render() {
        // Nothing is drawn until setFrame has created the program and stored non-null data.
        if (fbo == null || convertProgram == null) {
            return false;
        }

        if (nv21Data == null) {
            return false;
        }
        fbo.bindFrameBuffer();
        convertProgram.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    public void setFrame(byte[] frame, int width, int height) {
        if (convertProgram == null) {
            convertProgram = new Nv21Program();
        }

        // A null frame clears the stored data, so render returns false while the program is kept.
        nv21Data = frame;
        if (nv21Data != null) {
            convertProgram.uploadFrame(nv21Data, width, height);
        }
    }

    @Override
    public boolean isTerminal() {
        return true;
    }
}
