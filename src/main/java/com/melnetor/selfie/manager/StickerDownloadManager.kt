/*
 * Downloads files through Retrofit to a local path and reports each outcome to a DownloadCallback,
 * mostly by posting to the main thread. Each download enqueues its call at once and records it in
 * activeCalls by URL. When the response arrives, writing the body to disk goes through submitTask,
 * which runs at most maxConcurrent writes on TaskExecutor and queues the rest in pendingQueue.
 * Every finished task frees its slot and posts drainTask, which starts the next queued write.
 * Progress listeners are registered per URL in ProgressInterceptor and removed once the call
 * responds or fails.
 */
package com.melnetor.selfie.manager

import android.os.Handler
import android.os.Looper
import com.melnetor.TaskExecutor
import com.google.gson.GsonBuilder
import com.cydelor.common.network.NetworkTime
import com.cydelor.common.network.download.BaseService
import com.cydelor.common.network.download.DownloadCallback
import com.cydelor.common.network.download.ProgressInterceptor
import com.cydelor.common.network.download.ProgressListener
import com.cydelor.common.utils.ArchiveUtils
import com.cydelor.common.utils.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.Okio
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object StickerDownloadManager {
    /**
     * Number of writes handed to TaskExecutor and not yet finished; it changes only under the
     * object's lock, in submitTask and runTask.
     */
    @Volatile
    private var activeDownloads = 0

    /**
     * Counts tasks currently inside runTask.
     */
    @Volatile
    private var activeCallbacks = 0
    /**
     * Clamped to the range 2 to 4: with 8 cores, 8-1=7 is capped at 4; with 2 cores, 2-1=1 is
     * raised to 2.
     */
    private val maxConcurrent: Int by lazy {
        (Runtime.getRuntime().availableProcessors() - 1).coerceAtMost(4).coerceAtLeast(2)
    }
    /**
     * Keyed by URL, so a second download of the same URL replaces the first entry; runTask writes
     * only while the URL's call is present and not canceled.
     */
    private val activeCalls = ConcurrentHashMap<String, Call<ResponseBody>>()
    /**
     * Built on first use; the shared ProgressInterceptor sees every response, so listeners
     * registered by URL receive progress.
     */
    private val apiService: BaseService by lazy {
        val okHttpBuilder = OkHttpClient()
            .newBuilder()
            .retryOnConnectionFailure(true)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(ProgressInterceptor.getInstance())
        val builder = GsonBuilder().setLenient()
        val gson = builder.create()
        val retrofit = Retrofit.Builder()
            .baseUrl("http://res.example/")
            .client(okHttpBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        retrofit.create(BaseService::class.java)
    }
    /**
     * All callback notifications and drainTask run through this main-looper handler.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Keeps the URL with the queued write so cancelPending can find the matching call.
     */
    private data class StickerNode(val url: String, val runnable: Runnable)

    private val pendingQueue = LinkedList<StickerNode>()

    /**
     * If the save path ends with "/", the URL's file name is appended (for example
     * "/data/stickers/" plus "a.zip"); otherwise the path is used as the full file path.
     */
    fun download(
        url: String,
        fileSavePath: String,
        callback: DownloadCallback?,
        listener: ProgressListener?,
    ) {
        Logger.debug("file")
        val fileName: String = ArchiveUtils.getFileName(url)
        var file: File? = null
        file = if (fileSavePath.endsWith("/")) {
            File("$fileSavePath$fileName")
        } else {
            File(fileSavePath)
        }
        /**
         * An existing target fails at once with code 101 on the caller's thread, and no request is
         * made.
         */
        if (file.exists()) {
            Logger.debug("StickerEntity", "file is exist , stop download")
            callback?.onFail(url, 101, "file  is exist")
            return
        }
        val filePath = file.path
        /**
         * Registered before the call is enqueued, so progress from the first bytes reaches the
         * listener.
         */
        if (null != listener) {
            ProgressInterceptor.getInstance().addListener(url, listener)
        }
        try {
            val call = this.apiService.downloadFile(url)
            // Stored before enqueue because runTask skips the write when the URL has no call here.
            activeCalls[url] = call
            call.enqueue(StickerDownloadCallback(url, filePath, callback))
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            callback?.onFail(url, 302, "out of memory")
            activeCalls.remove(url)
            Logger.debug("StickerEntity", "clear download task")
        }
    }

    private class StickerDownloadCallback(
        private val url: String,
        private val path: String,
        private val callback: DownloadCallback?,
    ) : Callback<ResponseBody> {
        /**
         * The write is deferred through submitTask so it counts against maxConcurrent instead of
         * running on the Retrofit callback thread.
         */
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>,
        ) {
            ProgressInterceptor.getInstance().removeListener(url)
            submitTask(url) { handleResponse(response, path, url, callback) }
        }

        /**
         * Network failures report code 201 with the throwable's message; no file has been created
         * at this point, so nothing is deleted.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            ProgressInterceptor.getInstance().removeListener(url)
            Logger.debug("StickerEntity", "download file fail , network error : $t")
            Logger.debug("StickerEntity", t.message)
            if (callback != null) {
                mainHandler.post { notifyNetworkError(callback, url, t) }
            }
            activeCalls.remove(url)
        }

        companion object {
            /**
             * Runs on a TaskExecutor thread and checks, in order, the Date header, the HTTP
             * status, the body and then the write. A failed status passes its HTTP code through, a
             * missing body or a write error gives 103, and a missing file gives 102.
             */
            private fun handleResponse(
                response: Response<ResponseBody>,
                filePath: String,
                url: String,
                callback: DownloadCallback?,
            ) {
                // The server time is updated from the Date header even when the status is
                // unsuccessful.
                if (null != response.headers()) {
                    val date = response.headers()
                        .getDate("Date")
                    if (null != date) {
                        NetworkTime.setServerTime(date.time)
                    }
                }
                if (!response.isSuccessful) {
                    Logger.debug(
                        "StickerEntity",
                        "download file fail , reason :" + response.message()
                    )
                    ArchiveUtils.deleteFile(filePath)
                    activeCalls.remove(url)
                    if (callback != null) {
                        mainHandler.post { notifyHttpError(callback, url, response) }
                    }
                    return
                }
                Logger.debug("StickerEntity", "download : $url")
                val body = response.body()
                // An empty body ends the download, with or without a callback
                if (null == body || null == body.source()) {
                    activeCalls.remove(url)
                    if (callback != null) {
                        mainHandler.post { notifyWriteError(callback, url) }
                    }
                    return
                }
                // Declared outside the try so the finally block can still close it when writeAll
                // throws.
                var bufferedSink: BufferedSink? = null
                try {
                    val file = ArchiveUtils.createFile(filePath)
                    bufferedSink = Okio.buffer(Okio.sink(file))
                    val source = response.body()!!.source()
                    bufferedSink.writeAll(source!!)
                    // Closing here flushes the buffered bytes before success is reported; the
                    // finally block closes the sink again on every path.
                    bufferedSink.close()
                    Logger.debug("StickerEntity", "download success : $url")
                    if (null != callback) {
                        mainHandler.post { notifySuccess(callback, url) }
                    }
                    activeCalls.remove(url)
                } catch (e: FileNotFoundException) {
                    Logger.debug(
                        "StickerEntity",
                        "cannot  find file: " + filePath + " , stop download"
                    )
                    ArchiveUtils.deleteFile(filePath)
                    activeCalls.remove(url)
                    if (callback != null) {
                        mainHandler.post { notifyCreateFileError(callback, url) }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Logger.debug("StickerEntity", "write file fail , stop download")
                    ArchiveUtils.deleteFile(filePath)
                    activeCalls.remove(url)
                    if (callback != null) {
                        mainHandler.post { notifyWriteFailed(callback, url) }
                    }
                } finally {
                    // The body is released on success and on both error paths.
                    body.close()
                    if (bufferedSink != null) {
                        try {
                            bufferedSink.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            private fun notifyWriteError(callback: DownloadCallback, url: String) {
                callback.onFail(url, 103, "write file fail!!!")
            }

            private fun notifyHttpError(
                callback: DownloadCallback,
                url: String,
                response: Response<ResponseBody>,
            ) {
                callback.onFail(url, response.code(), response.message())
            }

            private fun notifyNetworkError(
                callback: DownloadCallback,
                url: String,
                t: Throwable,
            ) {
                callback.onFail(url, 201, t.message)
            }

            private fun notifySuccess(callback: DownloadCallback, url: String) {
                callback.onSuccess(url)
            }

            private fun notifyCreateFileError(callback: DownloadCallback, url: String) {
                callback.onFail(url, 102, "create file fail!!!")
            }

            private fun notifyWriteFailed(callback: DownloadCallback, url: String) {
                callback.onFail(url, 103, "write file fail!!!")
            }
        }
    }

    /**
     * Counts only queued writes, not running ones.
     */
    @Synchronized
    fun pendingCount(): Int {
        return pendingQueue.size
    }

    /**
     * Cancels and forgets each queued write's call, so those callbacks never fire; writes already
     * running finish normally.
     */
    @Synchronized
    fun cancelPending() {
        for (node in pendingQueue) {
            val url = node.url
            if (activeCalls.containsKey(url)) {
                activeCalls[url]?.cancel()
                activeCalls.remove(url)
            }
        }
        pendingQueue.clear()
    }

    // Starts the next queued task once a slot is free
    private val drainTask = Runnable { drainQueue() }

    /**
     * Starts at most one queued task per call; since each runTask posts one drainTask, each freed
     * slot pulls one node.
     */
    @Synchronized
    private fun drainQueue() {
        if (activeDownloads < maxConcurrent) {
            pendingQueue.pollFirst()?.let { submitTask(url = it.url, runnable = it.runnable) }
        }
    }

    /**
     * With maxConcurrent 2 and two writes running, a third is queued. Otherwise the counter is
     * raised before execute, so other submitters see the slot as taken.
     */
    @Synchronized
    private fun submitTask(url: String, runnable: Runnable) {
        if (activeDownloads >= maxConcurrent) {
            pendingQueue.addLast(StickerNode(url, runnable))
        } else {
            activeDownloads++
            TaskExecutor.getInstance().execute { runTask(url, runnable) }
        }
    }

    /**
     * If the URL's call is missing or canceled, the write and its callback are skipped, but the
     * slot is still released in finally.
     */
    private fun runTask(url: String, runnable: Runnable) {
        synchronized(this) { activeCallbacks++ }
        try {
            val call = activeCalls[url]
            if (call != null && !call.isCanceled) {
                runnable.run()
            }
        } finally {
            synchronized(this) {
                activeCallbacks--
                activeDownloads--
            }
            // Posted to the main thread, where drainQueue takes the lock and starts the next
            // queued write.
            mainHandler.post(drainTask)
        }
    }

}
