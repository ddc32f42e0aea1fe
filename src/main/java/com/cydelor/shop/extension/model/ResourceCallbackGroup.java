/*
 * Forwards download events to several callbacks. When ads are enabled, it reshapes progress so the
 * bar takes at least two seconds overall. In ad mode raw progress is scaled into 0 to 75. On
 * finish, the bar jumps from 75 to 100 at once if two seconds have already passed since the start
 * time; otherwise the rest is animated over the remaining time. Cancellation is sticky: once any
 * callback reports cancelled, the group remembers it, cancels the package's download and sends
 * onCancel to every callback.
 */
package com.cydelor.shop.extension.model;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melnetor.base.DownloadCallback;
import com.melnetor.selfie.AppPrefs;
import com.melnetor.util.AppConfig;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

/** Collection of data callbacks, and control the animation of progress. */
public class ResourceCallbackGroup extends DownloadCallback {

    /**
     * Null entries are filtered out in the constructor, which is why the notify loops do not check
     * for null.
     */
    List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
    /**
     * 2 means ads off and 1 means ads on; the value changes only through setAdEnabled.
     */
    private int adMode = 2;
    /**
     * Copied from the download task's start time. The two-second pacing in onFinish measures from
     * it, so it has to be set before the task finishes.
     */
    private long startTimeMillis = 0;
    private boolean cancelled = false;
    private ShopResourceManager resourceManager = null;
    private ShopResourcePackageV2 resourcePackage = null;

    public ResourceCallbackGroup(ShopResourcePackageV2 pkg, DownloadCallback... callbacks) {
        // Each group makes its own manager, but the manager's task maps are static, so a cancel
        // through it changes the shared registry.
        resourceManager = new ShopResourceManager(AppPrefs.getInstance().context);
        resourcePackage = pkg;

        if (callbacks != null && callbacks.length > 0) {
            for (DownloadCallback cb : callbacks) {
                if (cb != null)
                    this.callbacks.add(cb);
            }
        }
    }

    /** 方法内部判断了是否开启广告，回调层不用做这个判断 */
    public void setAdEnabled(boolean enable) {
        adMode = enable ? 1 : 2;
        if (AppConfig.DEBUG) {
            Log.e("ShopDebug", "enableAd = " + enable);
        }
    }

    /** 完成回调，判断是否开启广告，开启则补齐进度 */
    @Override
    public void onFinish() {
        // Without ads, completion is forwarded at once with no cancel check.
        if (adMode == 2) {
            notifyComplete();

        } else {
            if (isCancelled()) return; // check cancel first
            notifyProgress(75);
            // Example: a finish 500 ms after start animates 75 to 100 over the remaining 1500 ms;
            // a finish at 2500 ms jumps straight to 100.
            long time = System.currentTimeMillis() - startTimeMillis;
            if (time >= 2000L) {
                notifyProgress(100);
                notifyComplete();

            } else {
                animateProgress(2000L - time);
            }
        }
    }

    /**
     * The animator yields whole values only, and completion is sent when it reaches exactly 100.
     * If cancellation is seen first, the animation stops and completion is never sent.
     */
    private void animateProgress(long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(75, 100);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                if (isCancelled()) { // check cancel first
                    animation.cancel();
                    return;
                }
                notifyProgress(progress);
                if (progress == 100) {
                    notifyComplete();
                }
            }
        });

        valueAnimator.start();
    }

    /** 错误回调直接通知 */
    @Override
    public void onFailure(String errorMessage) {
        notifyError(errorMessage);
    }

    /** 进度回调并判断是否开启广告，开启则按 75% 缩放 */
    @Override
    public void onProgress(int progress) {
        if (adMode == 2) {
            notifyProgress(progress);
        } else {
            if (isCancelled()) return; // check cancel first
            // Integer scaling, so a raw 40 becomes 30 (40 × 75 / 100) and a raw 1 becomes 0.
            notifyProgress(progress * 75 / 100);
        }
    }

    @Override
    public boolean isCancelled() {
        if (cancelled) {
            return cancelled;
        }
        boolean result = super.isCancelled();
        for (DownloadCallback cb : callbacks) {
            if (cb != null) {
                if (cb.isCancelled()) {
                    result = true;
                    break;
                }
            }
        }
        this.cancelled = result;
        if (result) {
            abortDownload();
        }
        return result;
    }

    @Override
    public void onCancel() {
        notifyCancelled();
    }

    public void setStartTime(long time) {
        startTimeMillis = time;
    }

    /**
     * Deletes the package files and drops its foreground task entry, then sends onCancel to every
     * callback.
     */
    private void abortDownload() {
        if (resourceManager != null) {
            resourceManager.cancelDownload(resourcePackage);
        }
        onCancel();
    }

    //--------- Callback Management Below ---------//

    private void notifyProgress(int progress) {
        for (DownloadCallback callback : callbacks) {
            callback.onProgress(progress);
        }
    }

    private void notifyComplete() {
        for (DownloadCallback callback : callbacks) {
            callback.onFinish();
        }
    }

    private void notifyError(String errorMessage) {
        for (DownloadCallback callback : callbacks) {
            callback.onFailure(errorMessage);
        }
    }

    private void notifyCancelled() {
        for (DownloadCallback callback : callbacks) {
            callback.onCancel();
        }
    }

}
