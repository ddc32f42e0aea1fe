/*
 * Bridges native overlay callbacks to app listeners. obtainCallback builds a
 * NativeVideoOverlayCallback for an id; when it fires, the event is reposted to the handler's
 * thread and given to whatever OverlayListener is registered under the same id at that moment.
 * Callbacks and listeners live in two id-keyed maps, so obtainCallback and setOverlayListener can
 * be called in either order.
 */
package com.lanrovo.renderlite.overlay;

import com.cydelor.render.overlay.NativeVideoOverlayCallback;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

public class OverlayManager {

    private Context context;
    private SparseArray<NativeVideoOverlayCallback> callbacks;
    private SparseArray<OverlayListener> listeners;

    // 用于投递回调的Handler（创建线程的Looper）
    private Handler handler;

    public OverlayManager(Context context) {
        this.context = context.getApplicationContext();
        this.callbacks = new SparseArray<>();
        this.listeners = new SparseArray<>();
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has a Looper, such as the main thread, or it throws.
        this.handler = new Handler();
    }

    public NativeVideoOverlayCallback obtainCallback(int id) {
        NativeVideoOverlayCallback callback = buildCallback(id);
        this.callbacks.put(id, callback);
        return callback;
    }

    /**
     * Registers the listener that receives events from the callback obtained under the same id.
     */
    public void setOverlayListener(int id, OverlayListener listener) {
        this.listeners.put(id, listener);
    }

    private NativeVideoOverlayCallback buildCallback(final int id) {
        return new NativeVideoOverlayCallback() {
            @Override
            public void onOverlayShow(int ret, final String event, final long info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is looked up only when the posted task runs, so a listener
                        // replaced before then receives the event, and a missing one means the
                        // event is dropped; ret is not passed on.
                        OverlayListener listener = listeners.get(id);
                        if(listener != null) {
                            listener.onShow(event, info);
                        }
                    }
                });
            }
        };
    }
}
