package com.lanrovo.camerabase;

import android.content.Context;

import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.camera1.Camera1Controller;

/**
 * Creates the camera controller the camera view drives.
 */
public class CameraFactory {

    public static AbsCameraController create(Context context) {
        return new Camera1Controller(context);
    }
}
