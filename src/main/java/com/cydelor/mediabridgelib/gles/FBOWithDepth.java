package com.cydelor.mediabridgelib.gles;

import android.opengl.GLES20;

import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.common.utils.Logger;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * FBO with a color texture plus a 16-bit depth renderbuffer, for rendering that needs depth
 * testing. Every method must run on the thread owning the GL context.
 */
public class FBOWithDepth extends FBO
{
	private IntBuffer   mFBOTexture = null;
	private IntBuffer   mFBOFrameBuffer = null;
	private IntBuffer   mDepthRenderBuffer = null;
	int                 mTextureId;
	private Texture     mTexWrapper = null;
	private int mWidth = 0;
	private int mHeight = 0;

	public FBOWithDepth()
	{}

	/**
	 * Creates names and filtering only; the texture has no storage until setTexSize, so
	 * bindFrameBuffer before then gives an incomplete framebuffer.
	 */
	@Override
	public void initFBO() {
		mFBOFrameBuffer = IntBuffer.allocate(1);
		GLES20.glGenFramebuffers(1, mFBOFrameBuffer);

		mFBOTexture = IntBuffer.allocate(1);
		GLES20.glGenTextures(1, mFBOTexture);
		mTextureId = mFBOTexture.get(0);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		TextureUtils.checkGlError("initFBO glBindTexture");
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,     GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,     GLES20.GL_CLAMP_TO_EDGE);
		TextureUtils.checkGlError("FBO.initFBO");
	}

	/**
	 * Deletes the depth buffer only if setTexSize created one.
	 */
	@Override
	public void uninitFBO() {
		GLES20.glDeleteTextures(1, mFBOTexture);
		GLES20.glDeleteFramebuffers(1, mFBOFrameBuffer);
		TextureUtils.checkGlError("FBO.uninitFBO");
		if(mDepthRenderBuffer != null)
			GLES20.glDeleteRenderbuffers(1, mDepthRenderBuffer);
	}

	/**
	 * Same size is a no-op, so the first call with 0x0 does nothing and leaves the depth buffer
	 * unset.
	 */
	@Override
	public void setTexSize(int w, int h) {
		if(mWidth == w && mHeight == h)
			return ;

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		TextureUtils.checkGlError("glBindTexture"+mTextureId);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
							w, h, 0,
							GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		TextureUtils.checkGlError("glTexImage2D");
		mWidth = w;
		mHeight = h;
		// A new wrapper is made per resize, so a Texture obtained earlier keeps the old size.
		mTexWrapper = new Texture(mTextureId, w, h);
		TextureUtils.checkGlError("FBO.setTexSize");

		// The depth buffer is recreated on each resize because renderbuffer storage must match the
		// color attachment size.
		if(mDepthRenderBuffer != null){
			GLES20.glDeleteRenderbuffers(1 , mDepthRenderBuffer);
			mDepthRenderBuffer = null;
		}

		mDepthRenderBuffer = IntBuffer.allocate(1);// Create the depth render buffer
		GLES20.glGenRenderbuffers(1, mDepthRenderBuffer);
		// Bind the depth render buffer
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthRenderBuffer.get(0));
		// Sort out the size of the buffer
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mWidth, mHeight);// 16-bit depth storage
		// Unbind the render buffer
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
	}

	@Override
	public int getWidth()
	{return mWidth;}

	@Override
	public int getHeight()
	{return mHeight;}

	/**
	 * Requires a prior setTexSize: mDepthRenderBuffer is dereferenced here and would be null
	 * otherwise.
	 */
	@Override
	public void bindFrameBuffer() {
		//bond to frame buffers
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOFrameBuffer.get(0));
		//// 将渲染目标Texture2D变成FBO的颜色缓冲区 Bind render target Texture 2D to FBO color buffer
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
										GLES20.GL_TEXTURE_2D, mTextureId, 0);
		// This check runs before depth is attached, so it only reports on the color attachment.
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if(status != GLES20.GL_FRAMEBUFFER_COMPLETE)
			Logger.logFormat("", "glCheckFramebufferStatus=%d", status);

		// 根据自己要再fbo中进行的图像处理调整视口大小
		// Adjust viewport size according to the image processing that you want to carry out in fbo.
		GLES20.glViewport(0, 0, mWidth, mHeight);

		// 将装载了Renderbuffer的frme buffer与深度附件关联
		// Associate the front buffer mounted on Renderbuffer with the depth attachment.
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,//To Depth Attachment
										GLES20.GL_RENDERBUFFER, mDepthRenderBuffer.get(0));// mount
		// check framebuffer是否创建成功
		// Check to see if framebuffer was created successfully.
		if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE){
			Logger.logMessage("", "ERROR::FRAMEBUFFER:: Framebuffer is not complete!");
		}

		// 在完成FBO配置后,解绑render buffer
		// After finishing the FBO configuration, unbind the render buffer.
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
	}
	@Override
	public int getTexName()
	{return mTextureId;}

	@Override
	public Texture getTexture() {
		return mTexWrapper;
	}

	/**
	 * Restores the default framebuffer; the viewport set in bindFrameBuffer is not restored.
	 */
	@Override
	public void unbindFrameBuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		TextureUtils.checkGlError("FBO.unbindFrameBuffer");
	}
}
