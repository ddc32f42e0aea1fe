/*
 * Lazily created process-wide wrapper around a cached thread pool: addTask runs each Runnable on
 * an idle pooled thread or a new one, so tasks run concurrently with no ordering between them.
 */
package com.cydelor.common.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheThreadPool {

  private ExecutorService cachePool;

  private CacheThreadPool() {
    cachePool = Executors.newCachedThreadPool();
  }

  public static CacheThreadPool getInstance() {
    return CacheThreadPoolHolder.threadPool;
  }

  private static class CacheThreadPoolHolder {

    private static final CacheThreadPool threadPool = new CacheThreadPool();
  }

  public void addTask(Runnable runnable) {
    cachePool.execute(runnable);
  }
}
