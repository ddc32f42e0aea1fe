/*
 * Crops and scales collage textures through a native crop handle from TextureUtil, choosing the
 * crop rectangle either from a requested aspect ratio or from the collage path. The constructor
 * creates the handle and reads the screen width through init. onPause and reset call the native
 * pause hook but keep the handle. onDestroy frees the handle and sets it to 0. Once the handle is
 * 0 or the screen width is unset, cropByCollage hands back its input texture unchanged.
 */
package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.util.Log;

import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.gles.Texture;

import java.util.Arrays;
import java.util.List;

public class TextureCropUtil {
	private static final String TAG = "TextureCropUtil";

	/**
	 * Paths that get no GPU crop; the result is only given a smaller size by setSize (half for
	 * three of them, a third for 4_3_3_3).
	 */
	private static final List<String> NO_NEED_CROP =
			Arrays.asList("collage/4_3_1_2",
					"collage/4_3_2_1",
					"collage/4_3_2_2",
					"collage/4_3_3_3");
	/**
	 * Paths that get a width-by-width square crop, shifted down by the same vertical offset as the
	 * ratio branches, and then a half or third size where the path calls for it.
	 */
	private static final List<String> NEED_CROP_TOP =
			Arrays.asList("collage/1_1_1_2",
					"collage/1_1_2_1",
					"collage/1_1_2_2",
					"collage/1_1_3_3",
					"collage/c_1_1");

	/**
	 * Native crop handle; 0 means not created or already released, and each method checks it
	 * before any native call.
	 */
	private long		mCropTextureHandler	= 0;
	/**
	 * Stays -1 until init reads the screen width; a negative value makes cropByCollage skip
	 * cropping.
	 */
	private int         mScreenWidth        = -1;
	private Context     mContext;

	/**
	 * Calls init at once, so the handle and screen width are set before any crop request.
	 */
	public TextureCropUtil(Context context) {
		this.mContext = context;
		init();
	}

	public void onPause() {
		Log.d(TAG, "onPause, mCropTextureHandler=" + mCropTextureHandler);
		if (mCropTextureHandler != 0) {
			TextureUtil.cropTextureOnPause(mCropTextureHandler);
		}
	}

	/**
	 * Zeroes the handle after releasing it, so a second onDestroy does nothing and later crop
	 * calls return their input unchanged.
	 */
	public void onDestroy() {
		Log.d(TAG, "ondestory, mCropTextureHandler=" + mCropTextureHandler);
		if (mCropTextureHandler != 0) {
			TextureUtil.releaseCropTexture(mCropTextureHandler);
			mCropTextureHandler = 0;
		}
	}

	private void init() {
		// Handle creation comes first; if it returns 0, cropByCollage passes textures through
		// untouched.
		mCropTextureHandler = TextureUtil.initCropTexture();

		ScreenSizeUtil.initScreenSize(this.mContext);
		mScreenWidth = ScreenSizeUtil.getScreenWidth();
		Log.d(TAG, "init, mCropTextureHandler=" + mCropTextureHandler);
	}

	public Texture cropByCollage(Texture collageTexture, Collage collage) {
		return cropByCollage(collageTexture, collage, null);
	}

