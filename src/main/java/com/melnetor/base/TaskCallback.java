package com.melnetor.base;

/**
 * Subclasses must supply all three execute overloads; onReset does nothing and isDismissible
 * returns false unless overridden.
 */
public abstract class TaskCallback {
    public abstract void execute(int index);
    public abstract void execute();

    public void onReset() {
    }

    public boolean isDismissible() {
        return false;
    }

    public abstract void execute(String context);
}
