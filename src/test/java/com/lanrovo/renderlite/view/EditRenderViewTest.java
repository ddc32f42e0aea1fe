/*
 * Tests the image edit view. An image is set, the inner TextureView's surface is made available by
 * hand, and the test then waits for work that finishes asynchronously. One test expects loadBitmap
 * to report a successful save and the image area to have non-zero width. The other expects the
 * texture listener to receive the image's 40x30 size rather than the 400x300 surface size.
 */
package com.lanrovo.renderlite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditRenderViewTest {

    @Test
    public void showsAnImageAndSavesTheRender() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditRenderView view = new EditRenderView(activity);
        activity.setContentView(view);
        view.setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The image size is read back right after setImage, before any surface exists, so it does
        // not depend on rendering.
        assertEquals(40, view.getImageWidth());
        assertEquals(30, view.getImageHeight());
        // the device's compositor hands the surface view its surface
        TextureView surface = (TextureView) view.getChildAt(0);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        List<Boolean> saved = new ArrayList<>();
        // saved::add collects the value the callback passes; the test expects exactly one value,
        // true.
        view.loadBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), saved::add);
        // Waits up to 1250 rounds of 20 ms, about 25 seconds, draining the main looper each round
        // so callbacks posted back to it can deliver the result.
        for (int i = 0; i < 1250 && saved.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(true), saved);
        assertTrue(view.getImageArea().width() > 0);
    }

    @Test
    public void tellsTheTextureListenerTheFrameSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditRenderView view = new EditRenderView(activity);
        activity.setContentView(view);
        List<String> sizes = new CopyOnWriteArrayList<>();
        view.setOnTextureUpdateListener((width, height, textureId) -> {
            if (width != 0 || height != 0) {
                sizes.add(width + "x" + height);
            }
        });
        // The image is set after the listener and before the surface exists, so the expected 40x30
        // comes from the bitmap and not from the 400x300 surface.
        view.setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        TextureView surface = (TextureView) view.getChildAt(0);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        for (int i = 0; i < 500 && sizes.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("40x30", sizes.get(0));
    }
}
