/*
 * Computes where a Watermark's logo is drawn, as pixel rectangles with a top-left origin, both for
 * edited-image previews and for collages. Every variant sizes the logo the same way: a height from
 * the target's dimensions divided by watermark.mScale, and a width from the resource's own aspect
 * ratio. It then places the logo near a bottom corner with a margin. The static mMode, set through
 * setMode and shared by all callers, chooses how getFilterWatermarkPosition places the logo
 * vertically.
 */
package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 水印参数 工厂方法
 *
 *  相对于被处理图片左下角为原点
 */
public class WatermarkUtil
{
    public static final int MODE_SWEETSNAP = 2;
    public static final int MODE_SWEETSELIFE = 1;
    private static int mMode = MODE_SWEETSELIFE;
    public static void setMode(int mode) {
        mMode = mode;
    }

    /**
     * 示例 sharedpreference
     */
    public static String SP_NAME  = "config_pref";

     /**
      * 示例 sharedpreference
      */
    public static String KEY_WATERMARK_THUMB1 = "key_watermark_new_thumb1";
    public static String KEY_WATERMARK_THUMB2 = "key_watermark_new_thumb2";
    public static String KEY_WATERMARK_THUMB3 = "key_watermark_new_thumb3";
    public static String KEY_WATERMARK_THUMB4 = "key_watermark_new_thumb4";
    public static String KEY_WATERMARK_THUMB5 = "key_watermark_new_thumb5";



    /**
     * 编辑后图片左下角带水印 预览
     * @param modeRelativeRect  关联的shapeView
     * @param modifyRect         编辑图片实际像素宽高rect
     */
    public static Rect getFilterWatermarkPosition(Resources resources, Watermark watermark, Rect modifyRect, Rect modeRelativeRect) {
        int modifyWidthOrg   = modifyRect.width();  //实际图片像素宽高
        int modifyHeightOrg  = modifyRect.height();

        // Example: a 1080×1920 image with mScale 30 gives (2160+1920)/30 = 136 px tall; with a
        // 200×100 resource, the next line gives 136×200/100 = 272 px wide.
        int logoHeight = (int) ((modifyWidthOrg * 2 + modifyHeightOrg) / watermark.mScale);   //像素
        int logoWidth  = logoHeight * watermark.getWidth(resources) / watermark.getHeight(resources);

        // The Builder's offsets are in resource pixels and scale with the logo: the factor 272/200
        // = 1.36 turns left 30 into 40 and bottom 20 into 27.
        int resLeft = (int) (watermark.mLeft * (logoWidth * 1.0f / watermark.getWidth(resources)));
        int resBottom = (int) (watermark.mBottom * (logoWidth * 1.0f / watermark.getWidth(resources)));
        // SWEETSNAP treats the image as vertically centred in modeRelativeRect, so the logo's
        // bottom is that rect's top plus the image height plus half the leftover height, minus the
        // offset; the other mode anchors to modifyRect.bottom.
        if(mMode == MODE_SWEETSNAP) {
            Rect res = new Rect(modeRelativeRect.left + resLeft, modeRelativeRect.top + modifyHeightOrg - resBottom - logoHeight + (modeRelativeRect.height() - modifyHeightOrg)/2, modeRelativeRect.left + resLeft + logoWidth, modeRelativeRect.top + modifyHeightOrg - resBottom + (modeRelativeRect.height() - modifyHeightOrg) / 2);
            return res;
        } else {
            Rect res = new Rect(modeRelativeRect.left + resLeft, modifyRect.bottom - logoHeight - resBottom, modeRelativeRect.left + resLeft + logoWidth, modifyRect.bottom - resBottom);
            return res;
        }
    }

    /**
     *
     * @param modeRelativeRect  关联的shapeView
     */
    public static Matrix getFilterWatermarkMatrix(Resources resources, Watermark watermark, Rect modeRelativeRect) {
        Matrix matrix = new Matrix();
        // Passing the view rect as both arguments sizes the logo from the view itself.
        Rect rect = getFilterWatermarkPosition(resources, watermark, modeRelativeRect, modeRelativeRect);

        float w = modeRelativeRect.width();
        float h = modeRelativeRect.height();
        // Scales by view size over logo size, then translates by the logo's offset measured in
        // logo widths and heights rather than pixels.
        matrix.postScale(1.0f * w / rect.width(), 1.0f*h/rect.height());
        matrix.postTranslate(-1.0f * rect.left / rect.width(), -1.0f*rect.top / rect.height());
        return matrix;
    }

