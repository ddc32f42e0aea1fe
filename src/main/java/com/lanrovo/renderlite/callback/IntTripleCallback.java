package com.lanrovo.renderlite.callback;

/**
 * Told of a new output texture: its size and id.
 */
public interface IntTripleCallback {
    void onChanged(int width, int height, int textureId);
}
