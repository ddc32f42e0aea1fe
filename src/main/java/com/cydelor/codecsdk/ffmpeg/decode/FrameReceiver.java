/*
 * Holds two byte buffers of equal size as a front/back pair. One index marks the back buffer;
 * swapBuffer flips that index, and the other buffer becomes the front buffer returned by
 * getCurrentFrontBuffer. initFrame or initNv21Frame must allocate the buffers before any getter is
 * used.
 */
package com.cydelor.codecsdk.ffmpeg.decode;

class FrameReceiver {

    private final static String TAG = "FrameReceiver";
    private int currentBackBufferIndex = 0;

    private boolean hasBuffer = false;
    private boolean hasDestroy = false;
    private byte[][] buffers;
    private int width;
    private int height;

    void initFrame(int size) {
        buffers = new byte[2][size];
    }

    void initNv21Frame(int width,int height) {
        this.width= width;
        this.height = height;
        // An NV21 frame takes width × height × 3/2 bytes; for example, 640×480 gives 460800.
        buffers = new byte[2][width * height * 3 / 2];
    }

    final boolean hasBuffer() {
        return hasBuffer;
    }

    final byte[] getCurrentFrontBuffer() {
        // The front buffer is the index that is not the back buffer: with back 0, the front is 1.
        return buffers[1 - currentBackBufferIndex];
    }

    byte[] getBackBuffer() {
        return buffers[currentBackBufferIndex];
    }

    byte[] getBackDirectBuffer() {
        // Returns null only after destroy, and destroy sets that flag only once a swap has taken
        // place.
        if(hasDestroy) {
            return null;
        }
        return buffers[currentBackBufferIndex];
    }

    void swapBuffer() {
        currentBackBufferIndex = 1 - currentBackBufferIndex;
        hasBuffer = true;
    }

    void destroy() {
        if(!hasBuffer) {
            return;
        }
        hasDestroy =true;
        for(byte[] buffer : buffers) {

        }
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }
}
