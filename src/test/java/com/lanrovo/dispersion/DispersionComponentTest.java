/*
 * Takes the background component from ComponentFactory, checks it is a DispersionComponent, and
 * drives it as an editor would. setFilterParam adds an EditRenderView to a 200 x 100 host, and the
 * test hands that view a surface by calling its texture listener directly. Once reset arrives, the
 * effect of applyEffect and the setters is read from the ParamSpirit found in the view's engine.
 * Finally release has to take the view out of the host. PointListener events are kept in order so
 * that ready can be shown to come before reset.
 */
package com.lanrovo.dispersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.control.EffectCallback;
import com.calnonex.component.base.component.control.FilterParam;
import com.calnonex.component.base.component.control.PointListener;
import com.calnonex.component.base.edit.EditRenderView;
import com.cydelor.render.param.ParamBase;
import com.cydelor.render.param.ParamSpirit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dispersion module the Application starts, driven as the template effect editor drives it. */
@RunWith(RobolectricTestRunner.class)
public class DispersionComponentTest {

    @Test
    public void shardsThePhotoAroundItsCentreAndLetsGoOfTheView() throws Exception {
        EffectCallback dispersion = ComponentFactory.getInstance().getBackgroundComponent();
        assertTrue(dispersion instanceof DispersionComponent);
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout host = new FrameLayout(activity);
        // the host keeps its 200 x 100 size through the window's own layout passes
        activity.setContentView(host, new ViewGroup.LayoutParams(200, 100));
        List<String> events = new ArrayList<>();
        dispersion.setPointListener(new PointListener() {
            @Override public void setPoint(Point point) { }
            @Override public void reset() { events.add("reset"); }
            @Override public void onViewReady() { events.add("ready"); }
            @Override public void onRenderStart() { }
            @Override public void onRenderEnd() { }
        });
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap cutOut = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap background = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap shard = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        // The filter param gets a mutable copy, while applyEffect later gets the original, which
        // is the object assertSame expects.
        dispersion.setFilterParam(new FilterParam(host, false, photo.copy(Bitmap.Config.ARGB_8888, true)));
        // ready is reported by setFilterParam itself, before any surface exists; reset has not
        // come yet.
        assertEquals(List.of("ready"), events);
        EditRenderView view = (EditRenderView) host.getChildAt(0);
        // the device's compositor hands the render view its surface: the view is prepared
        ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 100);
        // Polls up to 100 x 20 ms = 2 s, idling the main looper each time, until reset is posted
        // from the render side's other thread.
        for (int i = 0; i < 100 && !events.contains("reset"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("ready", "reset"), events);

        // An explicit measure and layout give the host, and the render view inside it, their 200 x
        // 100 size before applyEffect runs.
        host.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 200, 100);
        // Passed here: the photo, the cut-out, no shard, the background and strength 0.4, then 1f,
        // 3f and 5 as they stand, anchor (0.2, 0.5) and reverse true.
        dispersion.applyEffect(photo, cutOut, null, background, 0.4f, 1f, 3f, 5, new PointF(0.2f, 0.5f), true);
        shadowOf(Looper.getMainLooper()).idle();
        // The parameters live in the engine's effect map; spirit picks the ParamSpirit entry out
        // of it.
        ParamSpirit param = spirit(view);
        assertSame(photo, param.originalPic);
        assertSame(cutOut, param.maskPic);
        assertSame(background, param.backgroundPic);
        assertEquals(0.4f, param.strength, 0f);
        assertEquals(0.2f, param.anchor.x, 0f);
        assertTrue(param.reverse);
        // the photo fitted into the 200 x 100 view
        assertEquals(200, param.mode);
        assertEquals(100, param.level);

        // a shape picked: its shards replace the photos; the slider and the drag move on from there
        dispersion.applyEffect(null, null, shard, null, 0.4f, 1f, 3f, 5, null, true);
        assertSame(shard, param.spiritPic);
        assertNull(param.originalPic);
        assertEquals(0.2f, param.anchor.x, 0f);
        // setLevel writes strength, setCenter writes the anchor, and setEnabled(false) clears
        // reverse, all on the same param object the asserts read.
        dispersion.setLevel(0.7f);
        dispersion.setCenter(new PointF(0.6f, 0.3f));
        dispersion.setEnabled(false);
        assertEquals(0.7f, param.strength, 0f);
        assertEquals(0.6f, param.anchor.x, 0f);
        assertTrue(!param.reverse);

        dispersion.release();
        assertEquals(0, host.getChildCount());
    }

    /**
     * Returns the first ParamSpirit in the effect map, and fails the test with an AssertionError
     * when there is none.
     */
    private static ParamSpirit spirit(EditRenderView view) {
        for (ParamBase p : view.getEngine().getEffectMap().values()) {
            if (p instanceof ParamSpirit) return (ParamSpirit) p;
        }
        throw new AssertionError("no dispersion effect on the render view");
    }
}
