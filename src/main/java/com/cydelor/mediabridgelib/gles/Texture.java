package com.cydelor.mediabridgelib.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture name with its size. Made around an existing texture (an FBO's colour attachment, a
 * crop result) or loaded from a bitmap; recycle deletes a texture that this object loaded.
 */
public class Texture
{
	private int mTexName;
	private int mWidth;
	private int mHeight;

	public Texture()
	{}

	public Texture(int texName, int width, int height)
	{
		mTexName = texName;
		mWidth = width;
		mHeight = height;
	}

	public int getTexName()
	{return mTexName;}

	public int getWidth()
	{return mWidth;}

	public int getHeight()
	{return mHeight;}

	public void setSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	/** Decodes the image file at path and uploads it; false if it can't be decoded. */
	public boolean load(String path)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return false;
		load(bitmap);
		bitmap.recycle();
		return true;
	}

	/** Uploads the bitmap into a new texture name; the caller keeps the bitmap. */
	public void load(Bitmap bitmap)
	{
		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		mTexName = names[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
	}

	public void recycle()
	{
		if (mTexName != 0)
			GLES20.glDeleteTextures(1, new int[]{mTexName}, 0);
		mTexName = 0;
	}
}
