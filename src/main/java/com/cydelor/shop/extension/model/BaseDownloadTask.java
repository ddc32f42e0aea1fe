/*
 * Provides the background-thread download machinery that resource tasks build on: subclasses
 * implement processPackage and, from doInBackground, call downloadFileWithProgress or
 * superProgress. Both loops poll isCancelRequested between steps and report percentages through
 * publishProgress, which AsyncTask delivers to onProgressUpdate on the main thread. Here
 * isCancelRequested always answers false, so cancellation takes effect only once a subclass
 * overrides it.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.util.AppHelper2;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseDownloadTask <T, L> extends AsyncTask<T, Integer, Boolean> {
    protected L listener = null;
    protected Context context = null;

    public BaseDownloadTask(Context context, L l) {
        this.context = context;
        listener = l;
    }

    /**
     * Does the actual work for one package on the worker thread, and its boolean becomes the
     * AsyncTask result.
     */
    protected abstract boolean processPackage(T resourcePackage);

    // Publishes simulated progress from 1 to 100; returns false when cancelled
    protected boolean superProgress() {
        int progress = 0;
        boolean res = true;
        // Each step sleeps 10 ms, so an uncancelled run takes roughly one second for its 100
        // updates; an interrupt is only logged and the loop goes on.
        while (progress < 100) {
            if (isCancelRequested()) {
                res = false;
                break;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(++progress);
        }

        return res;
    }

    protected boolean downloadFile(String url, String filePath) {
        return downloadFileWithProgress(url, filePath, false);
    }

    protected boolean downloadFileWithProgress(String url, String filePath, boolean showProgress) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean res = false;
        HttpURLConnection httpConn = null;
        FileOutputStream fos = null;
        InputStream inputStream = null;

        try {
            long filelength = 0;
            int progress = 0;
            long totalLength = 0;
            URL urlObj = new URL(url);
            int URLConnection_TIMEOUT = 30 * 1000;

            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
            httpConn.setConnectTimeout(URLConnection_TIMEOUT);
            httpConn.setReadTimeout(URLConnection_TIMEOUT);
            // Asking for an uncompressed body keeps Content-Length equal to the bytes read, so the
            // percentage below can reach 100.
            httpConn.setRequestProperty("Accept-Encoding", "identity");
            httpConn.connect();

            // Any status other than 200 skips the read and leaves res false, and exceptions are
            // swallowed by the catch, so every failure surfaces only as false.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                filelength = httpConn.getContentLength();
                inputStream = httpConn.getInputStream();
                fos = new FileOutputStream(new File(filePath));
                byte[] buffer = new byte[4096];
                while (true) {
                    totalLength = inputStream.read(buffer);
                    if (totalLength == -1) { // 下载结束
                        res = true;
                        break;
                    }

                    fos.write(buffer, 0, (int) totalLength);
                    // Cancellation is checked after each chunk of up to 4096 bytes is written, so
                    // the bytes already received stay in filePath.
                    if (isCancelRequested()) {
                        res = false;
                        break;
                    }

                    // 更新进度 (getContentLength is -1 when the server sends no length)
                    if (showProgress && filelength > 0) {
                        // progress counts the bytes read so far: with filelength 8192, the first
                        // full 4096-byte read publishes 50 and the second publishes 100.
                        progress += totalLength;
                        publishProgress((int) (progress * 100.0f / filelength));
                    }
                }
            }
        } catch (Exception e) {
            // download failed
        } finally {
            AppHelper2.closeQuietly(fos);
            AppHelper2.closeQuietly(inputStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return res;
    }

    protected boolean isCancelRequested() {
        return false;
    }
}
