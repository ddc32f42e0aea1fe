/*
 * Robolectric test of the sticker component from the ComponentFactory. It writes a 60x60 red PNG,
 * creates a sticker view on a container laid out at 600x900, and sends raw down events for a tap
 * beside the sticker, a tap on it and a tap on its copy handle. It then copies the sticker,
 * captures the copy at half size (300x450), checks pixels on both sides of the copy's left edge,
 * and removes the source.
 */
package com.calnonex.sticker.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.sticker.OnStickerEditListener;
import com.calnonex.component.base.component.sticker.StickerComponent;
import com.calnonex.component.base.component.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The sticker module the Application registers: a template's sticker is placed, tapped, copied by its handle and captured at export size. */
@RunWith(RobolectricTestRunner.class)
public class StickerComponentTest {
    /**
     * Builds only an ACTION_DOWN at the current uptime, with no matching up. Each call stands
     * alone.
     */
    private static MotionEvent tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void stickerIsPlacedCopiedAndCaptured() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(activity.getFilesDir(), "sticker.png");
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Lays the container out by hand, since nothing measures it in this test.
        container.layout(0, 0, 600, 900);

        StickerComponent component = ComponentFactory.Companion.getInstance().getStickerComponent();
        StickerView sticker = component.createStickerView(activity);
        sticker.setStickerPath(png.getPath());
        sticker.setDisplaySize(600, 900);
        sticker.setEditable(true);
        List<String> events = new ArrayList<>();
        sticker.setOnEditListener(new OnStickerEditListener() {
            public void onSelected(StickerView view) { events.add("selected"); }
            public void onDelete(StickerView view) { events.add("delete"); }
            public void onDrawRect(Rect rect) { }
            public void onCopy(StickerView view) { events.add("copy"); }
        });
        // Restoring the sticker adds it to the container as the only child.
        component.restoreStickerView(container, sticker);
        assertEquals(1, container.getChildCount());

        // a third of the width, in the middle: 200x200 at (200, 350); a tap beside it passes on
        assertTrue(!sticker.onTouchEvent(tap(50, 50)));
        assertTrue(sticker.onTouchEvent(tap(300, 450)));
        assertTrue(sticker.isInEdit());
        // the copy handle sits on the frame's top right corner
        sticker.onTouchEvent(tap(400, 350));
        assertEquals("[selected, copy]", events.toString());

        // The copy becomes a second child alongside the source.
        StickerView copy = component.copySticker(container, sticker);
        assertEquals(2, container.getChildCount());
        Bitmap frame = component.captureSticker(copy, 0, 300, 450);
        assertNotNull(frame);
        // the copy lies 20dp (20px here) off the source, at half size in the export
        assertEquals(Color.RED, frame.getPixel(115, 190));
        // Worked example: the source sits at (200, 350), and the copy is 20 px further at (220,
        // 370). Halved, that is (110, 185) to (210, 285), so x 115 is red and x 105, left of 110,
        // is transparent.
        assertEquals(0, frame.getPixel(105, 190));
        // Removing the source leaves only the copy.
        component.removeStickerView(container, sticker);
        assertEquals(1, container.getChildCount());
    }
}
