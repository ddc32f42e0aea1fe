/*
 * Runs the bokeh of the factory's animation component on a checkerboard photo whose mask is opaque
 * on the left half and transparent on the right. It then checks that the left keeps its exact
 * pixels while the right comes out blended.
 */
package com.calnonex.component.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.animation.AnimationComponent;
import com.cydelor.facesegment.FaceSegmentView;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bokeh on a photo made by the test: the background (transparent in the mask) is blurred, the subject kept. */
@RunWith(RobolectricTestRunner.class)
public class BlurComponentTest {

    @Test
    public void bokehBlursTheBackgroundOnly() {
        AnimationComponent blur = ComponentFactory.getInstance().getAnimationComponent();
        assertTrue(blur instanceof BlurComponent);

        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                // Each pixel differs from its four neighbours, so any blur yields a colour that is
                // neither white nor black. Worked example: (4,4) sums to 8, which is even, so it
                // is white; (5,4) sums to 9, so it is black.
                photo.setPixel(x, y, (x + y) % 2 == 0 ? Color.WHITE : Color.BLACK);
                // Red for x < 20 marks the subject, and transparent for x >= 20 marks the
                // background to blur.
                mask.setPixel(x, y, x < 20 ? Color.RED : Color.TRANSPARENT);
            }
        }
        AtomicReference<Bitmap> result = new AtomicReference<>();
        // The Kotlin callback must return Unit.INSTANCE when written in Java. The result is read
        // right after this call, so the test relies on the callback having run before applyBokeh
        // returns.
        blur.applyBokeh(RuntimeEnvironment.getApplication(), FaceSegmentView.BokehType.DISK, mask, photo, 6,
                bitmap -> { result.set(bitmap); return kotlin.Unit.INSTANCE; });

        Bitmap out = result.get();
        assertNotNull(out);
        assertEquals(Color.WHITE, out.getPixel(4, 4));
        assertEquals(Color.BLACK, out.getPixel(5, 4));
        // (30,10) lies in the background half, so it must be a mix of the checkerboard colours.
        int c = out.getPixel(30, 10);
        assertNotEquals(Color.WHITE, c);
        assertNotEquals(Color.BLACK, c);
    }
}
