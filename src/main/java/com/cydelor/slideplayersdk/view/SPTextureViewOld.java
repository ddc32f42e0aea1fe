package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView the old render view is built on: it listens to its own surface and hands each
 * surface event to the subclass, which also hears resume, pause and destroy.
 */
@Deprecated
public abstract class SPTextureViewOld extends TextureView implements TextureView.SurfaceTextureListener {

    public SPTextureViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();

    public abstract void onSurfaceCreated(SurfaceTexture surface, int width, int height);

    public abstract void onSurfaceChanged(SurfaceTexture surface, int width, int height);

    public abstract boolean onSurfaceDestroyed(SurfaceTexture surface);

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        onSurfaceCreated(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        onSurfaceChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return onSurfaceDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
