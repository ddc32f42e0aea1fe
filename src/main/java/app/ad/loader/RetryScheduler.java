package app.ad.loader;

import com.minovik.sdk.utils.AdLog;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RetryScheduler {
    private static final double MAX_RETRY_COUNT = 5;
    private static final double RETRY_INTERVAL_TIME = 2000.0;

    public interface RetryCallback {
        void onRetry();
    }

    public int failedCount = 0;
    public Disposable retryTask;

    public boolean scheduleRetry(Scheduler scheduler,
                                 RetryCallback callback) {
        // Exact comparison against 5. After five scheduled retries, no more are made.
        if (failedCount == MAX_RETRY_COUNT) {
            return false;
        }
        // A retry that is already pending counts as scheduled, and failedCount does not go up.
        if (retryTask != null && !retryTask.isDisposed()) {
            AdLog.LogD("MinovikRetry", "Retry load task is running and return");
            return true;
        }
        // the delay doubles with each failed attempt
        double retryTime = Math.pow(2, failedCount);
        failedCount++;
        retryTask = Observable.timer((long) (retryTime * RETRY_INTERVAL_TIME), TimeUnit.MILLISECONDS, scheduler)
                .observeOn(scheduler)
                // The retry runs once the timer has ended, so a failure it leads to can schedule
                // the next one.
                .subscribe(ignored -> { }, e -> callback.onRetry(), callback::onRetry);
        return true;
    }
}
