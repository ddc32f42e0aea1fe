/*
 * Process-wide singleton that counts live MediaCodec instances and fronts one CodecPool. Once an
 * ObserverRegistry is passed to attach, each start event of one of the two MediaCodec types raises
 * instanceCount and, when Check is enabled, records the status's weak callback in the decoder or
 * encoder list. The matching stop event lowers the count and removes that reference. The codec
 * methods pass straight through to the pool.
 */
package com.cydelor.codecsdk.base.pool;

import com.cydelor.codecsdk.base.marker.CodecMarker;
import com.cydelor.codecsdk.base.observer.CodecStatus;
import com.cydelor.codecsdk.base.observer.ObserverRegistry;
import com.cydelor.codecsdk.base.observer.StatusObserver;
import com.cydelor.common.utils.Check;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CodecManager implements CodecMarker {
    /**
     * Volatile, so the double-checked init publishes a fully built instance to other threads.
     */
    private static volatile CodecManager instance;

    /**
     * Changed only inside the synchronized create and destroy handlers; it is volatile so the
     * unsynchronized polling in waitForCodecs sees each change.
     */
    private volatile int instanceCount = 0;
    private final byte[] lock = new byte[0];

    /**
     * WeakReference does not override equals, so removeRef drops an element only when the stop
     * event carries the same reference object that start added. This holds as long as nobody calls
     * setCallback on the status in between.
     */
    private final List<WeakReference<CodecMarker>> decoderRefs = new ArrayList<>();
    private final List<WeakReference<CodecMarker>> encoderRefs = new ArrayList<>();

    CodecPool pool = new CodecPool();

    public static CodecManager getInstance() {
        if (instance == null) {
            synchronized (CodecManager.class) {
                if (instance == null) {
                    instance = new CodecManager();
                }
            }
        }
        return instance;
    }

    public void attach(ObserverRegistry registry) {
        registry.registerObserver(codecListener);
    }

    private synchronized void onCodecCreated() {
        // Synchronized so concurrent events do not lose updates.
        instanceCount++;
        Logger.debug("CodecManager", "codec策略：mediaCodec instances increase, count: " + instanceCount);
    }

    private synchronized void onCodecDestroyed() {
        // Decrements and then clamps, so an unmatched stop leaves the count at 0: at 0,
        // --instanceCount gives -1 and Math.max restores 0.
        instanceCount = Math.max(0, --instanceCount);
        Logger.debug("CodecManager", "codec策略：mediaCodec instances reduce, count: " + instanceCount);
    }

    @Deprecated
    public void waitForCodecs(int timeoutMills) {
        boolean isRun = instanceCount > 0;
        long curtime = 0;
        while (isRun) {
            try {
                Thread.sleep(50);
                curtime += 50;
                isRun = instanceCount > 0;
                if (timeoutMills > 0 && curtime >= timeoutMills) {
                    Logger.debug("CodecManager", "waitAllCodecFinish timeOut !!!");
                    isRun = false;
                }
            } catch (InterruptedException e) {
                Logger.debug("CodecManager", "waitAllCodecFinish exception: " + e.toString());
                e.printStackTrace();
                // Restores the interrupt flag, which catching InterruptedException cleared, so
                // callers can still see it.
                Thread.currentThread().interrupt();
                isRun = false;
            }
        }
        Logger.debug("CodecManager", "waitAllCodecFinish cost time: " + curtime);
    }

    /**
     * Ignores null or already cleared references and does nothing while Check is disabled. Type 0
     * goes to the decoder list, 1 to the encoder list, and other values are dropped.
     */
    private void addRef(WeakReference<CodecMarker> reference, int type) {
        if (reference == null || reference.get() == null) {
            return;
        }

        if (!Check.isEnabled()) {
            return;
        }

        synchronized (lock) {
            if (type == 0) {
                decoderRefs.add(reference);
            } else if (type == 1) {
                encoderRefs.add(reference);
            }
        }
    }

    private void removeRef(WeakReference<CodecMarker> reference, int type) {
        if (!Check.isEnabled()) {
            return;
        }

        synchronized (lock) {
            if (type == 0) {
                decoderRefs.remove(reference);
            } else if (type == 1) {
                encoderRefs.remove(reference);
            }
        }
    }

    public CodecEntry acquireCodec(CodecKey key) {
        return pool.acquireCodec(key);
    }

    public void returnCodec(CodecEntry entry) {
        pool.returnCodec(entry);
    }

    /**
     * Passes wait as true, so the call also posts a notify message and then blocks in the release
     * manager's wait for up to timeoutMills.
     */
    public void releaseAllCodecs(int timeoutMills) {
        pool.releaseAllCodecs(true, timeoutMills);
    }

    public void releaseCodec(CodecEntry entry) {
        pool.releaseCodec(entry);
    }

    private final StatusObserver codecListener = new StatusObserver() {
        @Override
        public void onStart(CodecStatus status) {
            Logger.info("CodecManager", "codec策略：codec created, type: " + status.getType() + ", where: " + status.getWhere());
            // Other types are logged but neither counted nor tracked.
            if (!CodecStatus.isMediaCodec(status.getType())) {
                return;
            }

            onCodecCreated();

            if (CodecStatus.isDecoder(status.getType())) {
                addRef(status.getCallbackRef(), 0);
            } else if (CodecStatus.isEncoder(status.getType())) {
                addRef(status.getCallbackRef(), 1);
            }
        }

        @Override
        public void onStop(CodecStatus status) {
            Logger.info("CodecManager", "codec策略：codec destroyed, type: " + status.getType() + ", where: " + status.getWhere());
            if (!CodecStatus.isMediaCodec(status.getType())) {
                return;
            }

            onCodecDestroyed();
            if (CodecStatus.isDecoder(status.getType())) {
                removeRef(status.getCallbackRef(), 0);
            } else if (CodecStatus.isEncoder(status.getType())) {
                removeRef(status.getCallbackRef(), 1);
            }
        }
    };
}
