/*
 * Robolectric tests of the double-exposure component that the ComponentFactory hands out. Each
 * test builds an activity with a FrameLayout host and a blank 32x24 photo, then gives the
 * component a ViewLayerHolder on that host. The first test fires the render view's surface
 * callback, sets source data, and checks the callbacks, the touch layer's visibility, tap
 * reporting and teardown. The other two call applyFilter and then read private state by
 * reflection: the live render engine's effect map, the face tracker's native handle, and the
 * stored face rectangle.
 */
package com.calnonex.multiexp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.multiexp.MultiExpCallback;
import com.calnonex.component.base.component.multiexp.MultiExpComponent;
import com.calnonex.component.base.edit.EditRenderView;
import com.calnonex.component.base.view.TouchViewLayout;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.effect.RenderEngine;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.tool.ToolIds;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Double exposure as the template effect editor drives it, on the component MultiexpApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class MultiexpComponentTest {

    /**
     * Covers one full session. It expects init then render from setSourceData, a touch layer that
     * is hidden until then, a down and up tap reported as raw MotionEvent actions, and an empty
     * host after onDestroy and clearRes.
     */
    @Test
    public void blendsAnExposureOverThePhotoAndReportsTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        List<String> events = new ArrayList<>();
        List<Integer> actions = new ArrayList<>();
        MultiExpComponent multiExp = ComponentFactory.getInstance().getMultiExpComponent();
        // The factory slot must hold this module's MultiexpComponent, so every later call reaches
        // this implementation.
        assertTrue(multiExp instanceof MultiexpComponent);

        multiExp.setCallback(new MultiExpCallback() {
            @Override public void onEditStart() { }
            @Override public void onMatrixChanged(float[] matrix) { }
            @Override public void onActionChange(int action) { actions.add(action); }
            @Override public void onInitFinished() { events.add("init"); }
            @Override public void onRenderFinished() { events.add("render"); }
        });
        // setConfig fills the host with the views below, in a fixed order: child 0 is cast to a
        // TextureView and child 1 to a TouchViewLayout.
        multiExp.setConfig(new ViewLayerHolder(host, true, photo));
        // the device's compositor hands the render view its surface
        ((TextureView) host.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 32, 24);
        TouchViewLayout touch = (TouchViewLayout) host.getChildAt(1);
        // Touch input stays off until source data has been given.
        assertEquals(View.GONE, touch.getVisibility());

        Bitmap mask = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // The mask is passed as a Pair keyed "mask". Both callbacks must already be recorded when
        // this call returns, because nothing idles the looper before the next assertion.
        multiExp.setSourceData(new Filter(activity, "multiexp/none", false), null, 0f, photo, 0.8f,
                new Pair<>("mask", mask), false);
        assertEquals(List.of("init", "render"), events);
        assertEquals(View.VISIBLE, touch.getVisibility());

        // a tap on the photo: its release (action 1) is what makes the editor capture the result
        touch.getTouchView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        touch.getTouchView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // ACTION_DOWN is 0 and ACTION_UP is 1, so the callback receives the MotionEvent action
        // constants unchanged, in the order they were dispatched.
        assertEquals(List.of(0, 1), actions);

        // After onDestroy and then clearRes, the host must have no children left.
        multiExp.onDestroy();
        multiExp.clearRes();
        assertEquals(0, host.getChildCount());
    }

    /**
     * A template's exposure blended off screen while the live view is up leaves the live view's own
     * exposure, and the face tracker it replaces is released.
     */
    @Test
    public void blendsOffScreenBesideTheLiveView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        MultiexpComponent multiExp = (MultiexpComponent) ComponentFactory.getInstance().getMultiExpComponent();
        multiExp.setConfig(new ViewLayerHolder(host, true, photo));
        // The tracker is captured before applyFilter so the object that the blend replaces can be
        // checked afterwards.
        Object tracker = field(multiExp, "faceTracker");

        // The last argument is a Kotlin function that must return Unit.INSTANCE. The blend with
        // "multiexp/a" runs off screen while the live view shows "multiexp/b".
        multiExp.applyFilter(new Filter(activity, "multiexp/a", false), photo, 0.5f, null, null, b -> Unit.INSTANCE);
        Filter picked = new Filter(activity, "multiexp/b", false);
        multiExp.setSourceData(picked, null, 0f, photo, 0.8f, null, false);
        RenderEngine engine = ((EditRenderView) host.getChildAt(0)).getEngine();
        FilterParam live = null;
        // Finds the live view's exposure entry, whose toolId is 4096 and priority 0. If no entry
        // matches, live stays null and the assertion below throws instead of comparing.
        for (ToolIds.ToolId id : engine.getEffectMap().keySet()) {
            if (id.toolId == 4096 && id.priority == 0) live = engine.getEffect(id.nativeId);
        }
        // The off-screen blend of "multiexp/a" must not have overwritten the live effect chosen
        // through setSourceData.
        assertEquals(picked.getPath(), live.path);
        // the blend's own face tracker replaced the view's, which is let go
        assertEquals(0L, field(field(tracker, "faceTracker"), "nativeHandle"));
    }

    /** A blend of a photo with no face protects no face that an earlier photo had. */
    @Test
    public void photoWithoutAFaceKeepsNoEarlierFace() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        MultiexpComponent multiExp = (MultiexpComponent) ComponentFactory.getInstance().getMultiExpComponent();
        multiExp.setConfig(new ViewLayerHolder(host, true, photo));
        // faceRectNorm is private, so reflection both seeds it and reads it back.
        Field face = MultiexpComponent.class.getDeclaredField("faceRectNorm");
        face.setAccessible(true);
        // the face the tracker found on the photo blended before
        face.set(multiExp, new float[] {0.25f, 0.25f, 0.5f, 0.5f});

        multiExp.applyFilter(new Filter(activity, "multiexp/a", false), photo, 0.5f, null, null, b -> Unit.INSTANCE);
        // The photo is blank, so the blend finds no face and must clear the seeded rectangle
        // rather than keep it.
        assertNull(face.get(multiExp));
    }

    /**
     * Looks the field up only on the owner's runtime class, so a field declared in a superclass
     * raises NoSuchFieldException. It is chained to reach tracker.faceTracker.nativeHandle.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
