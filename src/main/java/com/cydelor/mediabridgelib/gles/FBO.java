package com.cydelor.mediabridgelib.gles;

import android.opengl.GLES20;

/**
 * A framebuffer with one RGBA colour texture. initFBO makes the names, setTexSize gives the texture
 * storage; every method must run on the thread owning the GL context. FBOWithDepth adds a depth
 * buffer.
 */
public class FBO
{
	private final int[] mFrameBuffer = new int[1];
	private final int[] mTexture = new int[1];
	private Texture     mTexWrapper = null;
	private int mWidth = 0;
	private int mHeight = 0;

	public FBO()
	{}

	public void initFBO() {
		GLES20.glGenFramebuffers(1, mFrameBuffer, 0);
		GLES20.glGenTextures(1, mTexture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	public void uninitFBO() {
		GLES20.glDeleteTextures(1, mTexture, 0);
		GLES20.glDeleteFramebuffers(1, mFrameBuffer, 0);
		mWidth = mHeight = 0;
		mTexWrapper = null;
	}

	/** Gives the colour texture storage of w x h; the same size again is a no-op. */
	public void setTexSize(int w, int h) {
		if (mWidth == w && mHeight == h)
			return;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
							GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		mWidth = w;
		mHeight = h;
		mTexWrapper = new Texture(mTexture[0], w, h);
	}

	public int getWidth()
	{return mWidth;}

	public int getHeight()
	{return mHeight;}

	/** Renders into the texture from now on, with the viewport set to its size. */
	public void bindFrameBuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
										GLES20.GL_TEXTURE_2D, mTexture[0], 0);
		GLES20.glViewport(0, 0, mWidth, mHeight);
	}

	public void unbindFrameBuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public int getTexName()
	{return mTexture[0];}

	public Texture getTexture()
	{return mTexWrapper;}
}
