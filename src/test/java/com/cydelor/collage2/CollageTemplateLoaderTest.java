/*
 * Writes template folders under files/new_collage_list, each holding a config.json, then checks
 * that CollageTemplateManager lists them by cell count and that CollageTemplateLoader finds and
 * deletes them by name.
 */
package com.cydelor.collage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageTemplateLoaderTest {

    /**
     * Creates new_collage_list/<name>/config.json in the app's files directory and overwrites any
     * config already there.
     */
    private static void template(Context context, String name, String config) throws Exception {
        File dir = new File(context.getFilesDir(), "new_collage_list/" + name);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "config.json"))) {
            out.write(config);
        }
    }

    @Test
    public void downloadedTemplatesAreListedByCellCountAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        template(context, "f_2_7", "{\"aspect_ratio\":1.5,\"cells\":[[0,0,0.5,1],[0.5,0,1,1]]}");
        template(context, "f_3_1", "{\"version\":1,\"aspect_ratio\":1,\"cells\":[]}");
        // Neither the f_2_9.zip file nor the f_3_1 folder may show up among the 2-cell templates,
        // leaving exactly f_2_7.
        new File(context.getFilesDir(), "new_collage_list/f_2_9.zip").createNewFile();

        List<CollageTemplate> twos = CollageTemplateManager.getTemplates(context, 2);
        assertEquals(1, twos.size());
        CollageTemplate t = twos.get(0);
        assertTrue(t.path.endsWith("new_collage_list/f_2_7"));
        assertEquals(2, t.getCellCount());
        assertEquals(1.5, t.getAspectRatio(), 0);
        assertEquals(new RectF(0.5f, 0, 1, 1), t.getCells()[1]);
        assertEquals(0, CollageTemplateLoader.parseCellCount("shape_2"));

        // The shop removes a template whose package is no longer owned.
        assertTrue(CollageTemplateLoader.hasUserTemplates(context, "f_2_7"));
        // Deleting by name removes the folder, and hasUserTemplates turns false.
        CollageTemplateLoader.deleteUserTemplates(context, "f_2_7");
        assertFalse(CollageTemplateLoader.hasUserTemplates(context, "f_2_7"));
        // With f_2_7 gone, no 2-cell template is left.
        assertEquals(0, CollageTemplateManager.getTemplates(context, 2).size());
    }
}
