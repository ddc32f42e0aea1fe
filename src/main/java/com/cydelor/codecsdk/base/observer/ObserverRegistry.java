/*
 * Contract for objects that accept a StatusObserver, as ObservableHolder does.
 */
package com.cydelor.codecsdk.base.observer;

public interface ObserverRegistry {
    /**
     * register a observer
     */
    void registerObserver(StatusObserver observer);
}
