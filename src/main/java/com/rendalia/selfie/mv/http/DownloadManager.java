/*
 * Downloads a file to a given path at most once per key, either as a plain file or as a 7z archive
 * unpacked into place. If the target already exists, startDownload returns at once; otherwise it
 * registers a DownloadCallbackWrapper under the lock before enqueueing the request, so a second
 * call for the same key only swaps in its listener. The body is streamed on TaskExecutor into a
 * temp file while a shared Timer flags a 30 second timeout, and finishDownload then moves or
 * extracts the result and runs decryptCallback. The wrapper posts events to the main thread and
 * frees the key on success or failure.
 */
package com.rendalia.selfie.mv.http;

import android.text.TextUtils;
import android.util.Log;

import com.melnetor.TaskExecutor;
import com.melnetor.util.FileUtils;
import com.rendalia.selfie.mv.http.api.DownloadListener;
import com.rendalia.selfie.mv.http.api.FileDownloadApi;
import com.rendalia.selfie.statictemplate.http.model.DownLoadType;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.common.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadManager {
    /**
     * Makes the get-then-put in startDownload atomic, so two callers cannot both start a request
     * for one key; the removals also take this lock.
     */
    protected final Object lock = new Object();
    /**
     * Running tasks by key; each value is the wrapper that startDownload created.
     */
    protected final Map<String, DownloadListener> downloadTasks = new ConcurrentHashMap<>();
    /**
     * One timer thread shared by all downloads; each write schedules its own timeout task on it.
     */
    protected final Timer timer = new Timer();
    private final FileDownloadApi downloadApi;
    /**
     * Runs on the final target path after each finished download, and decryptFile acts only when
     * that path is a directory. The field is protected and not final, and finishDownload skips it
     * when it is null.
     */
    protected androidx.arch.core.util.Function<String, Void> decryptCallback = new androidx.arch.core.util.Function<String, Void>() {
        @Override
        public Void apply(String s) {
            decryptFile(s);
            return null;
        }
    };

    public DownloadManager(FileDownloadApi api) {
        downloadApi = api;
    }

    public void startDownload(String key, String downloadUrl, String path, int totalLength, DownLoadType downLoadType, DownloadListener callback) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        // Falls back to the destination path as the key when none is given.
        String f = TextUtils.isEmpty(key) ? path : key;

        // An existing target counts as done: the listener is called directly on the caller's
        // thread, not through a wrapper, and no task is registered.
        if (FileUtils.fileExists(path)) {
            if (callback != null) {
                callback.onSuccess(path);
            }
            return;
        }

        DownloadListener l;
        DownloadCallbackWrapper wrapper = null;
        synchronized (lock) {
            l = downloadTasks.get(f);
            if (l == null) {
                wrapper = new DownloadCallbackWrapper(f, callback);
                downloadTasks.put(f, wrapper);
            }
        }

        // Only the call that registered the wrapper sends the request.
        if (l == null) {
            DownloadListener finalCallback = wrapper;
            String finalF = f;
            downloadApi.download(downloadUrl).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.body() != null) {
                        // Writing to disk happens off the Retrofit callback thread. The wrapper is
                        // passed on, so it forwards these events to the current listener.
                        TaskExecutor.getInstance().execute(() -> writeResponseToFile(finalF, path, totalLength, downLoadType, finalCallback, response));
                    } else {
                        // A response without a body frees the key before reporting failure, so the
                        // same key can be tried again.
                        synchronized (lock) {
                            downloadTasks.remove(finalF);
                        }
                        if (finalCallback != null) {
                            finalCallback.onFailure(call.toString());
                        }
                    }
                }

                private void writeResponseToFile(String key, String path, int totalLength, DownLoadType downLoadType, DownloadListener finalCallback, Response response) {
                    DownloadManager.this.writeResponseToFile(key, response, path, totalLength, finalCallback, downLoadType);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    synchronized (lock) {
                        downloadTasks.remove(finalF);
                    }
                    if (finalCallback != null) {
                        finalCallback.onFailure(call.toString());
                    }
                    Log.e("NetworkEntity", "down load failure.");
                }
            });

        } else {
            // A later call for a running key replaces the listener, so the earlier caller stops
            // receiving events. A null callback here leaves the task with no listener.
            if (l instanceof DownloadManager.DownloadCallbackWrapper) {
                ((DownloadManager.DownloadCallbackWrapper) l).setCallback(callback);
            }
        }
    }

    /**
     * Runs on a TaskExecutor thread. Streams the body into temp_<name> beside the target in
     * 4096-byte chunks, reports progress as a percent and calls finishDownload once the percent
     * reaches 100. The stream and the file are closed in the finally block whatever the outcome.
     */
    protected void writeResponseToFile(String key, Response<ResponseBody> response, String path, int totalLength, DownloadListener callback, DownLoadType _7z) {
        callback.onStart();

        File targetFile = new File(path);
        String fileDirectory = targetFile.getParent();
        FileUtils.ensureDirectory(fileDirectory);
        // Writing to a sibling temp file keeps the target absent until finishDownload moves it
        // there, so the fileExists check in startDownload does not see a half-written target.
        File temp_file = new File(fileDirectory, "temp_" + targetFile.getName());

        if (null == response.body()) {
            callback.onFailure("资源错误！");
            return;
        }
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        long startDownTime;
        long totalLengthFromServer = 0L;
        is = response.body().byteStream();
        totalLengthFromServer = response.body().contentLength();
        // contentLength is -1 when the server omits the length, and in that case the caller's
        // totalLength is used instead.
        totalLengthFromServer = totalLengthFromServer < 0 ? totalLength : totalLengthFromServer;
        long readLength = 0;
        //创建超时任务
        DownloadTimeoutTask timeoutTask = new DownloadTimeoutTask();
        try {
            // The 30 000 ms limit counts from the start of writing, not from the last byte read,
            // so a slow but steady download is also cut off.
            timer.schedule(timeoutTask, 30 * 1000);
            startDownTime = System.currentTimeMillis();
            fileOutputStream = new FileOutputStream(temp_file);
            byte[] buf = new byte[4096];
            int byteCount = 0;
            boolean reported = false;
            // The timeout flag is checked only between reads, so a blocked read stops the loop
            // only after it returns.
            while ((byteCount = is.read(buf)) != -1 && !timeoutTask.cancelled) {
                fileOutputStream.write(buf, 0, byteCount);
                readLength += byteCount;
                if (callback != null) {
                    try {
                        // Uses long division: a total of 8192 bytes gives 50 after the first full
                        // chunk and 100 after the second, which triggers finishDownload. A total
                        // of 0 throws ArithmeticException, which is handled below.
                        callback.onProgress((int) (100 * readLength / totalLengthFromServer));

                        if (100 * readLength / totalLengthFromServer == 100) {
                            long endDownTime = System.currentTimeMillis();
                            Logger.info("NetworkEntity", "Download elapse " + (endDownTime - startDownTime) + "ms.");
                            finishDownload(_7z, callback, temp_file, targetFile);
                            reported = true;
                        }
                    } catch (ArithmeticException e) {
                        Log.e("NetworkEntity", "ArithmeticException : " + e.getMessage());
                        callback.onFailure("下载失败, totalLength == 0");
                        reported = true;
                        break;
                    }
                }
            }
            // A stream that ends before the percent reaches 100, without a timeout, is reported as
            // a failure here.
            if (!reported && !timeoutTask.cancelled && callback != null) {
                callback.onFailure("下载失败");
            }
        } catch (FileNotFoundException e) {
            callback.onFailure("未找到文件！");
            synchronized (lock) {
                downloadTasks.remove(key);
            }
            e.printStackTrace();
        } catch (IOException e) {
            callback.onFailure("IO错误！");
            synchronized (lock) {
                downloadTasks.remove(key);
            }
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On timeout the failure is sent here, after the streams are closed, and the key is
            // freed.
            if (timeoutTask.cancelled) {
                synchronized (lock) {
                    downloadTasks.remove(key);
                }
                callback.onFailure("timeout");
            }
            //清间任务
            timeoutTask.cancel();
            timer.purge();
        }
    }

    /**
     * Matches only keys as startDownload stores them: the given key, or the path when the key was
     * empty.
     */
    public boolean isDownloading(String url) {
        return downloadTasks.containsKey(url);
    }

    /**
     * For 7Z, the archive is unpacked into a tmp7zp<name> directory beside the target and then
     * deleted. The first entry listed there becomes the file moved onto the target, and an empty
     * or unreadable directory causes a failure. The move happens before decryption, so
     * decryptCallback sees the final path, and cleanup finishes before onSuccess.
     */
    private void finishDownload(DownLoadType downLoadType, DownloadListener finalCallback, File temp_file, File targetFile) {
        String tempFileName = temp_file.getAbsolutePath();
        File fileUnzipDirectory = null;
        if (downLoadType == DownLoadType._7Z) {
            fileUnzipDirectory = new File(targetFile.getParent(), "tmp7zp"
                    + targetFile.getName());

            fileUnzipDirectory.mkdirs();

            SevenZUtils.extract7z(
                    tempFileName,
                    fileUnzipDirectory.getAbsolutePath(),
                    false);
            FileUtils.deleteRecursively(temp_file);
            try {
                temp_file = fileUnzipDirectory.listFiles()[0];
            } catch (Exception e) {
                e.printStackTrace();
                finalCallback.onFailure("资源解压失败：文件结构错误");
                fileUnzipDirectory.delete();
                return;
            }
        }

        temp_file.renameTo(targetFile);
        if (decryptCallback != null) {
            decryptCallback.apply(targetFile.getPath());
        }

        // temp_file still names the path before the move, since renameTo does not change the File
        // object. For 7Z, cutting at the last separator gives the tmp7zp directory, e.g.
        // /d/tmp7zpres/pack yields /d/tmp7zpres, which is deleted whole; otherwise the temp file
        // is deleted if it is still there.
        String oriFileName = temp_file.getAbsoluteFile().toString();

        if (downLoadType == DownLoadType._7Z) {
            FileUtils.deleteRecursively(new File(oriFileName.substring(
                    0,
                    oriFileName.lastIndexOf(File.separator))));
        } else {
            FileUtils.deleteFileIfExists(oriFileName);
        }

        finalCallback.onSuccess(targetFile.getAbsolutePath());
    }

    private void decryptFile(String resourcePath) {
        long start = System.currentTimeMillis();
        File file = new File(resourcePath);
        if (file.isDirectory()) {
            String[] list = file.list();
            decryptDirectory(resourcePath, list);
        }
        Log.d("NetworkEntity", "decryptFile coast: " + (System.currentTimeMillis() - start));
    }

    /**
     * Walks the tree depth first, joining names with '/', and handles only files ending in .aac or
     * .mp4; a null or empty listing ends that branch.
     */
    private static void decryptDirectory(String dirpath, String[] filelist) {
        if (filelist == null || filelist.length == 0) {
            return;
        }
        for (String filename : filelist) {
            File file = new File(dirpath + "/" + filename);
            if (file.isDirectory()) {
                decryptDirectory(dirpath + "/" + filename, file.list());
            } else {
                if (filename.endsWith(".aac") || filename.endsWith(".mp4")) {
                    decryptSingleFile(file.getAbsolutePath());
                }
            }
        }
    }


    /**
     * Copies the file through FileUtils.copyFile to a sibling with a tmp suffix, deletes the
     * original, then renames the copy to the original name.
     */
    private static void decryptSingleFile(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            File tmpfile = new File(filepath + "tmp");
            FileUtils.copyFile(file, tmpfile);
            FileUtils.deleteRecursively(file);
            tmpfile.renameTo(file);
        }
    }

    /**
     * 标记是否超时任务
     */
    private static class DownloadTimeoutTask extends TimerTask {
        /**
         * Set on the timer thread and read by the writer thread, so it is volatile to make the
         * change visible to the writer.
         */
        volatile boolean cancelled = false;

        @Override
        public void run() {
            Logger.d("NetworkEntity", "Download task Timeout!");
            cancelled = true;
        }
    }

    /**
     * Stands for one key's task in downloadTasks and forwards each event to whichever listener is
     * current.
     */
    class DownloadCallbackWrapper implements DownloadListener {
        private DownloadListener callback;
        private String key;

        public DownloadCallbackWrapper(String key, DownloadListener call) {
            this.key = key;
            callback = call;
        }

        public void setCallback(DownloadListener call) {
            this.callback = call;
        }

        @Override
        public void onStart() {
            // Events are handed to the executor returned by a_2.a() through b. Removal from the
            // map in onSuccess and onFailure happens right away, without waiting for delivery.
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().postToMainThread(() -> notifyStart());
        }

        private void notifyStart() {
            // The listener is read when the posted task runs, so a swap through setCallback before
            // delivery redirects this event as well.
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void onProgress(int progress) {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().postToMainThread(() -> notifyProgress(progress));
        }

        private void notifyProgress(int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
        }

        @Override
        public void onSuccess(String filePath) {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().postToMainThread(() -> notifySuccess(filePath));
            // Once the key is removed, a new startDownload for it either finds the target file and
            // succeeds at once or starts a fresh request.
            synchronized (lock) {
                downloadTasks.remove(key);
            }
        }

        private void notifySuccess(String filePath) {
            if (callback != null) {
                callback.onSuccess(filePath);
            }
        }

        @Override
        public void onFailure(String message) {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().postToMainThread(() -> notifyFailure(message));
            synchronized (lock) {
                downloadTasks.remove(key);
            }
        }

        private void notifyFailure(String message) {
            if (callback != null) {
                callback.onFailure(message);
            }
        }
    }

}
