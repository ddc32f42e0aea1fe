package com.lanrovo.renderlite.callback;

/**
 * Told of a new frame size.
 */
public interface IntPairCallback {
    void onChanged(int width, int height);
}
