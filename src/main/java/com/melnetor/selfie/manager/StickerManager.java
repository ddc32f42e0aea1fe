/*
 * Downloads sticker packages, unpacks them, and reports progress, success and failure to a
 * per-call callback and to listeners that are matched by URL. downloadSticker records a start time
 * for each URL. That time holds success back until 2500 ms after the start, and it replaces any
 * progress that reaches 100 early with a smaller random value. Listeners, start times and progress
 * values live in collections that init creates, so init must run before any call that touches
 * them.
 */
package com.melnetor.selfie.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melnetor.TaskExecutor;
import com.melnetor.stat.StatApi;
import com.cydelor.common.network.download.DownloadCallback;
import com.cydelor.common.network.download.ProgressListener;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerManager {
    private static StickerManager instance;
    private List<Listener> listeners;
    private Sticker sticker;
    private Context context;
    private Handler handler;
    /**
     * Start time in milliseconds for each URL. recordStartTime writes it, success or failure
     * removes it, and getRemainingTime measures against it.
     */
    private androidx.collection.ArrayMap<String, Long> downloadStartTimes;
    /**
     * Last percent reported for each URL, used by updateProgress as the floor for a randomized
     * value; this class overwrites entries but never removes them.
     */
    private androidx.collection.ArrayMap<String, Integer> progressMap;

    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public boolean isGroupSceneSticker(){
        // Only a group-scene value of exactly 1 counts, and a null sticker gives false.
        if (sticker != null && sticker.getGroupScene() == 1){
            return true;
        }
        return false;
    }

    /**
     * Replaces the listener list and both maps with empty ones, so a second call drops every
     * registered listener and every recorded start time.
     */
    public void init(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        downloadStartTimes = new androidx.collection.ArrayMap<>();
        progressMap = new androidx.collection.ArrayMap<>();
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 资源下载入口
     * url = 贴纸包url地址
     * outFile = 贴纸包url地址解压输出目录
     * suffix = 压缩文件文件后缀
     */
    public void downloadSticker(final String url, final String outFile, final String suffix, final DownloadCallback callback) {
        StatApi.onFirebaseLog("downloadRes  url=" + url + " outFile=" + outFile + " suffix=" + suffix);
        // The archive is saved beside the output path with the suffix appended. For example,
        // outFile "/a/b" and suffix ".zip" give "/a/b.zip", which is then unpacked into "/a/b/".
        final String zipFile = outFile + suffix;
        // Runs before the download starts, so getRemainingTime and the progress randomization
        // already see this URL's start.
        recordStartTime(url);
        StatApi.onFirebaseLog("downloadFile start: url=" + url + " zipFile=" + zipFile);
        StickerDownloadManager.INSTANCE.download(url, zipFile, new DownloadCallback() {
            @Override
            public void onSuccess(String file) {
                Logger.log("StickerManager", "download success realOutPath:" + outFile);
                // When less than 10 is reported free in the data directory, nothing is unpacked
                // and the download fails with code 100 and an empty message.
                if (BZFileUtil.getDataDirLeftSpace() >= 10){
                    // With an empty or null suffix nothing is unpacked and the downloaded file is
                    // reported as the result.
                    if (!TextUtils.isEmpty(suffix)) {
                        // A suffix ending with the 7z type goes to SevenZUtils, and any other
                        // non-empty suffix goes to BZFileUtil; both unpack asynchronously and
                        // answer through unzipListener.
                        if (suffix.endsWith(SevenZUtils.ZipType.SEVEN_Z.getType())) {
                            StatApi.onFirebaseLog("SevenZUtils.unzipByAsyncTask zipFile=" + zipFile + " outFile=" + outFile);
                            SevenZUtils.unzipByAsyncTask(zipFile, outFile + "/", unzipListener);
                        } else {
                            StatApi.onFirebaseLog("BZFileUtil.unzipByAsyncTask zipFile=" + zipFile + " outFile=" + outFile);
                            BZFileUtil.unzipByAsyncTask(zipFile, outFile + "/", unzipListener);
                        }
                    } else {
                        notifyDownloadSuccess(url, file, callback);
                    }
                }else {
                    notifyDownloadFail(url, url, 100,"",callback);
                }
            }

            @Override
            public void onFail(String file, int errorCode, String message) {
                StatApi.onFirebaseLog("FileDownloadListener.onFail:" + message + " file=" + file + " error=" + errorCode);
                notifyDownloadFail(url, url, errorCode, message,callback);
            }

            // Reports the unpacked path on success. An unpack failure uses the same code 100 as
            // the low-space case, but it passes the listener's file rather than the URL as the
            // path.
            private final ArchiveUtils.UnzipListener unzipListener = new ArchiveUtils.UnzipListener() {
                @Override
                public void onSuccess(String file) {
                    StatApi.onFirebaseLog("UnzipListener.onSuccess: file=" + file);
                    notifyDownloadSuccess(url, file, callback);
                }

                @Override
                public void onFail(String file, String message) {
                    StatApi.onFirebaseLog("UnzipListener.onFail:" + message + " file=" + file);
                    notifyDownloadFail(url, file, 100, message,callback);
                }
            };
        }, new ProgressListener() {
            @Override
            public void onProgress(String url, long current, long total) {
                updateProgress(url, current, total);
            }
        });
    }


    /**
     * Created on first use with the no-argument constructor, so it binds to the looper of the
     * thread that first calls this; every delayed success delivery runs there.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Waits until 2500 ms after recordStartTime before telling the callback and the matching
     * listeners. For example, a start 900 ms ago gives diff 1600, so delivery runs 1600 ms later;
     * a start 3000 ms ago gives -500, which is clamped to 0. With no recorded start, diff is 0.
     */
    public void notifyDownloadSuccess(final String url, final String path,final DownloadCallback callback) {
        long diff = getRemainingTime(url);
        Logger.log("StickerManager", "download url=" + url + ",diff=" + diff);
        final long elapsed = diff;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onSuccess(path);
                }
                if (listeners != null) {
                    for (Listener listener : listeners) {
                        if (listener.matchesUrl(url)) {
                            // A wait above zero means updateProgress may have held the shown
                            // progress below 100, so 100 is sent before onSuccess.
                            if (elapsed > 0){
                                listener.onProgress(url, 100);
                            }
                            Logger.log("StickerManager","onSuccess,时间到了=" + elapsed);
                            listener.onSuccess(url);
                            // The start time is cleared only when a listener matches; the captured
                            // wait stays the same for later listeners in this pass.
                            clearStartTime(url);
                        }
                    }
                }
            }
        }, diff < 0 ? 0 : diff);
        StatApi.onFirebaseLog("StickerManager.onSuccess: url=" + url + " path=" + path);
    }


    /**
     * Converts current and total into a percent and sends it to listeners whose URL matches.
     * Nothing is sent when no listener is registered or total is not positive, which also avoids
     * dividing by zero.
     */
    public void updateProgress(String url, long current, long total) {
        if (listeners != null && !listeners.isEmpty()){
            if (total <= 0) {
                return;
            }
            for (Listener listener : listeners) {
                if (listener != null && listener.matchesUrl(url)) {
                    //转换成百分制
                    int percent = (int) (current * 1f / total * 100);
                    // A real 100 that arrives before the 2500 ms window ends is held back: the new
                    // value is the last stored percent plus a random step smaller than half the
                    // remaining gap. For example, a stored 60 gives a gap of 40, and nextInt(20)
                    // yields 0 to 19, so 60 to 79 is shown.
                    if (percent >= 100 && getRemainingTime(url) > 0) {
                        int hasPercent = 0;
                        if (progressMap.get(url) != null) {
                            hasPercent = progressMap.get(url);
                        }
                        int disPercentValue = 100 - hasPercent;

                        // A gap of 1 or less would make nextInt get 0 and throw. The break ends
                        // the whole loop, so the remaining listeners get no update this round.
                        if (disPercentValue <= 1) {
                            break;
                        }

                        Random random = new Random();
                        int randomPercent = random.nextInt(disPercentValue / 2);
                        percent = hasPercent + randomPercent;
                        Logger.log("StickerManager","onProgress,newPercent=" + percent);
                    }

                    progressMap.put(url, percent);
                    listener.onProgress(url, percent);
                }
            }
        }
    }


    /**
     * Unlike success, failure is delivered at once on the calling thread, and it goes to every
     * non-null listener whether or not its URL matches; the start time is cleared first.
     */
    public void notifyDownloadFail(String url, final String path, int error, String msg,final DownloadCallback callback) {
        clearStartTime(url);
        if (callback != null){
            callback.onFail(path, error, msg);
        }
        if (listeners != null && !listeners.isEmpty()) {
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onFail(url, error, msg);
                }
            }
        }
        // The log line and the exception record are handed to TaskExecutor instead of running
        // inline.
        TaskExecutor.getInstance().execute(() -> logDownloadFailure(msg, url, path));
    }

    private static void logDownloadFailure(String msg, final String url, final String path) {
        StatApi.onFirebaseLog("StickerManager.onFail: " + msg + " url=" + url + " path=" + path);
        StatApi.onFirebaseRecordException(new RuntimeException("StickerManager.onFail"));
    }

    public void recordStartTime(String url) {
        synchronized (downloadStartTimes) {
            downloadStartTimes.put(url, System.currentTimeMillis());
        }

    }

    /**
     * Returns the milliseconds left in the 2500 ms window. The value is negative once the window
     * has passed and 0 when no start is recorded.
     */
    public long getRemainingTime(String url) {
        if (downloadStartTimes.get(url) != null) {
            return 2500 - (System.currentTimeMillis() - downloadStartTimes.get(url));
        }
        return 0;
    }

    public void clearStartTime(String url) {
        synchronized (downloadStartTimes) {
            downloadStartTimes.remove(url);
        }
    }

    /**
     * 资源下载监控
     */
    public static abstract class Listener{
        private String url;
        public Listener(String url){
            this.url = url;
        }

        public String getUrl(){
            return url;
        }

        public abstract void onProgress(String url, int percent);

        public abstract void onFail(String url, int error, String msg);

        public abstract void onSuccess(String url);

        /**
         * Uses exact string equality with the URL given at construction, so a listener built with
         * a null URL matches nothing.
         */
        public boolean matchesUrl(String url) {
            return getUrl() != null && getUrl().equals(url);
        }
    }

}
