/*
 * Holds one camera frame's bytes together with its timestamp, rotation, size and format, and ties
 * it to the frame manager that issued it. The manager fills it through set. release hands it back
 * to that manager and then clears every field. freeze makes a detached copy for callers that must
 * keep the data.
 */
package com.lanrovo.camerabase.base;

@Deprecated
public class CameraFrame {

    public enum FrameFormat {
        OPENGL_TEXTURE,
        NV21_BYTEARRAY
    }


    private byte[] mData = null;
    private long mTime = -1L;
    private int mRotation = 0;
    private Size mSize = null;
    private FrameFormat mFormat = FrameFormat.NV21_BYTEARRAY;
    FrameManager mManager = null;

    /**
     * Two frames count as equal when their timestamps match, whatever their data.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CameraFrame == false) {
            return false;
        } else {
            return ((CameraFrame)o).mTime == this.mTime;
        }
    }

    CameraFrame(FrameManager manager) {
        mManager = manager;
    }

    /**
     * Must run before release, because release nulls the data array. The copy gets its own array
     * but shares the size object and the manager.
     */
    public CameraFrame freeze() {
        byte[] buffer = new byte[mData.length];
        System.arraycopy(mData, 0, buffer, 0, mData.length);
        CameraFrame frame = new CameraFrame(mManager);
        frame.set(buffer, mTime, mRotation, mSize, mFormat);
        return frame;
    }


    public byte[] getData() { return this.mData; }

    public FrameFormat getFormat() { return this.mFormat; }

    public int getRotation() { return this.mRotation; }

    public Size getSize() { return this.mSize; }

    public long getTime() { return this.mTime; }

    public void release() {
        if (mManager != null) {
            // The manager is notified before the fields are cleared, so it still sees the frame's
            // data.
            mManager.onFrameReleased(this);
        }

        mData = null;
        mRotation = 0;
        mTime = -1L;
        mSize = null;
        mFormat = FrameFormat.NV21_BYTEARRAY;
    }

    void releaseManager() {
        this.mManager = null;
    }

    void set(byte[] data, long timestamp, int rotation, Size size, FrameFormat format) {
        this.mData = data;
        this.mTime = timestamp;
        this.mRotation = rotation;
        this.mSize = size;
        this.mFormat = format;
    }
}
