package com.lanrovo.camerabase;

/**
 * The camera API a controller drives.
 */
public enum CameraType {
    cam1,
    cam2
}
