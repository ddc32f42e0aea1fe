/*
 * Writes a JSON config under the app's files directory, with every byte flipped by XOR 0xFF. It
 * then reads the file by name through DecryptingFileInputSource rooted at that folder. The default
 * source has to give back the original text.
 */
package com.cydelor.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DecryptingFileInputSourceTest {

    @Test
    public void readsEncipheredFileUnderRoot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "filter/warm");
        // mkdirs also makes any missing parent folder, so the config file can be created inside
        // it.
        root.mkdirs();
        byte[] plain = "{\"name\":\"warm\"}".getBytes(StandardCharsets.UTF_8);
        byte[] enciphered = new byte[plain.length];
        // Each byte is inverted, and applying the same XOR again restores the original, which is
        // the text the default source must return.
        for (int i = 0; i < plain.length; i++) enciphered[i] = (byte) (plain[i] ^ 0xFF);
        try (FileOutputStream out = new FileOutputStream(new File(root, "config.json"))) {
            out.write(enciphered);
        }
        // Names are resolved against the root passed in, so only "config.json" is given here.
        assertEquals("{\"name\":\"warm\"}", new DecryptingFileInputSource(app, root.getPath()).loadStringFile("config.json"));
        // a plain source returns the bytes as stored, and a missing file gives null
        assertEquals(new String(enciphered, StandardCharsets.UTF_8),
                new DecryptingFileInputSource(app, root.getPath(), false).loadStringFile("config.json"));
        assertNull(new DecryptingFileInputSource(app, root.getPath()).loadStringFile("missing.json"));
    }
}
