/*
 * Base for codec tasks that run as a Runnable: it holds the application context, a cancel flag and
 * an optional listener, and subclasses report lifecycle, progress and errors through TaskListener.
 */
package com.cydelor.codecsdk.base.task;

import android.content.Context;

import com.cydelor.codecsdk.base.error.CodecError;

/**
 * 任务基类
 */
public abstract class BaseTask implements Runnable {

    protected Context context;
    /**
     * Volatile so that a cancel() made on one thread is seen by run() on another.
     */
    protected volatile boolean cancelled = false;
    protected TaskListener listener;

    public BaseTask(Context context) {
        // Keeps the application context instead of the given one, so the task never holds a
        // shorter-lived context.
        this.context = context.getApplicationContext();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * 设置回调接口
     *
     * @param listener
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * 任务回调接口
     */
    public interface TaskListener {
        /**
         * 任务开始
         */
        void onReady();

        /**
         * 任务进度
         *
         * @param progress 进度
         */
        void onProgress(float progress);

        /**
         * 任务完成
         */
        void onComplete();

        /**
         * 任务取消
         */
        void onCancelled();

        /**
         * 任务失败
         *
         * @param error error
         */
        void onError(CodecError.ErrorInfo error);
    }

}
