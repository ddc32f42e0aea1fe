/*
 * Tests RecorderController on top of an MpegRecorder. Frames passed to onFrame while recording
 * become a finished file, and progress reaches the listener in milliseconds. Frames beyond the
 * proxy's max duration end the recording without any stopRecord call. Listener calls are collected
 * in two lists that both tests read.
 */
package com.cydelor.video.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderControllerTest {

    /**
     * These are fields so the anonymous listener can append to them; JUnit makes a new test
     * instance for each test, so the lists start empty every time.
     */
    private final List<Long> progress = new ArrayList<>();
    private final List<String> finished = new ArrayList<>();

    private RecorderController controller(Context context) {
        MpegRecorder recorder = new MpegRecorder(context);
        recorder.setRecordListener(new RecordListener() {
            @Override
            public void onProgress(long value) {
                progress.add(value);
            }

            @Override
            public void onFinished(String videoPath) {
                finished.add(videoPath);
            }
        });
        // The controller gets 30 fps, the rate the millisecond values in both tests are worked out
        // from.
        return new RecorderController(context).setRecorder(recorder).setFrameRate(30);
    }

    @Test
    public void recordsASegmentFromRenderedFrames() {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "clip.mp4").getPath();
        RecorderController controller = controller(context);
        controller.startRecord(path);
        for (int i = 0; i < 30; i++) {
            // All 30 frames are handed over without idling; the single 60 ms idle after the loop
            // lets the posted work run before stopRecord.
            controller.onFrame(7, 1080, 1920);
        }
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        controller.stopRecord();
        ShadowLooper.idleMainLooper();
        assertFalse(controller.isRecording());
        assertEquals(List.of(path), finished);
        assertTrue(new File(path).exists());
        // 30 frames at 30 fps, reported while recording
        assertTrue(progress.contains(1000L));
    }

    @Test
    public void framesPastTheLimitStopTheRecording() {
        Context context = RuntimeEnvironment.getApplication();
        RecorderController controller = controller(context);
        // 500 ms is 15 frames at 30 fps, and the 20 frames sent below go past it.
        controller.getProxy().setMaxDuration(500);
        controller.startRecord(new File(context.getCacheDir(), "short.mp4").getPath());
        for (int i = 0; i < 20; i++) {
            controller.onFrame(7, 720, 1280);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(controller.getProxy().isDurationReached());
        // No stopRecord is called in this test: reaching the limit ended the recording by itself
        // and finished exactly one file.
        assertFalse(controller.isRecording());
        assertEquals(1, finished.size());
        controller.getProxy().setMaxDuration(20000);
    }
}
