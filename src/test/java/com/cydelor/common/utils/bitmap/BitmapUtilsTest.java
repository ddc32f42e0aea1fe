/*
 * Writes a blank 400x200 PNG to a temporary file. It then checks that decoding that file's stream
 * with a 100x100 limit gives a picture that fits the limit and keeps the 2:1 shape.
 */
package com.cydelor.common.utils.bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void aPictureFileStreamIsDecodedWithinTheLimits() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        // The picture is read back through a real FileInputStream rather than the in-memory bytes.
        try (InputStream in = new FileInputStream(file)) {
            Bitmap bitmap = BitmapUtils.decodeStreamSampled(in, 100, 100);
            // 400x200 fitted into 100x100 keeps its proportions: width 100, height 50.
            assertEquals(100, bitmap.getWidth());
            assertEquals(50, bitmap.getHeight());
        }
    }
}
