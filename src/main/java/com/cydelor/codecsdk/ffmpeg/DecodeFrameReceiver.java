/*
 * Holds a pair of equal-sized NV21 frame buffers used for double buffering. A producer fills the
 * back buffer and calls swapBuffer, and readers then take the other slot as the front frame.
 * initNV21Buffer must run before any buffer getter, because buffers stays null until then.
 */
package com.cydelor.codecsdk.ffmpeg;

import com.cydelor.common.utils.LogUtils;

public final class DecodeFrameReceiver {
  private static final String TAG = "DecodeFrameReceiver";

  private int currentBackBufferIndex = 0;
  private byte[][] buffers;
  private int width;
  private int height;
  private boolean hasBuffer = false;
  private boolean hasDestroy = false;

  void swapBuffer() {
    LogUtils.d(TAG, "decode swapBuffer");
    // Flipping the index between 0 and 1 turns the just-filled back buffer into the front one;
    // hasBuffer stays true from the first swap on.
    currentBackBufferIndex = (1 - currentBackBufferIndex);
    hasBuffer = true;
  }

  public final byte[] getCurrentFrontBuffer() {
    return buffers[1 - currentBackBufferIndex];
  }

  byte[] getBackBuffer() {
    return buffers[currentBackBufferIndex];
  }

  byte[] getBackDirectBuffer() {
    // Unlike getBackBuffer, this returns null once destroy has set hasDestroy.
    if (hasDestroy) {
      return null;
    }

    return buffers[currentBackBufferIndex];
  }

  public void destroy() {
    // Before the first swap, destroy returns without setting hasDestroy.
    if (!hasBuffer) {
      return;
    }

    hasDestroy = true;
    for (byte[] buffer : buffers) {

    }
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void initNV21Buffer(int _width, int _height) {
    width = _width;
    height = _height;

    initNV21Buffer();
  }

  /** Allocates two NV21 frame buffers (width * height * 3 / 2 bytes each) for double buffering. */
  private void initNV21Buffer() {
    buffers = new byte[2][];
    buffers[0] = new byte[width * height * 3 / 2];
    buffers[1] = new byte[width * height * 3 / 2];
  }

  public final boolean hasBuffer() {
    return hasBuffer;
  }

  int lastLimit = 0;

}
