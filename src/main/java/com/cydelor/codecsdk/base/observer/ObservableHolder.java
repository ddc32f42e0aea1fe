/*
 * Base class for objects that keep a CodecStatus in the protected observable field. Observers are
 * added to it, start and stop forward to notifyStart and notifyStop, and each call is a no-op
 * while the field is null. release drops all observers and nulls the field, so later calls do
 * nothing until a subclass assigns a new status.
 */
package com.cydelor.codecsdk.base.observer;

public abstract class ObservableHolder implements ObserverRegistry {
    protected CodecStatus observable;

    @Override
    public void registerObserver(StatusObserver observer) {
        if (observable != null && observer != null) {
            observable.addObserver(observer);
        }
    }

    public void release() {
        if (observable != null) {
            observable.deleteObservers();
        }
        observable = null;
    }

    /**
     * notify observers start.
     */
    public void start() {
        if (observable != null) {
            observable.notifyStart();
        }
    }

    /**
     * notify observers stop.
     */
    public void stop() {
        if (observable != null) {
            observable.notifyStop();
        }
    }
}