    /**
     * 相对于拼贴图左下角带水印，像素坐标原点参照左上角原点 （openGl 像素坐标原点左下）
     */
    public static RectF getCollageWatermarkPosition(int curWidthOrg, int curHeightOrg, Watermark watermark, Resources resources) {
        int resWidth  = watermark.getWidth(resources);      //logo像素宽高
        int resHeight = watermark.getHeight(resources);

        // The width is weighted twice here; the margin deltaXY is a tenth of the logo width,
        // applied from the left edge and above the bottom edge.
        int logoHeight = (int) ((curWidthOrg * 2 + curHeightOrg) / watermark.mScale);   //像素
        int logoWidth  = resWidth * logoHeight / resHeight;
        int deltaXY = logoWidth / 10; //有margin
        RectF rectView = new RectF(deltaXY, curHeightOrg - logoHeight - deltaXY,  deltaXY + logoWidth, curHeightOrg - logoHeight - deltaXY + logoHeight);
        return rectView;
     }

    /**
     * Chosen over the int overload when the second argument is a float; it derives the height as
     * width × ratio and weights that height twice when sizing the logo.
     */
    public static RectF getCollageWatermarkPosition(int curWidthOrg, float ratio, Watermark watermark, Resources resources) {
        int resWidth  = watermark.getWidth(resources);      //logo像素宽高
        int resHeight = watermark.getHeight(resources);

        int curHeightOrg = (int) (curWidthOrg * ratio);
        int logoHeight = (int) ((curHeightOrg * 2 + curWidthOrg) / watermark.mScale);   //像素
        int logoWidth  = resWidth * logoHeight / resHeight;
        int deltaXY = logoWidth / 10; //有margin
        RectF rectView = new RectF(deltaXY, curWidthOrg - logoHeight - deltaXY,  deltaXY + logoWidth, curWidthOrg - logoHeight - deltaXY + logoHeight);
        return rectView;
    }

    public static RectF getCollageWatermarkPositionForModeView(int curWidthOrg, float ratio, Watermark watermark, Resources resources, RectF mainRect) {
        int resWidth  = watermark.getWidth(resources);      //logo像素宽高
        int resHeight = watermark.getHeight(resources);

        int curHeightOrg;
        // Fits the content into mainRect: ratio ≥ 1 fills its width with height = width/ratio,
        // otherwise it fills its height with width = height × ratio; the passed curWidthOrg is
        // replaced either way.
        if(ratio >= 1) {
            curWidthOrg = (int) mainRect.width();
            curHeightOrg = (int) (curWidthOrg/ratio);
        } else {
            curHeightOrg = (int) mainRect.height();;
            curWidthOrg = (int) (curHeightOrg * ratio);
        }

        // The extra 1.3 factor makes this logo smaller than in the other variants, and the margin
        // below grows with both logo sides.
        int logoHeight = (int) ((curWidthOrg * 2 + curHeightOrg) / (watermark.mScale* 1.3f));   //像素
        int logoWidth  = resWidth * logoHeight / resHeight;
        int deltaXY = (logoWidth + logoHeight) / 10; //有margin

        int left, top;
        // Puts the logo at the lower right of the content, which is centred in mainRect along the
        // axis it doesn't fill. Example: a 1080×1080 mainRect at top 100, ratio 1.5, mScale 30 and
        // a 200×100 resource give content 1080×720, logo 146×73, margin 21, left 913, and top
        // 900−94+100 = 906.
        if(ratio >= 1) {
            left = curWidthOrg - logoWidth - deltaXY;
            top = (int) ((curHeightOrg + mainRect.height())/2f - logoHeight - deltaXY + mainRect.top);
        } else {
            left = (int) ((curWidthOrg + mainRect.width())/2f - logoWidth - deltaXY);
            top = (int) (curHeightOrg - logoHeight - deltaXY + mainRect.top);
        }
        RectF rectView = new RectF(left, top,  left + logoWidth, top + logoHeight);
        return rectView;
    }
}
