package com.melnetor.callback;

/**
 * Receives the result of a task that runs elsewhere.
 */
public interface ResultCallback<T> {
    void doCallback(T result);
}
