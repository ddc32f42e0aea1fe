package com.cydelor.codecsdk.base.thread;

// 线程公共抽象
public interface ThreadModule {
    // 返回ID
    int getThreadId();

    // 重设线程名
    void setThreadName(String name);
}
