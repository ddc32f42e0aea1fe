package com.melnetor.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydelor.rttracker.RTResultFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera's face tracker (as BaseCameraView sets it up) on the rttracker face and hair trackers. */
@RunWith(RobolectricTestRunner.class)
public class FaceTrackerTest {

    @Test
    public void previewFrameIsTrackedWithItsSizeAndRotations() {
        FaceTracker tracker = new FaceTracker(RuntimeEnvironment.getApplication());
        tracker.setTrackMode(1);
        tracker.setPrecisionType(0);
        tracker.setDetectRotate(270);
        tracker.setCameraRotate(90);
        RTResultFace result = tracker.track(new byte[64 * 48 * 3 / 2], 64, 48);
        // the stand-in tracker finds no face in a blank frame
        assertFalse(result.valid);
        assertEquals(0, result.getFaceCount());
        assertEquals(64, result.width);
        assertEquals(48, result.height);
        assertEquals(270, result.detectRotate);
        assertEquals(90, result.imageRotate);

        // a released tracker keeps its last result and marks it invalid
        tracker.release();
        assertFalse(tracker.track(new byte[32 * 24 * 3 / 2], 32, 24).valid);
    }
}
