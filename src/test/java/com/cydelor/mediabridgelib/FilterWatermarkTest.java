/*
 * Builds a filter folder on disk and checks what Filter reads from it: shader text, the built-in
 * vertex shader when none is given, parameter count, strength, type and equality. A second test
 * takes the first configured watermark. It checks the placement WatermarkUtil computes for a
 * collage and, in MODE_SWEETSELIFE, for the filter editor, both in proportion to the picture.
 */
package com.cydelor.mediabridgelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.watermark.WatermarkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FilterWatermarkTest {

    /**
     * FileWriter uses the platform's default charset; every text written here is plain ASCII.
     */
    private static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void downloadedFilterGivesItsShadersTypeAndStrength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "filters/warm");
        dir.mkdirs();
        write(new File(dir, "fragment.fs"), "void main() { gl_FragColor = vec4(1.0); }");
        // Two entries share the name percent, and both are counted, giving a parameter count of 2.
        write(new File(dir, "params.json"),
                "[{\"name\":\"percent\",\"value\":0.7},{\"name\":\"percent\",\"value\":0.4}]");
        // Type 1 is read as FILTER_TYPE_SHARE_TO_UNLOCK.
        write(new File(dir, "type.json"), "{\"type\":1}");

        Filter filter = new Filter(app, dir.getPath(), false);
        assertEquals("void main() { gl_FragColor = vec4(1.0); }", filter.getFragmentShader());
        // no vertex.fs: the pass-through one
        assertTrue(filter.getVertextShader().contains("gl_Position = aPosition"));
        assertEquals(2, filter.getParamsCount());
        // the first strength that differs from the default
        assertEquals(0.4f, filter.getPercent(), 0f);
        assertEquals(Filter.FILTER_TYPE_SHARE_TO_UNLOCK, filter.getType());
        // A second Filter built from the same folder compares equal to the first.
        assertEquals(filter, new Filter(app, dir.getPath(), false));
    }

    @Test
    public void watermarksSitInTheLowerLeftCornerScaledToThePicture() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // the editor's list of watermarks, the first with the builder's defaults
        Watermark mark = WatermarkConfig.getWatermarks().get(0);
        int w = mark.getWidth(res);
        int h = mark.getHeight(res);
        assertTrue(w > 0 && h > 0);

        // a 1000 x 800 collage: logo height (2 * 1000 + 800) / 30
        RectF collage = WatermarkUtil.getCollageWatermarkPosition(1000, 800, mark, res);
        // 2800 / 30 truncates to 93, and the width follows the watermark's aspect. For example, a
        // 300x100 watermark gives 300 * 93 / 100 = 279, then a left margin of 279 / 10 = 27 with
        // integer division.
        int logoWidth = w * 93 / h;
        assertEquals(93, collage.height(), 0f);
        assertEquals(logoWidth / 10, collage.left, 0f);
        assertEquals(800 - logoWidth / 10, collage.bottom, 0f);

        WatermarkUtil.setMode(WatermarkUtil.MODE_SWEETSELIFE);
        Rect picture = new Rect(0, 0, 1000, 800);
        Rect view = new Rect(10, 20, 1010, 920);
        Rect edit = WatermarkUtil.getFilterWatermarkPosition(res, mark, picture, view);
        assertEquals(93, edit.height());
        // Both margins scale by the drawn width over the watermark's own width: 20 between the
        // mark and the picture's bottom, and 30 from the view's left edge at 10.
        assertEquals(800 - edit.bottom, (int) (20 * (edit.width() * 1.0f / w)));
        assertEquals(10 + (int) (30 * (edit.width() * 1.0f / w)), edit.left);
    }
}
