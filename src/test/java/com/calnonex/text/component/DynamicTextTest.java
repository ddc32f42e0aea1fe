/*
 * Robolectric tests of the dynamic text view from the text component. The first writes an effect
 * JSON with a 1000 ms whole-text fade from 0 to 1 and creates a view for it on a 400x400
 * container. It then polls until onConfigApplied and renders frames at 500, 1100 and 1990 ms,
 * comparing the counts of strongly red pixels. The second points the effect path at a missing file
 * and checks that the view only logs the failure. An uncaught exception on the test thread is
 * caught by a temporary handler and counted as a crash.
 */
package com.calnonex.text.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.text.DynamicTextCallback;
import com.calnonex.component.base.component.text.TextComponent;
import com.calnonex.text.component.model.TextElement;
import com.calnonex.text.component.widget.DynamicTextView;
import com.calnonex.text.component.widget.TextWidget;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A dynamic text of a template, on a text effect with a fade-in, made for the test. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTextTest {

    /**
     * Counts pixels that are mostly opaque and strongly red: alpha above 128, red above 200 and
     * green below 80. Blue is not checked.
     */
    private static int redPixels(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 128 && Color.red(c) > 200 && Color.green(c) < 80) n++;
            }
        }
        return n;
    }

    /**
     * Measures and lays the view out at exactly 400x400, since no window does this here.
     */
    private static void layout(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);
    }

    @Test
    public void textViewLoadsItsEffectAndRendersAnimatedFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TextComponent texts = ComponentFactory.getInstance().getTextComponent();
        assertTrue(texts instanceof TextWidget);

        File effect = new File(app.getFilesDir(), "fade/effect.json");
        effect.getParentFile().mkdirs();
        Files.write(effect.toPath(), ("{\"type\":\"fade\",\"text\":\"Hello\",\"text_size\":\"0.2\",\"first_color\":\"#FF0000\","
                + "\"in_animators\":{\"whole_animators\":[{\"type\":\"fade\",\"duration\":1000,\"from\":0,\"to\":1}]}}")
                .getBytes(StandardCharsets.UTF_8));

        FrameLayout container = new FrameLayout(app);
        layout(container);
        TextElement config = new TextElement();
        config.setEffectPath(effect.getAbsolutePath());
        config.setText("Hello");
        config.setLayerId("7");
        config.setTextSize(0.2f);
        config.setTextColor("#FF0000");

        // The view comes from the container and config. It is cast to reach addTextCallback.
        DynamicTextView view = (DynamicTextView) texts.createTextView(container, config);
        AtomicBoolean applied = new AtomicBoolean();
        view.addTextCallback(new DynamicTextCallback() {
            @Override
            public void onConfigApplied() {
                applied.set(true);
            }
        });
        // Lays out again so the view just added to the container gets a size.
        layout(container);
        // Waits up to 300 rounds of looper idling plus 10 ms for the effect to load.
        for (int i = 0; i < 300 && !applied.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("effect not applied", applied.get());
        layout(container);
        shadowOf(Looper.getMainLooper()).idle();
        // the effect's intro (1 s) shows nothing; then the text fades in over 1 s
        assertEquals(null, texts.renderBitmap(view, 500, 200, 200));
        Bitmap start = texts.renderBitmap(view, 1100, 200, 200);
        assertNotNull(start);
        // At 1100 ms the fade is 100 ms into its 1000 ms, so it is faint. At 1990 it is nearly
        // complete, which is why the later frame must have more red pixels.
        int atStart = redPixels(start);
        Bitmap shown = texts.renderBitmap(view, 1990, 200, 200);
        assertNotNull(shown);
        assertTrue("text not drawn", redPixels(shown) > 0);
        assertTrue("fade-in not applied", atStart < redPixels(shown));
    }

    @Test
    public void textWhoseEffectFileIsGoneDoesNotCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(app);
        layout(container);
        TextElement config = new TextElement();
        config.setEffectPath(new File(app.getFilesDir(), "gone/effect.json").getAbsolutePath());
        config.setText("Hello");
        config.setLayerId("7");
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Swaps the thread's handler so that a crash is recorded rather than killing the run. The
        // finally block restores the old handler.
        Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            ComponentFactory.getInstance().getTextComponent().createTextView(container, config);
            // Polls up to 1000 rounds of 10 ms until a crash arrives or the view logs the load
            // failure.
            for (int i = 0; i < 1000 && crash.get() == null && ShadowLog.getLogsForTag("DynamicTextView").stream()
                    .noneMatch(l -> l.msg.contains("load text effect failed")); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(old);
        }
        // There must be no crash, and the failure must appear in the DynamicTextView log.
        assertEquals(null, crash.get());
        assertTrue(ShadowLog.getLogsForTag("DynamicTextView").stream().anyMatch(l -> l.msg.contains("load text effect failed")));
    }
}
