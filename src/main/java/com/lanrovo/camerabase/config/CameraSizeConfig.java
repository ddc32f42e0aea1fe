package com.lanrovo.camerabase.config;

/**
 * The quality a session asks for, as the short side in pixels of the preview (480, 720, 1080)
 * and of the picture. Read when the camera opens.
 */
public class CameraSizeConfig {
    private static final CameraSizeConfig instance = new CameraSizeConfig();
    private volatile int previewSize = 720;
    private volatile int pictureSize = 1080;

    public static CameraSizeConfig getInstance() {
        return instance;
    }

    public int getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(int previewSize) {
        this.previewSize = previewSize;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
    }
}
