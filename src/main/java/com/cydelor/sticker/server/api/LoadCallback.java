/*
 * Reports a load's result, with a cached-data flag, or an error message.
 */
package com.cydelor.sticker.server.api;

public interface LoadCallback<T> {

    void onSuccess(T data, boolean fromCache);

    void onError(String msg);
}
