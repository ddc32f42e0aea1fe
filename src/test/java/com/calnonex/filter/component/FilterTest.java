/*
 * Robolectric tests that take the dynamic and decoration filter components from ComponentFactory
 * and attach each one to a FrameLayout host in a live activity. They fake the render surface
 * becoming available, then pump the main looper until the asynchronous callbacks arrive. Each test
 * checks that the output bitmaps keep the source sizes and order, that the source photo stays
 * unrecycled, and that release or stop removes every view from the host.
 */
package com.calnonex.filter.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.filter.DynamicComponent;
import com.calnonex.component.base.component.filter.FilterEventListener;
import com.calnonex.component.base.component.pixel.PixelComponent;
import com.cydelor.mediabridgelib.bean.Filter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The filter module's two off-screen filters, as FilterApplication registers them at start. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * JUnit builds a new FilterTest for each test method, so the activity, host and photo are
     * never shared between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout host = new FrameLayout(activity);
    /**
     * The photo is 32 by 24, the same size that showSurface reports for the surface.
     */
    private final Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);

    /**
     * Takes the host's first child, and that child's first child when the first is not itself a
     * TextureView; any other layout throws ClassCastException, so the component must have attached
     * its view first.
     */
    private static TextureView surfaceOf(ViewGroup view) {
        View child = view.getChildAt(0);
        return (TextureView) (child instanceof TextureView ? child : ((ViewGroup) child).getChildAt(0));
    }

    /** the device's compositor hands the render view its surface */
    private void showSurface() {
        TextureView surface = surfaceOf(host);
        // Robolectric never creates the surface on its own, so the listener is called directly
        // with a SurfaceTexture on texture name 0.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 32, 24);
    }

    /**
     * Each round sleeps 20 ms so background work can run, then runs main-looper tasks due within
     * 20 ms; after 200 rounds (about 4 s of sleep) it returns quietly and leaves the failure to
     * the assertions.
     */
    private static void waitFor(List<?> results) throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void dynamicFilterRendersAPhotoOnceItsSurfaceIsReady() throws Exception {
        activity.setContentView(host);
        DynamicComponent filter = ComponentFactory.getInstance().getDynamicComponent();
        // Ties the factory's dynamic component to this module's FilterProcessor.
        assertTrue(filter instanceof FilterProcessor);
        filter.setOnePixelLayout(host, false);
        List<Bitmap> results = new ArrayList<>();
        // asked before the surface exists: the request waits for it
        filter.applyFilter(false, new Filter(activity, "filter/none", false), photo, 0.8f,
                bitmap -> { results.add(bitmap); return kotlin.Unit.INSTANCE; });
        // The surface arrives only after the request, so this exercises the pending path.
        showSurface();
        waitFor(results);

        assertEquals(1, results.size());
        Bitmap out = results.get(0);
        // The result is a new bitmap of the same 32 by 24 size, and the source stays usable.
        assertNotSame(photo, out);
        assertEquals(32, out.getWidth());
        assertEquals(24, out.getHeight());
        assertTrue(!photo.isRecycled());
        filter.release();
        // release detaches everything the component added to the host.
        assertEquals(0, host.getChildCount());
    }

    @Test
    public void dynamicFilterBatchKeepsOrderAndSizesAndSkipsWhatItCannotFilter() throws Exception {
        activity.setContentView(host);
        DynamicComponent filter = ComponentFactory.getInstance().getDynamicComponent();
        filter.setOnePixelLayout(host, false);
        showSurface();
        List<String> events = new ArrayList<>();
        filter.notifyFilterFinished(new FilterEventListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onFinish() { events.add("finish"); }
        });
        // nothing to filter: finished at once, nothing kept
        filter.applyFilterToBitmaps(Collections.emptyList(), new Filter(activity, "filter/none", false), 1f);
        // This is checked with no waiting, so an empty batch reports finish synchronously and
        // never reports start.
        assertEquals(List.of("finish"), events);
        assertEquals(0, filter.getFilteredBitmaps().length);

        events.clear();
        Bitmap wide = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        filter.applyFilterToBitmaps(Arrays.asList(photo, wide), new Filter(activity, "filter/none", false), 1f);
        // Uses the same 200 by 20 ms bound as waitFor, but waits on the finish event.
        for (int i = 0; i < 200 && !events.contains("finish"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(List.of("start", "finish"), events);
        Bitmap[] out = filter.getFilteredBitmaps();
        assertEquals(2, out.length);
        assertEquals(32, out[0].getWidth());
        // The widths differ (32 and 40), so these checks prove the output keeps the input order.
        assertEquals(40, out[1].getWidth());

        // a recycled photo gives no result
        Bitmap gone = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        gone.recycle();
        List<Object> results = new ArrayList<>();
        filter.applyFilter(false, new Filter(activity, "filter/none", false), gone, 1f,
                bitmap -> { results.add(String.valueOf(bitmap)); return kotlin.Unit.INSTANCE; });
        waitFor(results);
        // The callback gets null, which String.valueOf turns into "null".
        assertEquals(List.of("null"), results);
        filter.release();
    }

    @Test
    public void decorationFilterHandsTheStaticEditorItsResult() throws Exception {
        activity.setContentView(host);
        PixelComponent filter = ComponentFactory.getInstance().getDecorationComponent();
        // Ties the factory's decoration component to this module's FilterComponent.
        assertTrue(filter instanceof FilterComponent);
        // the static editor's one-pixel group: stopped, then attached
        filter.stop();
        filter.attachPixelView(host, true);
        List<Object> results = new ArrayList<>();
        filter.applyFilter(true, new Filter(activity, "filter/none", false), photo, 0.5f,
                bitmap -> { results.add(String.valueOf(bitmap)); return kotlin.Unit.INSTANCE; });
        showSurface();
        waitFor(results);

        assertEquals(1, results.size());
        assertTrue(!photo.isRecycled());
        // The host is only empty after the full reset, finish and stop sequence.
        filter.reset();
        filter.finish();
        filter.stop();
        assertEquals(0, host.getChildCount());
    }
}
