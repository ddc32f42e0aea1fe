/*
 * Checks that the camera surface renderer reports the content size, not the surface size, to its
 * texture listener once a surface texture becomes available.
 */
package com.lanrovo.renderlite.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraSurfaceRendererTest {

    @Test
    public void tellsTheTextureListenerTheFrameSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSurfaceRenderer view = new CameraSurfaceRenderer(activity, 0);
        activity.setContentView(view);
        List<String> sizes = new CopyOnWriteArrayList<>();
        // The listener writes to a copy-on-write list that the polling loop reads, so the two
        // sides may run on different threads. Calls that report a zero size are ignored, so only a
        // real frame size is recorded.
        view.setOnTextureUpdateListener((width, height, textureId) -> {
            if (width != 0 || height != 0) {
                sizes.add(width + "x" + height);
            }
        });
        view.setContentSize(40, 30);
        // The surface is announced by hand as 400x300, so an expected 40x30 shows that the size
        // given to setContentSize is the one reported.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        // Polls up to 500 times with a 20 ms sleep, about 10 seconds, draining the main looper
        // each time so posted callbacks can run.
        for (int i = 0; i < 500 && sizes.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("40x30", sizes.get(0));
    }
}
