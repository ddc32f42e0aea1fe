package com.cydelor.colorspacelib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YuvConverterTest {

    @Test
    public void bitmapBecomesYThenInterleavedVu() {
        Bitmap bitmap = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.RED);
        Point size = new Point();
        byte[] yuv = YuvConverter.convertBitmap(bitmap, size, 0);
        // sizes are rounded down to multiples of 4
        assertEquals(new Point(4, 4), size);
        assertEquals(4 * 4 * 3 / 2, yuv.length);
        // BT.601 limited range: white is Y 235 with neutral chroma, red is Y 82 with V 240
        assertEquals(235, yuv[5] & 0xff);
        assertEquals(82, yuv[0] & 0xff, 1);
        assertEquals(240, yuv[16] & 0xff, 1);
        assertEquals(128, yuv[18] & 0xff, 1);
    }
}
