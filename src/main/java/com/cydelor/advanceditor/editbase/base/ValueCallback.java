package com.cydelor.advanceditor.editbase.base;

/**
 * Generic callback delivering one value of type T to onValue.
 */
public interface ValueCallback<T> {
    void onValue(T value);
}
