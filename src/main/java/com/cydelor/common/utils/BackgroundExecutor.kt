package com.cydelor.common.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One shared pool for the app's background work (file, cache and download jobs). */
object BackgroundExecutor {

    val executor: ExecutorService = Executors.newCachedThreadPool()

    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