	/**
	 * A non-null ratio takes precedence over the collage path. Each cropping branch returns a new
	 * Texture built around the id from TextureUtil.cropTexture. A path that is not handled returns
	 * the caller's own collageTexture object.
	 */
	public Texture cropByCollage(Texture collageTexture, Collage collage, Float ratio) {
		Log.d(TAG, "cropByCollage, mCropTextureHandler=" + mCropTextureHandler);
		if (mScreenWidth < 0 || collage == null || mCropTextureHandler == 0) {
			return collageTexture;
		}

		// Collage HD Texture
		int videoTexWidth = collageTexture.getWidth();
		int videoTexHeight = collageTexture.getHeight();
		// A new wrapper that shares the texture name, so the setSize calls below change only this
		// object and not the caller's Texture.
		Texture cropTexture = new Texture(collageTexture.getTexName(), videoTexWidth, videoTexHeight);

		String collagePath = collage.getPath();
		videoTexWidth = cropTexture.getWidth();
		videoTexHeight = cropTexture.getHeight();

		// 指定了宽高比时按比例裁剪
		if (ratio != null) {
			// Here newHeight holds the full width and newWidth holds width/ratio, and both are
			// passed in that order, so the crop is full-width and width/ratio tall. For example,
			// 720 wide at ratio 1.7778 gives a 720x405 region.
			if (ratio > 1) {
				int newHeight = cropTexture.getWidth();				        // 固定为输出视频的宽
				int newWidth = (int)(cropTexture.getWidth() / ratio);

				// offsetY往下移动对齐输出
				int offsetY = (int) (DisplayUtil.dp2px(mContext, 65.0f) * 1.0f / (mScreenWidth/3*4) * videoTexHeight) + (videoTexWidth - newWidth)/2;

				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(), videoTexWidth, videoTexHeight, 0, offsetY, newHeight, newWidth);
				cropTexture = new Texture(texId, newHeight, newWidth);
			} else if (ratio < 1) {
				// Mirror of the case above: the region is height*ratio wide and full height. For
				// example, 720x1280 at ratio 0.5625 gives a 720-wide region with offsetX
				// (720-720)/2 = 0.
				int newWidth = cropTexture.getHeight();				// 固定为输出视频的高
				int newHeight = (int)(cropTexture.getHeight() * ratio);

				// offsetX水平居中裁剪
				int offsetX = (videoTexWidth - newHeight)/2;

				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(), videoTexWidth, videoTexHeight, offsetX, 0, newHeight, newWidth);
				cropTexture = new Texture(texId, newHeight, newWidth);
			} else {		// 正方形宽高都是 cropTexture.getWidth()
				// offsetY往下移动对齐输出
				int offsetY = (int) (DisplayUtil.dp2px(mContext, 65.0f) * 1.0f / (mScreenWidth/3*4) * videoTexHeight);

				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(), videoTexWidth, videoTexHeight, 0, offsetY, videoTexWidth, videoTexWidth);
				cropTexture = new Texture(texId, videoTexWidth, videoTexWidth);
			}
		} else {    // 未指定宽高比
			// The wrapper keeps the full texture and only reports a smaller size; for example,
			// 720x960 becomes 360x480, or 240x320 for 4_3_3_3.
			if (NO_NEED_CROP.contains(collagePath)) {		// **_4_3 类型， 不裁剪
				if ("collage/4_3_1_2".equals(collagePath) ||
						"collage/4_3_2_1".equals(collagePath) ||
						"collage/4_3_2_2".equals(collagePath)) {
					// 缩小1/2
					cropTexture.setSize(videoTexWidth/2, videoTexHeight/2);
				} else if ("collage/4_3_3_3".equals(collagePath)) {
					// 缩小1/3
					cropTexture.setSize(videoTexWidth/3, videoTexHeight/3);
				}
			} else if (NEED_CROP_TOP.contains(collagePath)) {	// **_1_1 类型
				int newHeight = cropTexture.getWidth();				// 固定为输出视频的宽
				int newWidth = cropTexture.getWidth();

				// offsetY往下移动对齐输出
				int offsetY = (int) (DisplayUtil.dp2px(mContext, 65.0f) * 1.0f / (mScreenWidth/3*4) * videoTexHeight);
				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(),
						videoTexWidth, videoTexHeight, 0, offsetY, newWidth, newHeight);
				cropTexture = new Texture(texId, newWidth, newHeight);

				// collage/c_1_1 matches none of these names, so it keeps the full square size.
				if ("collage/1_1_1_2".equals(collagePath) ||
						"collage/1_1_2_1".equals(collagePath) ||
						"collage/1_1_2_2".equals(collagePath)) { // 缩小1/2
					cropTexture.setSize(newWidth / 2, newHeight /2);
				} else if ("collage/1_1_3_3".equals(collagePath)) { // 缩小1/3
					cropTexture.setSize(newWidth / 3, newHeight /3);
				}
			} else if ("collage/1_2_1_2".equals(collagePath)) { // 宽 小于 高
				// Vertical strip half the height wide, centred horizontally; 720x1280 gives
				// 640x1280 at offsetX 40.
				int newHeight = cropTexture.getHeight();
				int newWidth = cropTexture.getHeight() / 2;

				// 计算原图被裁剪位置
				int offsetX = (videoTexWidth - newWidth)/2;

				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(), videoTexWidth, videoTexHeight,
						offsetX, 0, newWidth, newHeight);
				cropTexture = new Texture(texId, newWidth, newHeight);
			} else if ("collage/1_3_1_3".equals(collagePath)) { // 宽 小于 高
				int newHeight = cropTexture.getHeight();
				// For 1280 tall, newWidth is 426 and offsetX is (720-426)/2 = 147.
				int newWidth = cropTexture.getHeight() / 3;

				// 计算原图被裁剪位置
				int offsetX = (videoTexWidth - newWidth)/2;

				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(), videoTexWidth, videoTexHeight,
						offsetX, 0, newWidth, newHeight);
				cropTexture = new Texture(texId, newWidth, newHeight);
			} else if ("collage/2_1_2_1".equals(collagePath)) {	// 宽 大于 高
				// Horizontal strip half the width tall; 720 wide gives 360 tall, and (720-360)/2 =
				// 180 is added to the vertical offset.
				int newWidth = cropTexture.getWidth();
				int newHeight = cropTexture.getWidth() / 2;

				// offsetY往下移动对齐输出
				int offsetY = (int) (DisplayUtil.dp2px(mContext, 65.0f) * 1.0f / (mScreenWidth/3*4) * videoTexHeight) + (videoTexWidth - newHeight)/2;
				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(),
						videoTexWidth, videoTexHeight, 0, offsetY, newWidth, newHeight);
				cropTexture = new Texture(texId, newWidth, newHeight);
			} else if ("collage/3_1_3_1".equals(collagePath)) {	// 宽 大于 高
				int newWidth = cropTexture.getWidth();
				// For 720 wide, newHeight is 240 and the centring term is (720-240)/2 = 240.
				int newHeight = cropTexture.getWidth() / 3;

				// offsetY往下移动对齐输出
				int offsetY = (int) (DisplayUtil.dp2px(mContext, 65.0f) * 1.0f / (mScreenWidth/3*4) * videoTexHeight) + (videoTexWidth - newHeight)/2;
				int texId = TextureUtil.cropTexture(mCropTextureHandler, cropTexture.getTexName(),
						videoTexWidth, videoTexHeight, 0, offsetY, newWidth, newHeight);
				cropTexture = new Texture(texId, newWidth, newHeight);
			} else {
				// Unknown path: the original object is returned, not the wrapper made above.
				return collageTexture;
			}
		}
		return cropTexture;
	}

	/**
	 * Behaves like onPause: it calls the native pause hook and keeps the handle for further crops.
	 */
	public void reset() {
		Log.d(TAG, "reset, mCropTextureHandler=" + mCropTextureHandler);
		if (mCropTextureHandler != 0) {
			TextureUtil.cropTextureOnPause(mCropTextureHandler);
		}
	}
}
