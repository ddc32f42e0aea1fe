/*
 * Takes the layer component from ComponentFactory, checks it is an InpaintComponent, and drives it
 * through the component interface. setConfig creates the SpliteInpaintView, and setMask hands it a
 * grey photo crossed by a black vertical line. A touch stroke along the line is then inpainted off
 * the main thread. hide and show act as undo and redo, and isReady and isEditing report whether
 * undo and redo are on offer.
 */
package com.lanrovo.inpaint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.inpaint.InpaintConfigImpl;
import com.calnonex.component.base.component.inpaint.LayerInfo;
import com.cydelor.inpaint.SpliteInpaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InpaintComponentTest {

    /** The inpaint module the Application starts: a stroke over a dark line removes it; undo brings it back, redo removes it again. */
    @Test
    public void aStrokeIsInpaintedAndUndoneAndRedone() throws Exception {
        // The full name is needed because this package has its own InpaintComponent class, the one
        // the instanceof check names.
        com.calnonex.component.base.component.inpaint.InpaintComponent inpaint =
                ComponentFactory.getInstance().getLayerComponent();
        assertTrue(inpaint instanceof InpaintComponent);
        Activity host = Robolectric.setupActivity(Activity.class);
        boolean[] created = {false};
        inpaint.setCallback(new LayerInfo() {
            @Override public void onError(String msg) { }
            @Override public void onViewCreated() { created[0] = true; }
        });
        inpaint.setConfig(new InpaintConfigImpl(host, Color.WHITE, 100, Color.RED, 12f));
        // The view is created from the config on the main looper; this idle lets onViewCreated
        // fire.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(created[0]);

        SpliteInpaintView view = inpaint.getInpaintView();
        // Laying the view out at 100 x 100 makes view coordinates match the photo's 100 x 100
        // pixels, so touches at x = 50 fall on the line.
        host.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 200, 200));
        // The line is 4 px wide, x 48 to 51, on a grey of 200. At (50, 50) red is 0 before the
        // stroke and above 150 once the spot is filled from the grey around it.
        for (int y = 0; y < 100; y++) for (int x = 48; x < 52; x++) photo.setPixel(x, y, Color.BLACK);
        inpaint.setMask(photo);
        inpaint.setEnabled(true);

        // The stroke is sent to the inpaint view's first child.
        View painter = view.getChildAt(0);
        touch(painter, MotionEvent.ACTION_DOWN, 50, 10);
        // Down at y 10, a move every 10 px down to y 90, and up at 90: the stroke runs down the
        // middle of the line.
        for (int y = 20; y <= 90; y += 10) touch(painter, MotionEvent.ACTION_MOVE, 50, y);
        touch(painter, MotionEvent.ACTION_UP, 50, 90);
        // Inpainting finishes on another thread; polling up to 250 x 20 ms = 5 s, with main-looper
        // idles, waits for isReady.
        for (int i = 0; i < 250 && !inpaint.isReady(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("undo offered once the stroke is inpainted", inpaint.isReady());
        assertTrue(Color.red(view.getInpaintBitmap().getPixel(50, 50)) > 150);

        inpaint.hide();   // undo
        // Undo puts the black line back, with red under 80, clears isReady and sets isEditing.
        assertTrue(Color.red(view.getInpaintBitmap().getPixel(50, 50)) < 80);
        assertFalse(inpaint.isReady());
        assertTrue("redo offered", inpaint.isEditing());

        inpaint.show();   // redo
        // Redo brings back the inpainted pixels and sets isReady again.
        assertTrue(Color.red(view.getInpaintBitmap().getPixel(50, 50)) > 150);
        assertTrue(inpaint.isReady());
        inpaint.refresh();
    }

    /** Undo tapped before the photo is handed over: there is nothing to undo, and nothing happens. */
    @Test
    public void undoBeforeThePhotoDoesNothing() {
        com.calnonex.component.base.component.inpaint.InpaintComponent inpaint =
                ComponentFactory.getInstance().getLayerComponent();
        Activity host = Robolectric.setupActivity(Activity.class);
        inpaint.setConfig(new InpaintConfigImpl(host, Color.WHITE, 100, Color.RED, 12f));
        shadowOf(Looper.getMainLooper()).idle();

        // With no photo and no stroke, hide changes nothing and isReady stays false.
        inpaint.hide();   // undo
        assertFalse(inpaint.isReady());
        inpaint.refresh();
    }

    /**
     * The down time and event time are both now; the event goes through the view's normal dispatch
     * and is then returned to the pool with recycle.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
