package com.cydelor.slideplayersdk.listener;

/**
 * Hears of an error in a task that decodes a layer's media; sender is the task.
 */
public interface TaskListener<T> {
    void onError(T sender, int errorCode, String msg);
}
