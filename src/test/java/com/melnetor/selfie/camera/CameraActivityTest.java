package com.melnetor.selfie.camera;

import static org.junit.Assert.assertTrue;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until the shell's MainApplication is built
public class CameraActivityTest {

    @Test
    public void backClosesTheCamera() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.findViewById(R.id.iv_camera_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
