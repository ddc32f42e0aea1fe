package com.cydelor.render.param;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Collects the settings for a sprite-style effect: strength, alpha, point size, a divide count, an
 * anchor point, a reverse flag, mode and level, plus up to four bitmaps. hasNoPictures lets a
 * caller tell whether any bitmap has been supplied. The class only holds references to the bitmaps
 * and does not recycle them.
 */
public class ParamSpirit extends ParamBase {
    public float strength = 0.5f;
    public float alpha = 1.0f;
    public float pointSize = 3.0f;
    public int spiritDivide = 1;
    /**
     * The anchor starts at x 1.0 and y 0.5, and each instance gets its own PointF.
     */
    public PointF anchor = new PointF(1.0f, 0.5f);
    public Bitmap originalPic;
    public Bitmap maskPic;
    public Bitmap spiritPic;
    public Bitmap backgroundPic;
    public boolean reverse = false;
    public int mode;
    public int level;

    public boolean hasNoPictures() {
        // True only when all four bitmap references are null; setting any one of them makes this
        // false.
        return originalPic == null && maskPic == null && spiritPic == null && backgroundPic == null;
    }

    @Override
    public String toString() {
        // Each bitmap is printed through string concatenation, so a missing one appears as "null".
        // The mode, level and reverse fields are not included.
        return "strength: " + strength +
                "#pointSize: " + pointSize +
                "#spiritDivide: " + spiritDivide +
                "#anchor.x: " + anchor.x +
                "#anchor.y: " + anchor.y +
                "alpha: " + alpha +
                "origianlPic: " + originalPic +
                "maskPic: " + maskPic +
                "spiritPic: " + spiritPic +
                "backgroundPic: " + backgroundPic;
    }
}
