package com.melnetor.selfie.camera;

import static org.junit.Assert.assertTrue;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void backClosesTheCamera() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.findViewById(R.id.iv_camera_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
