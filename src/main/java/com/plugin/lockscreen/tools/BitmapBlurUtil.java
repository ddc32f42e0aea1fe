/*
 * Produces a blurred, reduced-size copy of a bitmap using RenderScript's intrinsic Gaussian blur.
 * supportsRenderScript reports whether the API level is at least JELLY_BEAN_MR1 (17), which
 * callers can check before calling blur.
 */
package com.plugin.lockscreen.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurUtil {
    public static Bitmap blur(Context context, Bitmap inputBitmap) {
        //使用RenderScript对图片高斯模糊
        float radius = 25f;
        // Shrinking to 40% cuts the pixel work and widens the apparent blur; for example, a
        // 1080x1920 input becomes 432x768, and the result stays at that reduced size.
        float scale = 0.4f;
        int width = Math.round(inputBitmap.getWidth() * scale);
        int height = Math.round(inputBitmap.getHeight() * scale);
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, width, height, false);
        // The output is a same-size copy of the scaled bitmap that receives the blurred pixels,
        // while the input allocation reads from the scaled bitmap.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript renderScript = RenderScript.create(context);
        // U8_4 describes four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 25 is the strongest blur one
        // pass allows.
        blur.setRadius(radius);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);
        // forEach writes only into the allocation, so copyTo is needed to move the result into
        // outputBitmap.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        blur.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

    public static boolean supportsRenderScript() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
