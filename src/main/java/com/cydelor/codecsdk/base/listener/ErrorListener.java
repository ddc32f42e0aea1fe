/*
 * Callback that receives a CodecError.ErrorInfo together with the object that reported it.
 */
package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.error.CodecError;

public interface ErrorListener<T> {
    void onErrorInfo(T who, CodecError.ErrorInfo errorInfo);
}
