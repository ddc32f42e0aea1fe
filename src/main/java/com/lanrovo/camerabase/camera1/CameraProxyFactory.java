/*
 * Opens cameras through one shared instance and remembers each proxy it hands out; closeAll
 * detaches, stops and releases every proxy and then forgets them. Both methods synchronize on that
 * instance, so an open can't interleave with a closeAll.
 */
package com.lanrovo.camerabase.camera1;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens cameras and keeps each opened one, so that all can be released together.
 */
public class CameraProxyFactory {
    private static final CameraProxyFactory instance = new CameraProxyFactory();
    private final List<CameraWrapper.CameraProxy> opened = new ArrayList<>();

    public static CameraProxyFactory getInstance() {
        return instance;
    }

    /** Returns null when the camera can't be opened. */
    public synchronized CameraWrapper.CameraProxy open(int cameraId) {
        Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        if (camera == null) {
            return null;
        }
        CameraWrapper.CameraProxy proxy = new CameraWrapper.CameraProxy(camera, cameraId);
        opened.add(proxy);
        return proxy;
    }

    public synchronized void closeAll() {
        for (CameraWrapper.CameraProxy proxy : opened) {
            // A failure on one camera is logged, and the loop goes on to the rest.
            try {
                proxy.setPreviewCallback(null);
                proxy.stopPreview();
                proxy.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The list is emptied even for cameras whose release threw.
        opened.clear();
    }
}
