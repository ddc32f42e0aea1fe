/*
 * Saves a 40x30 PNG in the cache directory. It then asks ThumbnailCache for a "_s50.webp" variant
 * of that path, which is never written. The callback must still receive a bitmap, together with
 * the original file's path. The load completes asynchronously, so the test polls while draining
 * the main looper.
 */
package com.cydelor.fresbo.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** Thumbnails: a resized variant that can't be had falls back to the original picture. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    @Test
    public void resizedThumbnailFallsBackToTheOriginal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File original = new File(context.getCacheDir(), "scene_thumb.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(original)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<String> loadedPath = new AtomicReference<>();
        AtomicReference<Bitmap> loaded = new AtomicReference<>();

        // The requested path is the original path with "_s50.webp" appended; no such file exists,
        // so only the fallback to the original can satisfy it.
        ThumbnailCache.getInstance().loadThumb(context, original.getPath() + "_s50.webp", (bitmap, path) -> {
            loaded.set(bitmap);
            loadedPath.set(path);
        });
        // Polls at most 200 rounds of 10 ms, about two seconds. Idling the main looper runs
        // callbacks posted to it, which otherwise stay queued under Robolectric's paused main
        // looper.
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(loaded.get());
        assertEquals(original.getPath(), loadedPath.get());
    }
}
