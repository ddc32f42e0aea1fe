/*
 * Supplies executors: a new one per call that posts tasks to the main looper, and one shared
 * background pool created lazily on first use through a holder class.
 */
package com.zalteto.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程工具类，提供了获取主线程和后台线程执行器的方法。
 */
public class ThreadUtils {

    /**
     * 获取一个主线程Executor。
     */
    public static Executor newMainThreadExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * 获取一个后台线程Executor。
     */
    public static Executor getBackgroundExecutor() {
        return ThreadPoolHolder.executor;
    }

    /**
     * 主线程Executor，使用Handler将任务post到主线程执行。
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            mainHandler.post(command);
        }
    }

    //线程池持有者，首次使用时才创建线程池。
    private static class ThreadPoolHolder {
        /**
         * The queue is unbounded, so ThreadPoolExecutor starts threads beyond the 4 core ones only
         * when the queue rejects a task, which never happens here; extra tasks wait in the queue.
         */
        private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 8, 80L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }
}
