/*
 * Cuts a drawn subject out of a photo through the factory's segment component, with the cloud path
 * handed a CloudAlgoServer the test starts. It then checks the mask and cut-out pixels at the
 * oval's middle and at a corner.
 */
package com.calnonex.component.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.segment.KSizeLevel;
import com.cydelor.facesegment.FaceSegmentEngineTest;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cut-out without the brush view, against the cloud algorithm stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SegmentComponentTest {

    @Test
    public void segmentationReturnsTheSubjectMask() throws Exception {
        com.calnonex.component.base.component.segment.SegmentComponent segment =
                ComponentFactory.getInstance().getSegmentComponent();
        assertTrue(segment instanceof SegmentComponent);
        // The server is stopped in the finally block, so a failing assertion still shuts it down.
        CloudAlgoServer server = new CloudAlgoServer();
        try {
            FaceSegmentEngineTest.useCloud(server);
            Bitmap photo = Bitmap.createBitmap(64, 80, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawColor(Color.rgb(30, 60, 140));
            Paint paint = new Paint();
            // The oval spans x 15 to 45 and y 15 to 60, so (30,37) is near its middle and (2,2) is
            // background.
            paint.setColor(Color.rgb(224, 172, 140));
            canvas.drawOval(15, 15, 45, 60, paint);

            AtomicReference<Bitmap> cutout = new AtomicReference<>();
            AtomicReference<Bitmap> mask = new AtomicReference<>();
            // Color.RED is the colour the returned mask uses for the subject, as checked below.
            segment.simpleSegmentWithoutUI(RuntimeEnvironment.getApplication(), photo, Color.RED, KSizeLevel.NONE,
                    (result, resultMask, orgMask, cloudResult) -> {
                        cutout.set(result);
                        mask.set(resultMask);
                        return kotlin.Unit.INSTANCE;
                    });
            // Polls at most 500 rounds, idling the main looper before each 10 ms sleep so results
            // posted back to it are delivered.
            for (int i = 0; i < 500 && cutout.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(cutout.get());
            // The cut-out keeps the photo's width of 64.
            assertEquals(photo.getWidth(), cutout.get().getWidth());
            assertEquals(Color.RED, mask.get().getPixel(30, 37));          // the subject, in the mask colour
            assertEquals(0, Color.alpha(mask.get().getPixel(2, 2)));      // the background
            // Inside the subject, the cut-out keeps the photo's own colour; outside it, the
            // cut-out is fully transparent.
            assertEquals(Color.rgb(224, 172, 140), cutout.get().getPixel(30, 37));
            assertEquals(0, Color.alpha(cutout.get().getPixel(2, 2)));
        } finally {
            server.stop();
        }
    }
}
