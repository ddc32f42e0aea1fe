/*
 * Shows one still Bitmap through the render engine. `setImage` stores the bitmap, sets the content
 * size and queues deletion of any earlier texture. The next `onDrawFrame` on the GL thread uploads
 * the bitmap and hands it to the engine as the input frame. `textureId` equal to
 * `defaultTextureId` (0) means no texture is uploaded. `onPause` queues a `GlFuture` that frees
 * the texture and the engine's GL state, and `onDestroy` waits up to two seconds for that task
 * before destroying the engine.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;

import com.lanrovo.renderlite.concurrent.GlFuture;
import com.lanrovo.renderlite.frame.IndexElement;
import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.common.utils.Logger;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
class EditSurfaceView extends UFRenderView {
    /**
     * Sentinel id meaning no texture has been uploaded.
     */
    private static int defaultTextureId = 0;

    private Bitmap image;

    protected int imageWidth;

    protected int imageHeight;

    private int textureId = defaultTextureId;

    protected GlFuture<Boolean> pauseTask;

    EditSurfaceView(Context context) {
        super(context, 0);
    }

    public boolean isEffectPending(int effectIndex) {
        return !renderEngine.isEffectReady(effectIndex);
    }

    /**
     * The image must be non-null, since its size is read at once. Deleting the old texture is
     * queued because GL calls must run on the GL thread. Resetting the id to the sentinel there
     * makes `onDrawFrame` upload the new image.
     */
    public void setImage(Bitmap image) {
        this.image = image;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        renderEngine.setContentSize(imageWidth, imageHeight);
        Logger.d("EditSurface",
                "setImage w " + imageWidth + " h " + imageHeight);

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (textureId != defaultTextureId) {
                    TextureUtils.deleteTexture(textureId);
                    textureId = defaultTextureId;
                }
                requestRender();
            }
        });
    }

    @Override
    public void setContentSize(int width, int height) {
        super.setContentSize(width, height);
    }

    /**
     * Prefers the engine's processing size and falls back to the content size when the width is 0
     * or below. `getSurfaceHeight` does the same for the height.
     */
    public int getSurfaceWidth() {
        int pw = renderEngine.getProcSize().x;
        if (pw <= 0) {
            Point size = renderEngine.getContentSize();
            pw = size.x;
        }
        return pw;
    }

    public int getSurfaceHeight() {
        int ph = renderEngine.getProcSize().y;
        if (ph <= 0) {
            Point size = renderEngine.getContentSize();
            ph = size.y;
        }
        return ph;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.log("EditSurface", "onSurfaceCreated");
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.log("EditSurface",
                "onSurfaceChanged w " + width + " h " + height);
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Do nothing
    }

    @Override
    protected void releaseResources() {
        // do nothing
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Lazy upload: this runs only on a frame where no texture exists and an image is set.
        // Later frames reuse the same texture until `setImage` or `onPause` deletes it.
        if (textureId == defaultTextureId && image != null) {
            textureId = TextureUtils.createBitmapTexture(image);
            IndexElement frame = new IndexElement();
            frame.texIndex = textureId;
            frame.size = new Point(imageWidth, imageHeight);
            renderEngine.setInputFrame(frame);
            renderEngine.setContentSize(imageWidth, imageHeight);
        }
        super.onDrawFrame(gl);
    }

    @Override
    public void onResume() {
        Logger.d("EditSurface", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d("EditSurface", "onPause");
        // A previous pause task is cancelled without interrupting it and replaced, so `onDestroy`
        // waits only on the latest one.
        if (pauseTask != null) {
            pauseTask.getTask().cancel(false);
            pauseTask = null;
        }
        // Release the texture and engine GL state on the GL thread
        pauseTask = new GlFuture<Boolean>() {
            @Override
            public Boolean execute() {
                // Clearing `surfaceReady` makes later `saveFrameToBitmap` calls wait again.
                surfaceReady = false;
                Logger.d("EditSurface", "onPause glthread");
                TextureUtils.deleteTexture(textureId);
                textureId = defaultTextureId;
                renderEngine.onPause();
                renderEngine.glUninit();
                return true;
            }
        };
        queueEvent(pauseTask.getTask());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (pauseTask != null) {
            // Bounded wait of 2000 ms for the queued GL cleanup before the engine's own
            // `onDestroy` runs.
            pauseTask.await(2000, TimeUnit.MILLISECONDS);
        }
        super.onDestroy();
        Logger.d("EditSurface", "onDestroy");
    }
}
