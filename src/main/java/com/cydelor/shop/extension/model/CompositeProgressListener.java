/*
 * Fans one download's callbacks out to several TaskCallbacks, optionally reshaping progress so an
 * ad can be shown. With ads off (adMode 2), progress and finish pass straight through. With ads on
 * (adMode 1), download progress is scaled into 0–75, and finishing is stretched so that 100 is
 * reached no sooner than two seconds after the timestamp given to setStartTime. Cancellation is
 * pulled from the listeners through isCancelled; when that first detects a cancel, it calls
 * ShopResourceManager.cancelDownload for the package and forwards onCancel to every listener.
 */
package com.cydelor.shop.extension.model;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melnetor.base.TaskCallback;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.AppHelper2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

public class CompositeProgressListener extends TaskCallback {

    List<TaskCallback> listeners = new ArrayList<>();
    /**
     * 1 means ads enabled and 2 means disabled; only setAdEnabled changes it.
     */
    private int adMode = 2;

    private long startTime = 0;
    private boolean cancelled = false;
    private ShopResourceManager reporter = null;
    private ShopResourcePackageV2 resourcePackage = null;

    public CompositeProgressListener(ShopResourcePackageV2 resourcePackage,
            TaskCallback... listeners) {
        reporter = new ShopResourceManager(AppConfig.getInstance().appContext);
        this.resourcePackage = resourcePackage;

        // Null entries are dropped here, which is why the notify loops call each listener without
        // a null check.
        if (listeners != null && listeners.length > 0) {
            for (TaskCallback l : listeners) {
                if (l != null) {
                    this.listeners.add(l);
                }
            }
        }
    }

    /**
     * 广告的使用情况
     */
    public void setAdEnabled(boolean enable) {
        adMode = enable ? 1 : 2;
        if (AppHelper2.debugMode) {
            Log.e("", "enableAd = " + enable);
        }
    }

    @Override
    public void onFinish() {
        if (2 == adMode) {
            notifyComplete();
        } else {
            if (isCancelled()) {
                return;
            }

            //显示广告，包裹显示进度
            notifyProgress(75);

            // If setStartTime was never called, startTime is 0, so duration exceeds 2000 and
            // completion is immediate; otherwise, for example, 500 ms elapsed leaves 1500 ms of
            // animation from 75 to 100.
            long duration = System.currentTimeMillis() - startTime;
            long maxTime = 2000;
            if (duration >= maxTime) {
                notifyProgress(100);
                notifyComplete();
            } else {
                duration = maxTime - duration;
                animateProgress(duration);
            }
        }
    }

    private void animateProgress(long duration) {
        final ValueAnimator animator = ValueAnimator.ofInt(75, 100);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        if (isCancelled()) {
                            animation.cancel();
                            return;
                        }

                        notifyProgress(value);

                        // Completion fires only on the frame that reaches exactly 100, and a
                        // cancel seen mid-animation stops the animator before any further
                        // notification.
                        if (value == 100) {
                            notifyComplete();
                        }
                    }
                });
        animator.start();
    }

    @Override
    public void onFailure(String reason) {
        notifyError(reason);
    }

    @Override
    public void onProgress(int progress) {
        if (2 == adMode) {
            notifyProgress(progress);
        } else {
            if (isCancelled()) {
                return;
            }

            //显示广告，包裹显示进度
            int value = progress * 75 / 100;
            notifyProgress(value);
        }
    }

    @Override
    public boolean isCancelled() {
        // Once true, the result is cached, so the cancel report and the onCancel fan-out in
        // reportAndFinish run at most once per instance.
        if (cancelled) {
            return cancelled;
        }

        boolean cancel = super.isCancelled();
        for (TaskCallback l : listeners) {
            if (l != null && l.isCancelled()) {
                cancel = true;
                break;
            }
        }

        cancelled = cancel;
        if (cancel) {
            reportAndFinish();
        }

        return cancel;
    }

    @Override
    public void onCancel() {
        notifyCancel();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private void reportAndFinish() {
        if (reporter != null) {
            reporter.cancelDownload(resourcePackage);
        }
        onCancel();
    }

    private void notifyProgress(int progress) {
        for (TaskCallback l : listeners) {
            l.onProgress(progress);
        }
    }

    private void notifyComplete() {
        for (TaskCallback l : listeners) {
            l.onFinish();
        }
    }

    private void notifyError(String reason) {
        for (TaskCallback l : listeners) {
            l.onFailure(reason);
        }
    }

    private void notifyCancel() {
        for (TaskCallback l : listeners) {
            l.onCancel();
        }
    }
}
