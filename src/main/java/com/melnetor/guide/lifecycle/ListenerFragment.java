/*
 * Fragment that relays its onStart, onStop, onDestroyView and onDestroy callbacks to one optional
 * LifecycleListener, after the framework's own handling has run. With no listener set, each
 * callback only runs the superclass, and onStart and onDestroy also log.
 */
package com.melnetor.guide.lifecycle;

import android.app.Fragment;

import com.melnetor.guide.util.GuideLog;

public class ListenerFragment extends Fragment {
    /**
     * Package-private and null until setListener is called, so every callback checks it before
     * forwarding.
     */
    LifecycleListener listener;

    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        GuideLog.log("onStart: ");
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GuideLog.log("onDestroy: ");
        if (listener != null) {
            listener.onDestroy();
        }
    }
}
