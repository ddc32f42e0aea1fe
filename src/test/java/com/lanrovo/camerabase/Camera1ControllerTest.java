/*
 * Exercises the Camera1 controller from CameraFactory on Robolectric's shadow camera. It checks
 * which camera opens for a facing, the rotations recorded in CamParam, and the order of
 * CameraCallback events. It also covers switching, a device with a single camera, a denied
 * permission, and frame delivery with and without callback buffers. Opening finishes on another
 * thread, so awaitOpen polls CamParam and then drains the main looper, while sendFrame and
 * BufferCamera.frame push preview frames by hand. Every callback lands in the events list, which
 * the asserts compare as strings.
 */
package com.lanrovo.camerabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.camera1.Camera1Controller;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.SessionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The camera controller on Robolectric's camera: a back camera (id 0) and a front one (id 1). */
@RunWith(RobolectricTestRunner.class)
public class Camera1ControllerTest {
    /**
     * Filled by Recorder and by the frame callback; each test has its own instance, so the list
     * starts empty.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Replaces the shadow camera list with count cameras: id 0 has facing 0 and orientation 90,
     * and id 1 has facing 1 and orientation 270.
     */
    public static void addCameras(int count) {
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The facing comes from the index: 0 and 1 are CameraInfo's back and front constants.
            info.facing = i;
            info.orientation = i == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(i, info);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The controller opens nothing without this permission, as the permission test shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the open thread has handed its result over. */
    public static void awaitOpen(AbsCameraController controller) throws InterruptedException {
        // Waits up to 200 x 10 ms = 2 s for the open flag. When the open never succeeds, as in the
        // permission test, the loop runs the full 2 s and then falls through.
        for (int i = 0; i < 200 && !controller.getCamParam().isCameraOpen(); i++) {
            Thread.sleep(10);
        }
        // This idle delivers the callbacks that the open thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A preview frame, as the camera hands it to the controller. */
    public static void sendFrame(AbsCameraController controller) {
        CamParam p = controller.getCamParam();
        ((Camera1Controller) controller).onPreviewFrame(new byte[p.getSizePreview().mWidth * p.getSizePreview().mHeight * 3 / 2], Camera.open(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        addCameras(2);
    }

    /**
     * Each controller gets a fresh Recorder and a frame callback that logs the frame size; the
     * facing is set before openCamera so it decides which id opens.
     */
    private AbsCameraController open(Facing facing) throws InterruptedException {
        AbsCameraController controller = CameraFactory.create(RuntimeEnvironment.getApplication());
        controller.setCameraCallback(new Recorder());
        controller.setFrameCallback((data, w, h) -> events.add("frame " + w + "x" + h));
        controller.setFacing(facing);
        controller.openCamera(SessionType.PICTURE);
        awaitOpen(controller);
        return controller;
    }

    @Test
    public void opensTheAskedFacingAndReportsThePreview() throws Exception {
        AbsCameraController controller = open(Facing.FRONT);
        // Front facing opens id 1, and that camera's orientation of 270 becomes both the camera
        // rotation and the picture rotation.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(controller.getCamParam().isFrontCamera());
        assertEquals(270, controller.getCamParam().getRotCamera());
        assertEquals(270, controller.getCamParam().getRotPicture());
        // Before any frame arrives the order is texture, opened, beforeStartPreview;
        // onStartPreview waits for the first frame.
        assertEquals("[texture, opened, beforeStartPreview]", events.toString());
        events.clear();
        sendFrame(controller);
        // The first frame logs startPreview after the frame callback; the second frame does not
        // log it again.
        assertEquals("[frame 640x480, startPreview]", events.toString());
        events.clear();
        sendFrame(controller);
        assertEquals("[frame 640x480]", events.toString());
    }

    @Test
    public void switchReopensTheOtherCamera() throws Exception {
        AbsCameraController controller = open(Facing.FRONT);
        events.clear();
        // Switching away from the front camera reopens id 0, and CamParam reports back facing and
        // picture rotation 90 while the switch flag stays set until a frame arrives.
        controller.switchCamera();
        awaitOpen(controller);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Facing.BACK, controller.getCamParam().getFacing());
        assertEquals(90, controller.getCamParam().getRotPicture());
        assertTrue(controller.getCamParam().isInSwitching());
        sendFrame(controller);
        // The first frame after the reopen reports onSwitchFinish with 0 and clears the switch
        // flag.
        assertTrue(events.toString(), events.contains("switched 0"));
        assertFalse(controller.getCamParam().isInSwitching());
    }

    @Test
    public void aSingleCameraIgnoresSwitchAndFacing() throws Exception {
        // Overrides setUp's two cameras with just id 0, a back camera.
        addCameras(1);
        AbsCameraController controller = open(Facing.FRONT);
        // The requested front facing falls back to back because there is no front camera, and
        // switchCamera neither starts a switch nor opens another id.
        assertEquals(Facing.BACK, controller.getCamParam().getFacing());
        controller.switchCamera();
        assertFalse(controller.getCamParam().isInSwitching());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void noCameraPermissionOpensNothing() throws Exception {
        // This revokes the grant made in setUp. The controller still reports the texture but never
        // opens, and logs neither opened nor openFail.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AbsCameraController controller = open(Facing.FRONT);
        assertFalse(controller.getCamParam().isCameraOpen());
        assertEquals("[texture]", events.toString());
    }

    @Test
    @Config(shadows = BufferCamera.class)
    public void framesKeepComingWithAndWithoutBuffers() throws Exception {
        // The controller is opened once under each brand; the assert messages name the brand whose
        // run failed.
        for (String brand : new String[] {"google", "HUAWEI"}) {
            ShadowBuild.setBrand(brand);
            AbsCameraController controller = open(Facing.FRONT);
            events.clear();
            for (int i = 0; i < 3; i++) {
                BufferCamera.last.frame();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // All three frames have to arrive under either callback style, and at the end at most
            // one buffer may be waiting in the queue.
            assertEquals(brand, 3, Collections.frequency(events, "frame 640x480"));
            assertTrue(brand + " queued " + BufferCamera.last.queued, BufferCamera.last.queued <= 1);
            // Closed before the next brand, so the second open starts from a closed camera.
            controller.closeCamera();
        }
    }

    /** Robolectric's camera with Android's rule: a buffered callback gets a frame only in a queued buffer. */
    @Implements(Camera.class)
    public static class BufferCamera extends ShadowCamera {
        /**
         * Points at the shadow whose preview callback was set most recently, so the test reaches
         * the camera the controller opened without holding a reference to it.
         */
        static BufferCamera last;
        boolean withBuffer;
        int queued;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback cb) { withBuffer = false; last = this; super.setPreviewCallback(cb); }

        @Implementation
        protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) { withBuffer = true; last = this; super.setPreviewCallbackWithBuffer(cb); }

        @Implementation
        protected void addCallbackBuffer(byte[] buffer) { queued++; super.addCallbackBuffer(buffer); }

        /**
         * With a buffered callback, a frame uses up one queued buffer and is dropped when none is
         * queued; with a plain callback every call delivers. The array is 640 x 480 x 3/2 bytes,
         * the preview size the asserts expect.
         */
        void frame() {
            if (withBuffer) {
                if (queued == 0) {
                    return;
                }
                queued--;
            }
            invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        }
    }

    /**
     * Logs each camera event as a short word in events; onCamParamChanged, onManualFocus and
     * onAutoFocusFinish log nothing, so they never show up in the compared strings.
     */
    class Recorder implements CameraCallback {
        public void onCameraOpened() { events.add("opened"); }
        public void onCameraOpenFail() { events.add("openFail"); }
        public void onCameraClosed() { events.add("closed"); }
        public void onSurfaceTextureReady(SurfaceTexture surfaceTexture) { events.add("texture"); }
        public void beforeStartPreview() { events.add("beforeStartPreview"); }
        public void onStartPreview() { events.add("startPreview"); }
        public void onStopPreview() { events.add("stopPreview"); }
        public void onCamParamChanged(CamParam param) { }
        public void onSwitchFinish(int mode) { events.add("switched " + mode); }
        public void onManualFocus(PointF pointF) { }
        public void onAutoFocusFinish() { }
        public void onPictureCaptured(byte[] bytes, int width, int height, int degrees) { events.add("picture"); }
    }
}
