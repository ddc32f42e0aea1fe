/*
 * Drives an EditRenderView in a Robolectric activity. It hands the view a surface through its
 * texture listener and sets a source bitmap, then polls the main looper until the prepared
 * callback reports a frame size.
 */
package com.calnonex.component.base.edit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditRenderViewTest {

    /** The callback hears the size of the frames rendered from the picture shown. */
    @Test
    public void tellsTheCallbackTheFrameSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditRenderView view = new EditRenderView(activity);
        activity.setContentView(view);
        // The callback writes this list while the polling loop reads it. A copy-on-write list
        // keeps those reads consistent if the callback runs on another thread.
        List<String> sizes = new CopyOnWriteArrayList<>();
        view.setEditRenderPreparedCallback(new EditRenderView.PreparedCallback() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onFrameSizeChanged(int windowWidth, int windowHeight) {
                sizes.add(windowWidth + "x" + windowHeight);
            }
        });
        // the device's compositor hands the render view its surface
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        // The expected size is this bitmap's 40x32, not the 400x300 surface given above.
        view.setSrcBitmap(Bitmap.createBitmap(40, 32, Bitmap.Config.ARGB_8888));
        // Polls at most 500 times at 20 ms each, about 10 s. Each round idles the main looper so
        // posted callbacks run, and the loop stops once a size arrives.
        for (int i = 0; i < 500 && sizes.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one report is expected, so a second size event would fail this check.
        assertEquals(List.of("40x32"), sizes);
    }
}
