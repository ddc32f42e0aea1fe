/*
 * Names a requested codec by mime type, type and direction. The class has no equals or hashCode,
 * so CodecPool compares keys field by field. mimeType must be set before CodecPool.acquireCodec,
 * which calls equals on it.
 */
package com.cydelor.codecsdk.base.pool;

public class CodecKey {
    private String mimeType;

    private int type;
    private int direction;

    public CodecKey(int type, int direction) {
        this.type = type;
        this.direction = direction;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getType() {
        return type;
    }


    public int getDirection() {
        return direction;
    }

}
