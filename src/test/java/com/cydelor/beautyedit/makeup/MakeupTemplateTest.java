/*
 * Builds a makeup template from a temporary folder holding a string.json. Checks that when there
 * is no fallback text, the localized name equals the default name.
 */
package com.cydelor.beautyedit.makeup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MakeupTemplateTest {

    private static MakeupTemplate template(File folder) {
        MakeupTemplate template = new MakeupTemplate(RuntimeEnvironment.getApplication(), folder.getPath());
        // xorEnabled is switched off on each template these tests build.
        template.xorEnabled = false;
        return template;
    }

    @Test
    public void withoutAFallbackTextTheLocalizedNameIsTheDefaultName() throws Exception {
        File folder = Files.createTempDirectory("style").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "string.json"))) {
            // The file holds one entry and no fallback text.
            out.write("{\"\": \"\"}".getBytes("UTF-8"));
        }
        // Two separate templates are built, one for each getter being compared.
        assertEquals(template(folder).getDefaultName(), template(folder).getLocalizedName());
    }
}
