/*
 * Runs the slide exporter end to end on tiny templates and checks the written file's exact length.
 * The template helper, which the view test reuses, writes a one-layer config of 64x48 at 10 fps
 * lasting 500 ms. Each test loads a template and starts the export. It then polls with sleeps and
 * main-looper idles until the listener records a finish path or an error. Finally it compares the
 * file length with the raw frame and audio sizes.
 */
package com.cydelor.slideplayersdk.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.slideplayersdk.param.SPImageParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideExporterTest {

    /**
     * Writes config.json into a slide_template folder under the app files, replacing any earlier
     * copy, and returns that folder. Its single layer, index 1, is the one callers feed an image
     * to through layerId.
     */
    public static File template(Application app) throws Exception {
        File dir = new File(app.getFilesDir(), "slide_template");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "config.json"))) {
            w.write("{\"w\":64,\"h\":48,\"lifetime\":500,\"fps\":10,"
                    + "\"layers\":[{\"index\":1,\"type\":\"slide\",\"path\":\"slide1\"}]}");
        }
        return dir;
    }

    @Test
    public void exportsEveryFrameOfTheTemplateToTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SdkInit.init runs first so the SDK has the application and a GL thread before the
        // exporter is built.
        SdkInit.init(app);
        File dir = template(app);
        File out = new File(app.getCacheDir(), "slide.mp4");
        List<String> finished = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        SlideExporter exporter = new SlideExporter(app);
        exporter.setListener(new SlideExporter.ExportListener() {
            public void onStart(SlideExporter e) {}
            public void onFinish(SlideExporter e, String path) { finished.add(path); }
            public void onCancel(SlideExporter e) {}
            public void onError(SlideExporter e, int code) { finished.add("error " + code); }
            public void onErrorWithMessage(SlideExporter e, int code, String msg) { finished.add("error " + msg); }
            public void onProgress(SlideExporter e, float p) { progress.add(p); }
            public void onFrame(SlideExporter e, long time) {}
            public void onEncodeComplete(SlideExporter e) {}
            public void onRelease(SlideExporter e) {}
        });
        exporter.loadResource(dir.getPath(), "config.json", false);
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        SPImageParam image = new SPImageParam();
        image.layerId = 1;
        image.imageBitmap = photo;
        exporter.setResParam(image);
        exporter.startExport(out.getPath());
        // The loop runs up to 300 rounds of 20 ms, about 6 s. Errors land in the same list, so on
        // failure the equality below prints them instead of just timing out.
        for (int i = 0; i < 300 && finished.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(out.getPath()), finished);
        // 500 ms at 10 fps: frames at 0, 100 .. 500 ms, 64x48 NV21, each the white photo passed through
        assertEquals(6 * 64 * 48 * 3 / 2, out.length());
        // One 64x48 NV21 frame is 3072 luma bytes plus 1536 chroma bytes, 4608 in all, so six
        // frames make 27648. The first byte is the top-left luma sample of frame one, which is
        // expected to read 235 for the white photo.
        byte[] head = new byte[1];
        try (java.io.FileInputStream in = new java.io.FileInputStream(out)) {
            in.read(head);
        }
        assertEquals(235, head[0] & 0xff);
        // The last progress value must be positive, showing that progress was reported during the
        // export.
        assertTrue(progress.get(progress.size() - 1) > 0);
    }

    @Test
    public void pausingAndResumingAnExportWritesTheMusicOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkInit.init(app);
        // A separate folder holds a 2 fps slide lasting 5 s plus an audio layer, so this test
        // leaves the shared template untouched.
        File dir = new File(app.getFilesDir(), "slide_music");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "config.json"))) {
            w.write("{\"w\":64,\"h\":48,\"lifetime\":5000,\"fps\":2,\"layers\":["
                    + "{\"index\":1,\"type\":\"slide\",\"path\":\"slide1\"},"
                    + "{\"index\":2,\"type\":\"audio\",\"path\":\"music.pcm\"}]}");
        }
        // 6 s of 16-bit stereo PCM at 44100 Hz, longer than the slide
        java.nio.file.Files.write(new File(dir, "music.pcm").toPath(), new byte[44100 * 4 * 6]);
        File out = new File(app.getCacheDir(), "music.mp4");
        List<String> finished = new ArrayList<>();
        SlideExporter exporter = new SlideExporter(app);
        exporter.setListener(new SlideExporter.ExportListener() {
            public void onStart(SlideExporter e) {}
            public void onFinish(SlideExporter e, String path) { finished.add(path); }
            public void onCancel(SlideExporter e) {}
            public void onError(SlideExporter e, int code) { finished.add("error " + code); }
            public void onErrorWithMessage(SlideExporter e, int code, String msg) { finished.add("error " + msg); }
            public void onProgress(SlideExporter e, float p) {}
            // Pausing and resuming on every frame is what this test stresses: the music must still
            // be written once, not once per resume.
            public void onFrame(SlideExporter e, long time) {
                e.pause();
                e.resume();
            }
            public void onEncodeComplete(SlideExporter e) {}
            public void onRelease(SlideExporter e) {}
        });
        exporter.loadResource(dir.getPath(), "config.json", false);
        exporter.startExport(out.getPath());
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The 11 frames fall at 0, 500, ..., 5000 ms, giving 11 x 4608 = 50688 bytes. The music's
        // first 5 s is 44100 x 4 x 5 = 882000 bytes, which fills 215 whole 4096-byte frames,
        // 880640 bytes, so the file holds 931328 bytes in all.
        assertEquals(List.of(out.getPath()), finished);
        // 11 video frames of 64x48 NV21 and the music's first 5 s once: 215 frames of 4096 bytes
        assertEquals(11 * 64 * 48 * 3 / 2 + 215 * 4096, out.length());
    }
}
