/*
 * Builds a UFRenderView and registers a listener whose latches count the render's creation and the
 * end of a frame. It then hands the view a 720x1280 surface through the view's own
 * SurfaceTextureListener. The callbacks are awaited on latches for up to 25 seconds each, and then
 * the reported surface size is checked.
 */
package com.cydelor.render.renderview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UFRenderViewTest {

    @Test
    public void surfaceStartsTheEngineAndFramesAreDrawn() throws Exception {
        UFRenderView view = new UFRenderView(RuntimeEnvironment.getApplication());
        CountDownLatch created = new CountDownLatch(1);
        CountDownLatch frame = new CountDownLatch(1);
        view.setOnRenderListener(new UFRenderView.OnRenderListener() {
            @Override
            public void onRenderCreated(UFRenderView v) {
                created.countDown();
            }

            @Override
            public void onRenderReleased(UFRenderView v) {
            }

            @Override
            public void onFrameStart(UFRenderView v) {
            }

            @Override
            public void onFrameEnd(UFRenderView v) {
                frame.countDown();
            }
        });
        // the device's compositor hands the view its surface
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Blocks until the view marks its surface ready, so isSurfaceReady can be checked straight
        // after.
        view.awaitSurfaceReady();
        assertTrue(view.isSurfaceReady());
        assertTrue(created.await(25, TimeUnit.SECONDS));
        // Only onFrameEnd counts this latch down, so it passes once a whole frame has been drawn.
        assertTrue(frame.await(25, TimeUnit.SECONDS));
        assertEquals(720, view.getRenderSurfaceSize().x);
        assertEquals(1280, view.getRenderSurfaceSize().y);
    }
}
