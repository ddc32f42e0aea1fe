package com.lanrovo.renderlite.callback;

/**
 * Told when a render has been saved to a bitmap, and whether it was.
 */
public interface SaveCompleteListener {
    void onSaveComplete(boolean success);
}
