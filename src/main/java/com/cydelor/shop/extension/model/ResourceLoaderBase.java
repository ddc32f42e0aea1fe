/*
 * Abstract TaskCallback that keeps a last-update timestamp and answers isCancelled, optionally
 * from a parent callback; a true answer is latched in ready and returned on every later call.
 */
package com.cydelor.shop.extension.model;

import com.melnetor.base.TaskCallback;

public abstract class ResourceLoaderBase extends TaskCallback {

    protected TaskCallback parent = null;
    protected long lastUpdateTime = 0;
    protected boolean ready = false;

    public void setParent(TaskCallback parent) {
        this.parent = parent;
    }

    public void markUpdated() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public boolean isCancelled() {
        // once ready, the result is kept
        if (ready) {
            return ready;
        }
        ready = super.isCancelled();
        if (null != parent) {
            // With a parent set, its answer replaces the one from super.
            ready = parent.isCancelled();
        }
        return ready;
    }
}
