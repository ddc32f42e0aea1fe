package com.melnetor.base;

/**
 * Subclasses must supply all three progress, finish and failure callbacks; onCancel does nothing
 * and isCancelled returns false unless overridden.
 */
public abstract class TaskCallback {
    public abstract void onProgress(int index);
    public abstract void onFinish();

    public void onCancel() {
    }

    public boolean isCancelled() {
        return false;
    }

    public abstract void onFailure(String context);
}
