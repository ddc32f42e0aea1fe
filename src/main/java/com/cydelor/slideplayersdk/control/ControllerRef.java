/*
 * Holds a controller weakly alongside a released flag; isAlive is true only while the controller
 * is still reachable and markReleased has not run.
 */
package com.cydelor.slideplayersdk.control;

import java.lang.ref.WeakReference;

@Deprecated
public final class ControllerRef {
    private final WeakReference<PoolableController> controllerRef;
    private volatile boolean released = false;

    public ControllerRef(PoolableController controller) {
        this.controllerRef = new WeakReference<>(controller);
    }

    public PoolableController getController() {
        return controllerRef.get();
    }

    public void markReleased() {
        this.released = true;
    }

    public boolean isAlive() {
        return controllerRef.get() != null && !released;
    }
}
