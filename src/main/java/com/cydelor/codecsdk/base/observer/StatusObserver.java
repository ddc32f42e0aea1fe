/*
 * Adapts java.util.Observer: an update from a CodecStatus carrying 1 calls onStart and one
 * carrying -1 calls onStop. Other values and other Observables are ignored.
 */
package com.cydelor.codecsdk.base.observer;

import java.util.Observable;
import java.util.Observer;

public abstract class StatusObserver implements Observer {
    @Override
    public void update(Observable o, Object arg) {
        if (o != null && o instanceof CodecStatus) {
            // Unboxes arg, so it must be a non-null Integer, as CodecStatus sends; anything else
            // throws.
            int code = (int) arg;
            if (code == 1) {
                onStart((CodecStatus) o);
            } else if (code == -1) {
                onStop((CodecStatus) o);
            }
        }
    }

    public abstract void onStart(CodecStatus status);

    public abstract void onStop(CodecStatus status);
}
