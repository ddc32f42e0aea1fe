/*
 * Keeps pooled thread modules in two maps keyed by thread id, one for idle modules and one for
 * lent ones, and moves each module between them as it is borrowed and returned. Subclasses supply
 * creation and destruction, and the constructor creates the core number of idle modules up front.
 * borrowThread and returnThread are synchronized on the pool. Each return trims idle modules until
 * the total again equals the core size or no idle ones remain.
 */
package com.cydelor.codecsdk.base.thread.pool;

import com.cydelor.codecsdk.base.thread.ThreadModule;
import com.cydelor.common.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 线程池共用的抽象实现
abstract class AbstractThreadPool<T extends ThreadModule> {
    private volatile int coreSize = 6; // 默认初始化线程池的大小
    private final Map<Integer, ThreadModule> freeThreads = new HashMap<>();
    private final Map<Integer, ThreadModule> busyThreads = new HashMap<>();

    /**
     * createThread is called here from the superclass constructor, before any instance fields of
     * the subclass are initialised.
     */
    public AbstractThreadPool(int size) {
        coreSize = size;
        createCoreThreads(coreSize);
    }

    public AbstractThreadPool() {
        this(6);
    }

    // 创建核心线程
    private void createCoreThreads(int size) {
        Logger.debug("AbsThreadPool", "\u521b\u5efa\u6838\u5fc3\u7ebf\u7a0b\u6570\u91cf: " + size);
        for (int i = 0; i < size; i++) {
            T thread = createIdleThread(""); // 创建线程
            Logger.debug("AbsThreadPool", "\u521d\u59cb\u5316\u521b\u5efa tid: " + thread.getThreadId());
        }
    }

    // 获取线程
    public synchronized T borrowThread(String threadName) {
        String name = threadName; // 线程名
        if (name == null) {
            name = "default";
        }

        if (freeThreads.size() > 0) { // 空闲池中有线程
            // HashMap iteration order decides which idle module is lent, so no particular one is
            // preferred.
            Integer key = freeThreads.keySet().iterator().next();
            Logger.debug("AbsThreadPool", "getThreadFromPool key: " + key);
            ThreadModule module = freeThreads.remove(key);
            Logger.debug("AbsThreadPool", "getThreadFromPool module: " + module);
            module.setThreadName(name); // 线程名
            busyThreads.put(key, module);
            Logger.debug("AbsThreadPool", "\u7a7a\u95f2\u6c60\u4e2d\u6709\u7ebf\u7a0b,\u76f4\u63a5\u590d\u7528 freeSize: " + freeThreads.size() + " inUseSize: "
                    + busyThreads.size() + " tid: " + module.getThreadId());
            return (T) module; // 存在线程直接复用
        } else { // 空闲池中没有
            // createIdleThread registers the new module as idle, so it is taken out of freeThreads
            // again before being marked busy. This is how the pool grows past coreSize.
            T thread = createIdleThread(name); // 创建一个空闲线程
            freeThreads.remove(thread.getThreadId());
            busyThreads.put(thread.getThreadId(), thread); // 放入状态池中
            Logger.debug("AbsThreadPool",
                    "\u7a7a\u95f2\u6c60\u4e2d\u6ca1\u6709\u7ebf\u7a0b,\u521b\u5efa\u65b0\u7684 freeSize: " + freeThreads.size() + " inUseSize: " + busyThreads.size()
                            + "tid: " + thread.getThreadId());
            return thread;
        }
    }

    // 创建新的空闲线程
    private T createIdleThread(String threadName) {
        T module = createThread(threadName);
        freeThreads.put(module.getThreadId(), module);
        return module;
    }

    protected abstract T createThread(String name);

    protected abstract void destroyThread(T t);

    // 还线程
    public synchronized void returnThread(T t) {
        if (t == null) {
            Logger.error("AbsThreadPool", "returnToPool thread is null");
            return;
        }

        int key = t.getThreadId();
        Logger.debug("AbsThreadPool", "returnToPool tid: " + key);
        // A module the pool does not list as busy, including one returned twice, is logged and
        // ignored.
        if (!busyThreads.containsKey(key)) {
            Logger.error("AbsThreadPool", "mInUseMap not contains key");
            return;
        }
        ThreadModule module = busyThreads.get(key);
        Logger.debug("AbsThreadPool", "returnToPool threadModule: " + module);
        busyThreads.remove(key);
        freeThreads.put(key, module);
        Logger.debug("AbsThreadPool",
                "\u7ebf\u7a0b\u7528\u5b8c\u56de\u5230\u6c60\u5b50\u4e2d tid=\uff1a " + key + " free: " + freeThreads.size() + " use: " + busyThreads.size());
        // 缩容
        trimExcess();
    }

    // 缩容方法
    private void trimExcess() {
        int inUseSize = busyThreads.size(); // 正在用的线程数量
        int freeSize = freeThreads.size(); // 空闲的线程数量
        int totalSize = inUseSize + freeSize; // 总数为正在用的加上空闲的
        // With coreSize 6 and seven modules lent, returning one leaves 6 busy and 1 idle, so
        // excessIdle is 1 and that idle module is destroyed at once.
        int excessIdle = totalSize - coreSize;
        if (freeSize > 0 && excessIdle > 0) {
            // 有空闲线程,且大于最小线程时
            int destroyLimit = Math.min(freeSize, excessIdle);
            Logger.debug("AbsThreadPool", "\u603b\u7ebf\u7a0b\u6570\u5927\u4e8e\u6838\u5fc3\u6c60\u6570\u91cf,\u9500\u6bc1\u7a7a\u95f2\u7ebf\u7a0b\uff1a " + destroyLimit);
            int destroyed = 0;
            Iterator<Map.Entry<Integer, ThreadModule>> it = freeThreads.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ThreadModule> entry = it.next();
                Logger.debug("AbsThreadPool", "\u9500\u6bc1\u7a7a\u95f2\u7684\u7ebf\u7a0b tid=\uff1a " + entry.getValue().getThreadId());
                // Each module is destroyed before its entry is dropped. The removal goes through
                // the iterator so the loop can go on over the same map.
                destroyThread((T) entry.getValue());
                destroyed++;
                it.remove();
                if (destroyed >= destroyLimit) {
                    break;
                }
            }
        }
    }
}
