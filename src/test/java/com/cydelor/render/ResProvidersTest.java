/*
 * Writes a JSON file that starts with a byte order mark and carries both comment styles, plus a
 * 6x4 PNG. It reads both through three providers: ResProviderImpl, FileResProvider and the static
 * renderlite ResProvider. Each provider must yield text that JSONObject parses to the same values.
 * A second test decodes two pictures for one sticker id and checks that releasing one recycles its
 * bitmap.
 */
package com.cydelor.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.cydelor.render.provider.impl.ResProviderImpl;
import com.cydelor.slideplayersdk.provider.impl.FileResProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** The engines read templates and pictures through these providers: files, assets, JSON with comments. */
@RunWith(RobolectricTestRunner.class)
public class ResProvidersTest {

    @Test
    public void providersReadJsonWithCommentsPicturesAndAssets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File json = new File(app.getFilesDir(), "effect.json");
        try (FileWriter w = new FileWriter(json)) {
            w.write("\uFEFF{\"name\": \"glow\", // the effect\n \"level\": 3 /* of 5 */}");
        }
        File png = new File(app.getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // camera and editor engine
        ResProviderImpl render = new ResProviderImpl(app);
        // The second argument is a flag word: 0 here, 0x100 further down.
        JSONObject effect = new JSONObject(render.decodeStr(json.getPath(), 0));
        assertEquals("glow", effect.getString("name"));
        assertEquals(3, effect.getInt("level"));
        assertEquals(6, render.decodeBitmap(png.getPath(), 0).getWidth());
        // This relative path is found even though the test never wrote it, while an absolute path
        // to a file that doesn't exist is not.
        assertTrue(render.isResExist("filters/default/Girly/fragment.fs"));
        assertFalse(render.isResExist(app.getFilesDir() + "/none.png"));
        // a missing picture with the fallback bit gives a 1x1 one
        assertNull(render.decodeBitmap(app.getFilesDir() + "/none.png", 0));
        assertEquals(1, render.decodeBitmap(app.getFilesDir() + "/none.png", 0x100).getWidth());

        // slide player
        FileResProvider slide = new FileResProvider(app);
        assertEquals(3, new JSONObject(slide.getString(json.getPath(), 0)).getInt("level"));
        assertEquals(4, slide.getBitmap(png.getPath(), 0).getHeight());

        // photo-edit engine
        com.lanrovo.renderlite.ResProvider.setContext(app);
        assertEquals("glow", new JSONObject(com.lanrovo.renderlite.ResProvider.decodeString(json.getPath(), false)).getString("name"));
        assertEquals(6, com.lanrovo.renderlite.ResProvider.decodeBitmap(png.getPath()).getWidth());
        assertTrue(com.lanrovo.renderlite.ResProvider.checkFileExist("filters/default/Girly/fragment.fs"));
    }

    @Test
    public void releasingAStickerPictureRecyclesItWhenItsStickerHasTwo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static context is set before the provider reads any file.
        ResProvider.setContext(app);
        File[] pngs = {new File(app.getFilesDir(), "eye.png"), new File(app.getFilesDir(), "mouth.png")};
        for (File png : pngs) {
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ResProvider provider = new ResProvider();
        // Both pictures are decoded under sticker id 7, each with false as the second argument.
        Bitmap eye = provider.decodeStickerBitmap(pngs[0].getPath(), false, 7);
        provider.decodeStickerBitmap(pngs[1].getPath(), false, 7);

        // Releasing the eye path under id 7 recycles the very bitmap that was returned for it.
        provider.releaseStickerBitmap(pngs[0].getPath(), 7);
        assertTrue(eye.isRecycled());
    }
}
