/*
 * Callback base for resource loading: start, progress and error must be implemented, while cancel
 * support defaults to off and onLoadCancel does nothing.
 */
package com.cydelor.advanceditor.editbase.base;

public abstract class ResourceLoadListener {
    public abstract void onLoadStart();

    public abstract void onLoadProgress(int progress);

    public abstract void onLoadError(String error);

    public boolean isCancelable() {
        return false;
    }

    public void onLoadCancel() {
    }
}
