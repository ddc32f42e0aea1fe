/*
 * Runs a timed capture countdown on a background thread and reports each step to a CaptureCallback
 * on the thread that built the object. startCapture sends a start tick, and the worker then posts
 * one countdown value per step and beeps through playTone. At the end the worker either posts a
 * done message or reports cancellation when the callback says capture is no longer available.
 * cancelCapture flags the worker, drops pending countdown and done messages, waits for the worker
 * to exit, and reports cancellation.
 */
package com.melnetor.selfie.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CaptureDelayer {
    /**
     * Shared by all instances and used only to tag each worker run in the log.
     */
    private static int captureCount = 0;
    /**
     * Number of countdown steps; it stays -1 until setRemaining runs. A value of 0 or less skips
     * the loop and goes straight to the end step.
     */
    private int remaining = -1;
    private boolean capturing = false;
    private Thread  captureThread  = null;
    private boolean cancelled = false;
    private boolean soundMuted = false;
    private ToneGenerator toneGenerator;
    private CaptureCallback callback = null;
    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that constructs this object. That thread must have a Looper.
     */
    private CaptureHandler handler;


    public CaptureDelayer(CaptureCallback callback) {
        toneGenerator = null;
        this.callback = callback;
        handler = new CaptureHandler();
    }

    public boolean isCapturing(){
        return capturing;
    }
    public void setCapturing(boolean busy){
        this.capturing = busy;
    }

    public void setRemaining(int times){
        this.remaining = times;
    }
    public boolean hasRemaining(){
        return remaining>0;
    }

     /**
      * Returns silently when the callback reports isDisabled() as false. Otherwise it plays the
      * tone if a ToneGenerator is present, calling initTone first when none is held.
      */
     public synchronized void playTone(int LT) {
        if (callback != null && !callback.isDisabled())
            return;
        if (toneGenerator == null) {
            initTone();
        }
        if (toneGenerator != null) {
            toneGenerator.startTone(LT);
        }
     }

     /**
      * A second call while capturing is ignored. The flag is set here, on the caller's thread, so
      * the guard already holds before the worker starts.
      */
     public void startCapture() {
    	if (isCapturing()) // has started
    		return;
    	
        setCapturing(true);
        if (null != handler) {
            handler.sendEmptyMessage(1);
        }

        captureThread = new Thread(new Runnable() {
            // Nothing counts this latch down, so each await waits its full timeout and acts as an
            // interruptible sleep.
            CountDownLatch latchCoundown = new CountDownLatch(1);

            public void run() {
                int thisCount = captureCount++;
                Log.d("jdoe", "DelayCaptureThread Start"+thisCount);

                // max fixes the starting count, so the posted values run max, max-1, down to 1.
                // With remaining 5 this sends 5, 4, 3, 2, 1, and resetRemaining then sends 0.
                final int max = remaining;
                int count = 0;
                setCapturing(true);
                // The bound rereads the remaining field on every step, so a setRemaining call
                // during a run changes how many steps are taken.
                for (int i = 0; i < remaining; i++) {
                    Log.d("jdoe", "DelayCaptureThread LOop"+thisCount+" i:"+ i  + " cancel:"+cancelled);
                    // Cancellation is seen only here, at the start of a step, so cancelCapture's
                    // join can wait up to one step of about a second. The flag is cleared so the
                    // next run starts fresh.
                    if (cancelled) {
                        cancelled = false;
                        resetRemaining();
                        return;
                    }

                    if (i <= remaining-1 && !soundMuted) {
                        playTone(ToneGenerator.TONE_PROP_BEEP);
                    }
                    if (null != handler) {
                        Message msg = handler.obtainMessage(2, max - count++, 0);
                        handler.sendMessage(msg);
                    }

                    try {
                        // Steps with more than three left wait one second. The last three wait
                        // half a second, beep, then wait again. With remaining 5, steps i=0 and
                        // i=1 beep once and steps i=2 to 4 beep twice.
                        if (remaining-i>3){
                            latchCoundown.await(1000, TimeUnit.MILLISECONDS);
                        }else{
                            latchCoundown.await(500, TimeUnit.MILLISECONDS);
                            if (!soundMuted)
                                playTone(ToneGenerator.TONE_PROP_BEEP);
                            latchCoundown.await(500, TimeUnit.MILLISECONDS);
                        }
                    } catch (InterruptedException e) {
                        resetRemaining();
                        setCapturing(false);
                        return;
                    }
                }
                resetRemaining();

                // If cancelCapture sets the flag after the last step, nothing is reported here,
                // since cancelCapture calls onCancelled itself.
                if (!cancelled) {
                    if (callback != null) {
                        if (callback.isAvailable()) {
                            if (!soundMuted){
                                playTone(ToneGenerator.TONE_PROP_BEEP2);
                            }

                            // On this path capturing stays true after onCaptureDone. It is cleared
                            // only by setCapturing(false), cancelCapture, or a what-4 message.
                            if (null != handler) {
                                handler.sendEmptyMessage(3);
                            }else{
                                setCapturing(false);
                            }
                        } else {
                            setCapturing(false);
                            if (null != handler) {
                                // Posted so that onCancelled runs on the handler's thread like the
                                // other callbacks.
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onCancelled();
                                        }
                                    }
                                });
                            } else {
                                callback.onCancelled();
                            }
                        }
                    }else{
                        setCapturing(false);
                    }
                }
                Log.d("jdoe", "DelayCaptureThread End"+thisCount);
            }

            // Sends countdown 0 so the callback sees 0 however the run ends.
            public void resetRemaining(){
                if (null != handler) {
                    Message msg = handler.obtainMessage(2, 0, 0);
                    handler.sendMessage(msg);
                }
            }
        });

        captureThread.setName("Delay Capture Thread");
        cancelled = false;
        captureThread.start();
    }

    /**
     * Does nothing before the first startCapture. Otherwise it blocks the caller until the worker
     * returns, releases the tone generator so a later beep must create a new one, and calls
     * onCancelled on the calling thread.
     */
    public void cancelCapture() {
        if (captureThread == null) 
        	return;
        
        cancelled = true;
        capturing = false;
        
        if (null != handler) {
            // Drops queued countdown and done messages so no late onCountdown or onCaptureDone
            // follows the cancel. The countdown 0 the worker sends while exiting can still arrive
            // after this.
            handler.removeMessages(2);
            handler.removeMessages(3);
        }

        if (captureThread != null) {
            try {
                Log.d("jdoe", "DelayCaptureThread Cancel");
                cancelled = true;
                capturing = false;
                captureThread.join();
            } catch (InterruptedException e) {
                Log.e("DelayCaptureProcess", "Thread.join:" + e.getMessage());
            }
        } 
        captureThread = null;

        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }

        if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * The animator is built once per view and cached in its tag, so the tag must be empty or hold
     * this animator. Each call restarts it, scaling the view to 1.5x and fading alpha to 0.1 over
     * 800 ms. The view is left at those end values.
     */
    public static void animateShutter(View view) {
        ObjectAnimator anim;
        if (view.getTag() != null) {
            anim = (ObjectAnimator) view.getTag();
        } else {
            anim = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.1f));
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(800);
            view.setTag(anim);
        }
        anim.start();
    }

    private void initTone() {

    }

    public interface CaptureCallback {
        /**
         * 捕获计时开始
         */
        void onCaptureTick();

        /**
         * 剩余几秒钟计时更新
         */
        void onCountdown(int remain);
        
        /**
         * 捕获结束
         */
        void onCaptureDone();

        /**
         * 取消
         */
        void onCancelled();
        
        /**
         * 是否可用;返回false则计时流程被取消
         */
        boolean isAvailable();
        
        /**
         * 返回false时不播放提示音
         */
        boolean isDisabled();
    }

    /**
     * Maps message codes to callbacks: 1 is the start tick, 2 the countdown with its value in
     * arg1, 3 done, and 4 clears capturing. All of them run on the handler's thread.
     */
    class CaptureHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    callback.onCaptureTick();
                    break;
                case 2:
                    callback.onCountdown(msg.arg1);
                    break;
                case 3:
                    callback.onCaptureDone();
                    break;
                case 4:
                    setCapturing(false);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
