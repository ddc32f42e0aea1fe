/*
 * Checks the mask editor reached from the dispersion effect editor's erase button. A helper in
 * EffectEditorDispersionFragmentTest opens that editor against a local CloudAlgoServer, and the
 * erase tap's recorded intent is then built into a CutoutActivity by hand. The split view is drawn
 * into a bitmap and sampled on a grid against a 330×450 photo, where a disc of radius 120 around
 * (165,225) must be tinted and the rest must match the white photo. Confirm must store a cut-out,
 * an origin and a mask file for layer "1" in the shared static edit component. waitFor does the
 * polling throughout.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.effect.layer.BodyLayerProperties;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.fragment.EffectEditorDispersionFragmentTest;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mask editor opened by a dispersion template's erase button, on the cut-out the template's
 * segment action made (cloud algorithm stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    @Test
    public void showsThePhotoUnderTheCutoutAndConfirmKeepsTheSubject() throws Exception {
        // The server is handed to the helper's close in finally, so it is shut down even when an
        // assertion fails.
        CloudAlgoServer server = new CloudAlgoServer();
        try {
            StEffectEditorActivity editor = EffectEditorDispersionFragmentTest.open(server);
            // Erase is tapped only once the editor's container is visible, that is, once the
            // template has loaded.
            waitFor(() -> editor.findViewById(R.id.fl_container).getVisibility() == View.VISIBLE);
            editor.findViewById(R.id.iv_erase).performClick();
            // Robolectric records started activities instead of running them, so the intent is
            // taken from the shadow and built into an activity by hand.
            Intent intent = shadowOf(editor).getNextStartedActivity();
            assertEquals(CutoutActivity.class.getName(), intent.getComponent().getClassName());
            CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
            // the segment view shows the photo with its mask, the preview image is hidden
            waitFor(() -> activity.findViewById(R.id.iv_cutout_mask).getVisibility() == View.GONE);
            // The segment component comes from the ComponentFactory singleton, so this is the same
            // split view the activity placed in its container.
            View splitView = ComponentFactory.getInstance().getSegmentComponent().getSplitView();
            assertTrue(((FrameLayout) activity.findViewById(R.id.fl_segment_container)).indexOfChild(splitView) >= 0);
            // it shows the photo (fitted to the view) with the cut-out tinted over the disc and nowhere else
            Bitmap shown = Bitmap.createBitmap(splitView.getWidth(), splitView.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing into an offscreen bitmap the size of the view makes its pixels readable.
            splitView.draw(new Canvas(shown));
            // The 330×450 photo is fitted inside the view with its aspect ratio kept and centred;
            // a 660×900 view gives scale 2 and no offsets, while a 330×900 view gives scale 1 and
            // top (900−450)/2 = 225.
            float scale = Math.min(shown.getWidth() / 330f, shown.getHeight() / 450f);
            float left = (shown.getWidth() - 330 * scale) / 2, top = (shown.getHeight() - 450 * scale) / 2;
            // Samples the centre of each 30-pixel cell: x at 15, 45, …, 315 and y at 15, 45, …,
            // 435, which is 11 × 15 points.
            for (int y = 15; y < 450; y += 30) {
                for (int x = 15; x < 330; x += 30) {
                    double fromCentre = Math.hypot(x - 165, y - 225);
                    // Points within 12 of the disc's edge are skipped, since scaling can mix disc
                    // and background there; (165,105) lies exactly 120 from the centre and is
                    // skipped.
                    if (Math.abs(fromCentre - 120) < 12) continue;
                    int c = shown.getPixel((int) (left + x * scale), (int) (top + y * scale));
                    int photo = fromCentre < 120 ? EffectEditorDispersionFragmentTest.DISC : Color.WHITE;
                    // Inside the disc the pixel must differ from the photo colour because of the
                    // tint, and outside it must equal the photo; for example (15,15) is 258 away
                    // and must be plain white. The message carries the point and the pixel in hex.
                    assertEquals(x + "," + y + " " + Integer.toHexString(c), fromCentre < 120, c != photo);
                }
            }

            activity.findViewById(R.id.editor_button_confirm).performClick();
            waitFor(activity::isFinishing);
            IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
            // "1" is the id of the template's layer that the segment action cut out.
            BodyLayerProperties param = component.getCutoutEditParam("1");
            // the layer's cut-out is the subject alone: the photo's corner is left transparent
            Bitmap cutout = param.getImageBitmap();
            // Pixel (3,3) is far outside the disc, so it must be fully transparent in the cut-out.
            assertEquals(0, Color.alpha(cutout.getPixel(3, 3)));
            // The exact disc colour must survive somewhere, so the subject is kept and not tinted.
            assertTrue(find(cutout, c -> c == EffectEditorDispersionFragmentTest.DISC));
            assertNotNull(component.getCutoutOrginEditParam("1"));
            assertTrue(new File(param.getMaskPath()).isFile());
        } finally {
            EffectEditorDispersionFragmentTest.close(server);
        }
    }

    /**
     * Scans row by row and returns on the first matching pixel; only a full scan with no match
     * gives false.
     */
    private static boolean find(Bitmap bitmap, IntPredicate colour) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (colour.test(bitmap.getPixel(x, y))) return true;
            }
        }
        return false;
    }

    /**
     * Polls up to 1250 times, each round sleeping 20 ms of real time so background threads
     * progress and then running 20 ms of main-looper time; that is about 25 seconds of each. The
     * final assertion fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
