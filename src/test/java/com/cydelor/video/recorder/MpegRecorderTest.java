/*
 * Drives MpegRecorder one segment at a time. Each startRecord, renderFrame and stopRecord cycle
 * yields one finished path through the listener. Frame counts at 30 fps add up against
 * setMaxDuration, and removeLastSegment and clearSegments give that time back. Whatever the
 * outcome, the limit is set back to 20000 at the end.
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
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MpegRecorderTest {

    /**
     * Records one segment with the given number of frames. Each frame is followed by 50 ms of
     * main-looper time so the recorder's posted work runs, and a final idle lets stopRecord's
     * result reach the listener.
     */
    private static void record(MpegRecorder recorder, Context context, String path, int frames) {
        recorder.startRecord(context, path, 0);
        for (int i = 0; i < frames; i++) {
            // The last argument is 30, so each frame is worth about 33 ms. For example, 15 frames
            // come to 500 ms, half of the 1000 ms limit set below.
            recorder.renderFrame(context, 7, 1080, 1920, 30);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        recorder.stopRecord();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void segmentsAddUpToTheLimitAndRemovingTheLastFreesItsTime() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> finished = new ArrayList<>();
        MpegRecorder recorder = new MpegRecorder(context);
        recorder.setRecordListener(new RecordListener() {
            public void onProgress(long value) { }
            public void onFinished(String videoPath) { finished.add(videoPath); }
        });
        recorder.setMaxDuration(1000);
        try {
            String first = new File(context.getCacheDir(), "seg1.mp4").getPath();
            String second = new File(context.getCacheDir(), "seg2.mp4").getPath();
            // 15 frames at 30 fps: half the limit
            record(recorder, context, first, 15);
            assertFalse(recorder.isDurationReached());
            // frames past the other half are dropped
            record(recorder, context, second, 25);
            // Each stopped segment reports its own path, in the order the segments were recorded.
            assertEquals(List.of(first, second), finished);
            assertTrue(recorder.isDurationReached());
            // Dropping the second segment leaves 500 ms of the 1000 ms limit used, so the limit is
            // no longer reached.
            recorder.removeLastSegment();
            assertFalse(recorder.isDurationReached());
            recorder.clearSegments();
            // After clearSegments the count starts again from zero: 20 frames are about 667 ms,
            // still under 1000 ms.
            record(recorder, context, second, 20);
            assertFalse(recorder.isDurationReached());
        } finally {
            recorder.setMaxDuration(20000);
        }
    }
}
