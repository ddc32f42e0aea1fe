package com.cydelor.codecsdk.base.render;

/**
 * Gl 执行回调
 *
 */
public interface GLExecutor {

    /**
     * 添加gl任务
     *
     * @param action 执行任务回调
     */
    void post(Runnable action);
}
