/*
 * Checks that MaskTool.getRoiArea returns the bounding box of the non-zero bytes of a row-major
 * 8x6 mask, and an empty Rect when no byte is set.
 */
package com.cydelor.imagetool;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until the shell's MainApplication is built
public class MaskToolTest {

    @Test
    public void roiAreaIsTheBoxOfTheMaskAndEmptyWithoutOne() {
        byte[] mask = new byte[8 * 6];
        mask[2 * 8 + 3] = (byte) 255;
        mask[4 * 8 + 6] = 1;
        // The marked pixels are (3, 2) and (6, 4), and the second counts even though its value is
        // only 1. This gives left 3, top 2, right 7, bottom 5: right and bottom are one past the
        // last marked column and row.
        assertEquals(new Rect(3, 2, 7, 5), MaskTool.getRoiArea(mask, 8, 6));
        assertEquals(new Rect(), MaskTool.getRoiArea(new byte[8 * 6], 8, 6));
    }
}
