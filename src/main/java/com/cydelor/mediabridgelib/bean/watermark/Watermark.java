/*
 * Describes one watermark: the drawable to stamp, a thumbnail for the UI, a pixel offset from the
 * target's bottom-left corner, and a scale divisor that WatermarkUtil uses to size the logo
 * against the target image. Instances come only from the nested Builder, which defaults the
 * offsets to 30 and 20 and the scale to 30. Size queries read just the resource bounds, while
 * getImage decodes the full bitmap.
 */
package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Watermark
{
    public final int mImageResId;//已经包含缩放等的bitmap
    public final int mThumbResId;   //ui 示图片缩略图

    //以左下为原点
    public final int mLeft;   //距离图片左下角位置 像素数
    public final int mBottom; //距离图片左下角位置 像素数
    /**
     * Used as a divisor, so larger values give a smaller logo. Example: with the default 30 and a
     * 1080×1920 target, the logo height is (2×1080+1920)/30 = 136 px.
     */
    public final float mScale; //缩放比 图片高/ScaleOfTotal


    private Watermark(int imageResId, int thumbResId, int left, int bottom, float scale) {
        mImageResId = imageResId;
        mThumbResId = thumbResId;
        mLeft   = left;
        mBottom = bottom;
        mScale  = scale;
    }





    /**
     * Decodes only the header (inJustDecodeBounds), so no pixels are allocated and the size comes
     * back through options. Each call decodes the header again, because nothing is cached.
     */
    public int getWidth(Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, mImageResId, options);
        return options.outWidth;
    }

    public int getHeight(Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, mImageResId, options);
        return options.outHeight;
    }

    /**
     * Decodes a full new Bitmap on every call.
     */
    public Bitmap getImage(Resources res) {
        return BitmapFactory.decodeResource(res, mImageResId);
    }






    /**
     * Equality and hashCode use only the two resource ids, so watermarks that differ only in
     * offsets or scale compare equal and land in the same hash bucket.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Watermark watermark = (Watermark) o;

        if (mImageResId != watermark.mImageResId) return false;
        if (mThumbResId != watermark.mThumbResId) return false;
        return true;

    }

    @Override
    public int hashCode() {
        int result = mImageResId;
        result = 31 * result + mThumbResId;
        return result;
    }

    /**
     * Both ids are required by the constructor; offsets and scale keep their defaults unless the
     * chained setters override them before build.
     */
    public static class Builder {
        private int mImageResId; //已经包含缩放等的图片
        private int mThumbResId;

        private int mLeft = 30;   //距离图片左下角位置 像素数
        private int mBottom = 20; //距离图片左下角位置 像素数
        private float mScale = 30; //缩放比 或者固定高


        public Builder(int imageResId, int thunbResId) {
            mImageResId = imageResId;
            mThumbResId = thunbResId;
        }


        public Builder left(int left) {
            mLeft = left;
            return this;
        }
        public Builder bottom(int bottom) {
            mBottom = bottom;
            return this;
        }
        public Builder scale(float scale) {
            mScale = scale;
            return this;
        }

        public Watermark build()
        {
            return new Watermark(mImageResId, mThumbResId, mLeft, mBottom, mScale);
        }
    }
}
