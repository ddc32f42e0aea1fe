/*
 * Plays the slide view as a preview over the exporter's template, and checks surface release on
 * two view types. The preview test attaches a controller and a listener and hands the view a
 * surface by calling its texture listener directly. It then feeds layer 1 a bitmap, loads the
 * template, and polls until both a stop event and the 400 ms frame have arrived. The second test
 * checks that losing the surface ends in SurfaceTexture.release for each view.
 */
package com.cydelor.slideplayersdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.slideplayersdk.controller.BaseController;
import com.cydelor.slideplayersdk.export.SlideExporterTest;
import com.cydelor.slideplayersdk.listener.SlideViewListener;
import com.cydelor.slideplayersdk.param.SPImageParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SPSlideViewTest {

    @Test
    public void previewLoadsTheTemplateAndPlaysItsFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkInit.init(app);
        File dir = SlideExporterTest.template(app);
        // Listener calls may come from threads other than the test's, so both lists are
        // copy-on-write and can be read while other threads append to them.
        List<String> events = new CopyOnWriteArrayList<>();
        List<Long> rendered = new CopyOnWriteArrayList<>();
        // as the player component attaches it: controller first, then the listener
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPSlideView view = new SPSlideView(activity);
        activity.setContentView(view);
        BaseController controller = view.getController();
        controller.setFrameRate(30);
        // Looping is off, so playback runs through once and ends in the stop event the loop below
        // waits for.
        controller.getConfigManager().setLoop(false);
        view.setOnPreviewListener(new SlideViewListener() {
            public void onSlideLoadResReady(SPSlideView v) { events.add("loaded"); }
            public void onSurfaceReady(SPSlideView v) { events.add("surface"); }
            public void onProgress(SPSlideView v, long time) { events.add("progress"); }
            public void glOnSlidePrepareRender(SPSlideView v, long time) { rendered.add(time); }
            public void onStart(SPSlideView v) { events.add("start"); }
            public void onPause(SPSlideView v) { events.add("pause"); }
            public void onResume(SPSlideView v) { events.add("resume"); }
            public void onStop(SPSlideView v) { events.add("stop"); }
            public void onDestroy(SPSlideView v) { events.add("end"); }
            public void onRelease(SPSlideView v) { }
            public void onError(SPSlideView v, int code, String msg) { events.add("error " + msg); }
        });
        // Robolectric gives the view no real surface, so the available callback is invoked by hand
        // with a 64x48 texture.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
        SPImageParam image = new SPImageParam();
        image.layerId = 1;
        image.imageBitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        controller.setResParam(image);
        view.loadResources(dir.getPath(), "config.json", false);
        // the stop is posted to the main thread while the last frame may still be queued on the GL thread
        for (int i = 0; i < 1500 && !(events.contains("stop") && rendered.contains(400L)); i++) {
            Thread.sleep(20);
            // the device clock moves on with the wall clock
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // "loaded" must be the very first event, ahead of any surface or progress event.
        assertEquals("loaded", events.get(0));
        assertTrue(events.contains("progress"));
        assertTrue(events.contains("stop"));
        // template: 500 ms at 10 fps, played once through: frames 0 to 400 drawn in order
        assertEquals(Long.valueOf(0), rendered.get(0));
        assertEquals(Long.valueOf(400), rendered.get(rendered.size() - 1));
        // a loaded machine may skip frames, but never draws one out of order
        for (int i = 1; i < rendered.size(); i++) {
            assertTrue(rendered.get(i) >= rendered.get(i - 1));
        }
        // Release runs before the test ends, and the idle lets whatever it posts to the main
        // thread run.
        view.release();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void viewsReleaseTheSurfaceTheyLose() throws Exception {
        SdkInit.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both view classes go through the same surface-loss check.
        for (TextureView view : new TextureView[] {new SPSlideView(activity), new SPRenderViewOld(activity)}) {
            CountDownLatch released = new CountDownLatch(1);
            SurfaceTexture texture = new SurfaceTexture(0) {
                @Override
                public void release() {
                    released.countDown();
                }
            };
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 64, 48);
            // Destroying the surface is expected to release the texture, possibly later and on
            // another thread, hence the latch with a 30 s wait.
            view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
            assertTrue(released.await(30, TimeUnit.SECONDS));
        }
    }
}
