package com.cydelor.particlelib.glutils;

import android.opengl.Matrix;

import com.cydelor.opengllib.render.TextureRender;
import com.cydelor.opengllib.texture.GlTexture;

/**
 * Draws a 2D texture over the whole viewport. A screen program draws frame-buffer textures as they
 * are; the other one draws a bitmap texture, whose rows run top down, flipped upright.
 */
public class BaseProgram extends TextureRender {
    public BaseProgram(boolean screen) {
        initProgram();
        if (!screen) {
            Matrix.translateM(texMatrix, 0, 0, 1, 0);
            Matrix.scaleM(texMatrix, 0, 1, -1, 1);
        }
    }

    public void draw(int textureId) {
        setTexture(new GlTexture(textureId, false));
        draw();
    }
}
