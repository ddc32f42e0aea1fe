/*
 * Downloads a URL to a local file on a background AsyncTask and reports progress, success or an
 * error message to a listener. A path ending in ".zip" is also extracted into its own directory
 * after download and then deleted, with the download shown as 0–70 percent and extraction as
 * 70–100. Listener calls come from onProgressUpdate and onPostExecute, so they run on the main
 * thread. errorMessage is written in the background step and read only after it completes.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import android.os.AsyncTask;
import com.cydelor.common.utils.BackgroundExecutor;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

public class FileDownloader {

    /**
     * Soft references let the bitmaps be reclaimed under memory pressure; 30 is the initial
     * capacity, not a size limit.
     */
    public static LinkedHashMap<String, SoftReference<Bitmap>> bitmapCache =
            new LinkedHashMap<String, SoftReference<Bitmap>>(30);

    private static final String logTag = "com.cydelor.advanceditor.editbase.util.f";

    public FileDownloader() {
    }

    /**
     * From API 11 the task runs on the shared BackgroundExecutor's executor; older versions use
     * plain execute. Both pass the URL and destination path as the two task parameters.
     */
    public void downloadFile(Context context, DownloadListener listener, String fileUrl,
                             String filePath) {
        if (Build.VERSION.SDK_INT >= 11) {
            new DownloadTask(context, listener).executeOnExecutor(
                    BackgroundExecutor.INSTANCE.getExecutor(), fileUrl, filePath);
        } else {
            new DownloadTask(context, listener).execute(fileUrl, filePath);
        }
    }

    /**
     * Callbacks arrive on the main thread; onError receives the message from the failing step,
     * such as an HTTP status line or an exception's text.
     */
    public interface DownloadListener {
        void onSuccess();

        void onProgress(int progress);

        void onError(String error);
    }

    /**
     * Takes params[0] as the URL and params[1] as the destination path; with a null listener the
     * work still runs but nothing is reported.
     */
    class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        private String errorMessage = null;
        private Context context = null;
        private DownloadListener listener = null;

        public DownloadTask(Context context, DownloadListener listener) {
            super();
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String fileUrl = params[0];
            String filePath = params[1];
            // The .zip suffix decides both the progress scale and whether extraction follows.
            boolean isZip = false;

            if (filePath.endsWith(".zip")) {
                isZip = true;
            }

            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection conn = null;

            try {
                URL url = new URL(fileUrl);
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // A 9 s connect timeout and 3 s read timeout; a stall past either throws and ends
                // in the generic catch as an error.
                conn.setConnectTimeout(9000);
                conn.setReadTimeout(3000);
                conn.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorMessage =
                            "Server returned HTTP " + conn.getResponseCode() + " "
                                    + conn.getResponseMessage();
                    return false;
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = conn.getContentLength();

                // download the file
                long total = 0;
                inputStream = conn.getInputStream();
                outputStream = new FileOutputStream(filePath);

                byte data[] = new byte[4096];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // With an unknown length (-1) no progress is sent until the final 100. For a
                    // 1000-byte zip, 500 bytes read gives 500 * 70 / 1000 = 35.
                    if (fileLength > 0) {
                        total += count;
                        // publishing the progress....
                        if (isZip) {
                            publishProgress((int) (total * 70 / fileLength));
                        } else {
                            publishProgress((int) (total * 100 / fileLength));
                        }
                    }
                    outputStream.write(data, 0, count);
                }
            } catch (FileNotFoundException e) {
                // the file could not be made: a failure, before any unzip step
                errorMessage = e.toString();
                return false;
            } catch (Exception e) {
                Log.d("", "11111111 Exception e" + e);
                errorMessage = e.toString();
                return false;
            } finally {
                // Streams and connection are released on every path, including the early HTTP
                // error return, before any extraction starts.
                CommonUtil.closeSilently(outputStream);
                CommonUtil.closeSilently(inputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }

            if (isZip) {
                try {
                    // Extracts beside the archive: "/data/x/pack.zip" unzips into "/data/x/".
                    String toDir = filePath.substring(0, filePath.lastIndexOf("/")) + "/";
                    ZipUtils
                            .unzip(context, filePath, toDir, new ZipUtils.ProgressListener() {
                                @Override
                                public void onProgress(int progress) {
                                    // Rescales extraction progress into 70–100, so 50 percent
                                    // unzipped reports 50 * 30 / 100 + 70 = 85.
                                    publishProgress(progress * 30 / 100 + 70);
                                }
                            });

                    // The archive is removed only after a successful unzip; a failing unzip leaves
                    // it on disk.
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (IOException e) {
                    errorMessage = e.toString();
                    return false;
                } catch (Exception e) {
                    errorMessage = e.toString();
                    return false;
                }
            }
            // Sent on every successful path, so the listener sees 100 even when the server gave no
            // length.
            publishProgress(100);

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        /**
         * Only progress[0] is forwarded; each publishProgress call in this task passes a single
         * value.
         */
        protected void reportProgress(Integer... progress) {
            if (listener != null) {
                listener.onProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (listener != null) {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onError(errorMessage);
                }
            }
        }
    }
}
