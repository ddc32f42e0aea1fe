/*
 * Minimal lock contract with lock and unlock, implemented here by SpinLock.
 */
package com.cydelor.codecsdk.base.lock;

public interface Lock {

    void lock();

    void unlock();
}
