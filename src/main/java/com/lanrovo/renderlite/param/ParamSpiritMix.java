/*
 * Groups settings for a mix built from a subject picture, a mask, a material picture and a
 * background: strength, alpha, point size, division count, anchor, source size and a flip flag.
 * The constructor sets the non-bitmap defaults, and the object counts as default until any of the
 * four bitmaps is assigned.
 */
package com.lanrovo.renderlite.param;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class ParamSpiritMix extends ParamBase {
    /**
     * 强度
     */
    public float strength;

    /**
     * 透明度
     */
    public float alpha;

    /**
     * 点大小
     */
    public float pointSize;

    /**
     * 分割数
     */
    public int spiritDivide;

    /**
     * 锚点
     */
    public PointF anchor;

    /**
     * 主体图片
     */
    public Bitmap originalPic;

    /**
     * mask图片
     */
    public Bitmap maskPic;

    /**
     * 展示的素材图
     */
    public Bitmap spiritPic;

    /**
     * 背景图片
     */
    public Bitmap backgroundPic;

    public int sourceWidth;

    public int sourceHeight;

    public boolean flipped = false;

    public ParamSpiritMix() {
        strength = 0.5f;
        alpha = 1.0f;
        pointSize = 3.0f;
        spiritDivide = 1;
        // Anchor starts at (1.0, 0.5) as a fresh PointF per instance, so editing one object's
        // anchor does not affect another.
        anchor = new PointF(1.0f, 0.5f);
        flipped = false;
    }


    @Override
    public boolean isDefault() {
        return originalPic == null && maskPic == null &&
                spiritPic == null && backgroundPic == null;
    }

    @Override
    public String toString() {
        // Reads anchor.x and anchor.y, so anchor must not be null when this is called.
        return "strength: " + strength
                + "#pointSize: " + pointSize
                + "#spiritDivide: " + spiritDivide
                + "#anchor.x: " + anchor.x
                + "#anchor.y: " + anchor.y
                + "alpha: " + alpha
                + "origianlPic: " + originalPic
                + "maskPic: " + maskPic
                + "spiritPic: " + spiritPic
                + "backgroundPic: " + backgroundPic;
    }
}
