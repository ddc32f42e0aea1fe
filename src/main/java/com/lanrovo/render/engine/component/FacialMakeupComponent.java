/*
 * Draws up to four makeup image layers onto each detected face. setMakeupLevels fills four slots
 * in MakeupSlots with a texture and a level, and setLandmarks stores the per-face landmark arrays
 * under the lock. render holds the same lock while it works. It first copies the input texture
 * into the FBO with a pass-through TransformProgram. Then, for each face, it maps the landmarks,
 * which creates or rebuilds the FacialMakeupEngine at the input texture's size, and applies every
 * slot that has a texture and a nonzero level.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.melnetor.gles.ShaderUtil;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.program.TransformProgram;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.bitmap.BitmapFileLoader;
import com.cydelor.bitmap.BitmapLoader;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.facialmakeup.FacialMakeupEngine;

import java.io.InputStream;

public class FacialMakeupComponent extends BaseComponent
{

    /**
     * Created lazily by setSize, which render reaches through mapLandmarks, so it stays null until
     * the first face is drawn.
     */
    private FacialMakeupEngine engine;
    /**
     * Four slots; the slot index is the layer index that applyMakeup dispatches on.
     */
    private MakeupSlots makeupSlots = new MakeupSlots();

    private boolean ready = false;
    private float[][] landmarks = null;
    /**
     * Guards landmarks, so setLandmarks cannot swap the array while render is iterating it.
     */
    private Object lock = new Object();
    /**
     * Used by MakeupSlots on API 19 and above, so makeup bitmaps decode with alpha that is not
     * premultiplied.
     */
    private BitmapLoader bitmapLoader = null;

    private TransformProgram filter = null;

    public FacialMakeupComponent(Context ctx)
    {
        super(ctx, ComponentType.FacialMakeup);
        init(ctx, false);
        bitmapLoader = new MakeupBitmapLoader(ctx.getApplicationContext(), "", false);
    }
    

    private int width = 0;
    private int height = 0;
    private int spare = 0;

    /**
     * A zero width or height is ignored. The first valid size creates the engine, and the same
     * size again keeps it. A different size releases the engine and builds a new one; for example,
     * 720x1280 followed by 1080x1920 rebuilds it once.
     */
    public void setSize(int width, int height)
    {
        if (width == 0 || height == 0)
        {
            return;
        }

        if (this.width == 0 || this.height == 0)
        {
            if (engine == null)
            {
                engine = new FacialMakeupEngine(context, width, height);
                ShaderUtil.checkGlError("FacialMakeupEngine init");
            }

            this.width = width;
            this.height = height;
        }
        else if (this.width != width || this.height != height)
        {
            if (engine != null)
            {
                engine.release();
                engine = null;
            }
            engine = new FacialMakeupEngine(context, width, height);
            ShaderUtil.checkGlError("FacialMakeupEngine init");
            this.width = width;
            this.height = height;
        }

    }

    @Override
    public void release()
    {
        if (engine != null)
        {
            engine.release();
            engine = null;
        }
        width = 0;
        height = 0;

        if (makeupSlots != null)
        {
            makeupSlots.releaseAll();
        }

        if (filter != null)
        {
            filter.recycle();
            filter = null;
        }
    }

    @Override
    public void setInputTexture(Texture texture)
    {
        super.setInputTexture(texture);
    }

    @Override
    public void setFbo(FBO fbo)
    {
        super.setFbo(fbo);
    }

    @Override
    public boolean render()
    {
        synchronized (lock)
        {
            // Returning false leaves the FBO untouched; with no landmarks, no visibility or no
            // active slot, nothing is drawn.
            if (fbo == null || landmarks == null || !visible || !makeupSlots.hasMakeup)
            {
                return false;
            }

            if (filter == null)
            {
                filter = new TransformProgram(FilterUtil.getEmptyFilter());
            }

            // The input is copied into the FBO first, so the makeup layers work on the current
            // frame rather than on whatever the FBO held before.
            fbo.bindFrameBuffer();
            filter.setInputTexture(inputTexture);
            filter.draw();
            fbo.unbindFrameBuffer();

            for (int i = 0; i < landmarks.length; ++i)
            {
                float[] mark = landmarks[i];
                if (mark == null)
                {
                    continue;
                }

                // Also sizes the engine from the input texture. fbo and landmarks were checked
                // above, so this returns a mapped array rather than null.
                float[] mappedLandmarks = mapLandmarks(mark, inputTexture.getWidth(), inputTexture.getHeight());

                engine.setFacePoints(mappedLandmarks);

                // Slots are applied in order 0 to 3 against the same FBO texture for this face's
                // points.
                for (int j = 0; j < 4; ++j)
                {
                    applyMakeup(j, fbo.getTexName(), makeupSlots.getTextureName(j), makeupSlots.getLevel(j));
                }
            }

        }
        return true;
    }

    private void applyMakeup(int layerIndex, int textureId, int wigTextureId, float level)
    {
        // An empty slot reports -1 from getTextureName and a cleared slot has level 0, so either
        // case is skipped here.
        if (textureId >= 0 && wigTextureId >= 0 && level != 0)
        {
            switch (layerIndex)
            {
                case 0:
                    engine.applyFirstLayer(textureId, wigTextureId, level);
                    break;
                case 1:
                    engine.applySecondLayer(textureId, wigTextureId, level);
                    break;
                case 2:
                    engine.applyThirdLayer(textureId, wigTextureId, level);
                    break;
                case 3:
                    engine.applyFourthLayer(textureId, wigTextureId, level);
                    break;
            }
        }
    }

    /**
     * hasMakeup becomes true if any slot returns true. That includes a slot that was just cleared
     * to level 0, so render may still run the copy pass while no layer draws.
     */
    public void setMakeupLevels(FacialShapeLevel level)
    {
        if (level == null)
        {
            return;
        }

        boolean hasMakeup = false;
        for (int i = 0; i <= 3; ++i)
        {
            if (makeupSlots.setImage(i, level.getMakeupImagePath(i), level.getRtMakeupLevel(i)))
            {
                hasMakeup = true;
            }
        }
        makeupSlots.hasMakeup = hasMakeup;
    }

    @Override
    public boolean isTerminal()
    {
        return false;
    }

    /**
     * The array is kept by reference, not copied. A null argument clears the faces, so render
     * returns false.
     */
    public void setLandmarks(float[][] landmarks)
    {
        synchronized (lock)
        {
            if (landmarks != null)
            {
                this.landmarks = landmarks;
            }
            else
            {
                this.landmarks = null;
            }
        }
    }

    /**
     * Ensures the engine matches the texture size, then converts the raw points with DetectUtils,
     * using the inherited needsUpdate, the inverse of mirrored, and sortIndex.
     */
    private float[] mapLandmarks(float[] mark, int width, int height)
    {
        setSize(width, height);
        if (fbo == null || landmarks == null)
        {
            return null;
        }

        float[] mappedLandmarks = DetectUtils.revertProcessMarks(mark, needsUpdate, !mirrored, sortIndex, width, height);
        return mappedLandmarks;
    }

    /**
     * Parallel arrays of length four, indexed by layer.
     */
    class MakeupSlots {

        private Texture[] textures = new Texture[4];
        private Bitmap[] bitmaps = new Bitmap[4];
        private String[] paths = new String[4];
        private float[] levels = new float[4];
        public boolean hasMakeup = false;

        /**
         * An empty path on a slot that had an image sets its level to 0 and returns true, but
         * keeps the texture. An empty path on a slot that never had an image returns false. A
         * non-empty path always returns true.
         */
        public boolean setImage(int index, String path, float level)
        {
            if (TextUtils.isEmpty(path))
            {
                if (!TextUtils.isEmpty(paths[index]))
                {
                    levels[index] = 0.0f;
                    return true;
                }
                return false;
            }

            // Only a changed path forces a reload; passing "a.png" twice keeps the texture and
            // updates only the level.
            boolean reload = TextUtils.isEmpty(paths[index]) || !paths[index].equals(path);
            paths[index] = path;
            // The old texture and its bitmap are recycled before a replacement is loaded, so each
            // slot owns at most one of each.
            if (textures[index] != null && reload)
            {
                textures[index].recycle();
                textures[index] = null;
                if (bitmaps[index] != null && !bitmaps[index].isRecycled())
                {
                    bitmaps[index].recycle();
                    bitmaps[index] = null;
                }
            }

            if (textures[index] == null)
            {
                Texture texture = new Texture();

                // Below API 19 the texture loads straight from the path. Otherwise the bitmap is
                // decoded through bitmapLoader and kept in bitmaps so release can recycle it.
                if (Build.VERSION.SDK_INT < 19)
                {
                    texture.load(path);
                }
                else
                {
                    bitmaps[index] = bitmapLoader.createBitmapByPath(path);
                    texture.load(bitmaps[index]);
                }

                textures[index] = texture;
            }
            levels[index] = level;
            return true;
        }

        /**
         * -1 marks an empty slot, and applyMakeup treats it as skip.
         */
        public int getTextureName(int index)
        {
            if (textures[index] == null)
            {
                return -1;
            }
            return textures[index].getTexName();
        }

        public float getLevel(int index)
        {
            return levels[index];
        }

        /**
         * Paths and levels are not cleared. A later setImage with the same path finds the texture
         * null and loads it again.
         */
        public void releaseAll()
        {
            for (int i = 0; i < textures.length; i++)
            {
                if (textures[i] != null)
                {
                    textures[i].recycle();
                    textures[i] = null;
                }

                if (bitmaps[i] != null && !bitmaps[i].isRecycled())
                {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }
    }

    // Decodes makeup images without premultiplied alpha where supported
    private class MakeupBitmapLoader extends BitmapFileLoader {
        public MakeupBitmapLoader(Context context, String extraParam, boolean mirror) {
            super(context, extraParam, mirror);
        }

        /**
         * Returns null when the stream cannot be opened or decoding throws; the stream is closed
         * in every case.
         */
        @Override
        public Bitmap createBitmapByPath(String path) {
            Bitmap bmp = null;
            InputStream is = null;
            try {
                is = openFileInputStream(path);
                if (is != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // The sample size comes from the base loader, so large images may decode
                    // downscaled.
                    options.inSampleSize = getSampleSize();

                    if (Build.VERSION.SDK_INT >= 19) {
                        // inPremultiplied exists only from API 19, matching the version check in
                        // setImage.
                        options.inPremultiplied = false;
                    }
                    bmp = BitmapFactory.decodeStream(is, null, options);
                }
            } catch (Exception e) {
            } finally {
                closeSilently(is);
            }

            return bmp;
        }
    }
}
