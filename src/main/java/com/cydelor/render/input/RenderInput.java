/*
 * Carries one source handed to RenderEngine.setInput: raw bytes with their length and pixel size,
 * plus a source type. setInput turns that type into the player's render mode. The no-argument
 * constructor picks the camera type.
 */
package com.cydelor.render.input;

import android.graphics.Point;

public class RenderInput {
    public int dataLength;

    // 数据源：1-图片，2-视频，3-摄像头
    public int sourceType;
    public byte[] data;
    public Point size = new Point();
    public int flag = 0;
    /** The pixel format of data, 1 for NV21. */
    public int format;
    /** A texture input's GL texture name. */
    public int textureId;

    public RenderInput() {
        this(3);
    }

    public RenderInput(int type) {
        this.sourceType = type;
    }

    public boolean isVideoSource() {
        return sourceType == 2;
    }

    public boolean isImageSource() {
        return sourceType == 1;
    }

    public boolean isCameraSource() {
        return sourceType == 3;
    }

    public boolean isLiveSource() {
        return sourceType == 3;
    }

    /**
     * Camera input needs data and a positive width and height. Image and video input need only a
     * positive dataLength. Any other type is invalid.
     */
    public boolean isInputValid() {
        if (isCameraSource() || isLiveSource()) {
            return data != null && size != null
                    && size.x > 0 && size.y > 0;
        } else if (isImageSource() || isVideoSource()) {
            return dataLength > 0;
        }
        return false;
    }
}
