/*
 * Downloads sticker archives, extracts them by suffix, and fans each result out to a per-call
 * callback and to every registered listener bound to the same key. init must run first: it creates
 * the listener list and both maps, so calls made before it fail on null. Download start times per
 * URL make success wait until at least 2500 ms after the start, posted through a lazily created
 * Handler. While that wait is pending, progress that reaches 100 is replaced with a random partial
 * value so the bar keeps moving. Failures clear the start time and are reported immediately.
 */
package com.melnetor.selfie.effect;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.cydelor.common.network.download.DownloadProgressListener;
import com.cydelor.common.network.download.FileDownloadListener;
import com.cydelor.common.network.download.FileDownloader;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.common.utils.ZipUtil;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerManager {
	private static StickerManager instance;
	private List<StickerListener> listeners;
	/**
	 * URL to the millisecond time its download started; read by getRemainingDelay to pad success
	 * and progress, and removed on success or failure.
	 */
	private android.support.v4.util.ArrayMap<String, Long> downloadStartTimes;
	private Context appContext;
	private Sticker currentSticker;

	/**
	 * Last percent sent for each key passed to notifyProgress, used as the floor when a finished
	 * download's progress is replaced with a random partial value.
	 */
	private ArrayMap<String,Integer> mProgressMap;
	private Handler handler;
	public static StickerManager getInstance(){
		if(null==instance){
			instance = new StickerManager();
		}
		return instance;
	}

	public void setCurrentSticker(Sticker sticker){
		currentSticker = sticker;
	}

	/**
	 * Calling init again replaces the list and maps, dropping registered listeners and pending
	 * start times.
	 */
	public void init(Context appContext){
		this.appContext = appContext;
		listeners = new ArrayList<StickerListener>();
		downloadStartTimes = new ArrayMap<>();
		mProgressMap = new ArrayMap<>();
		initData(appContext);
	}

	public void addListener(StickerListener l){
		synchronized (listeners) {
			listeners.add(l);
		}
	}
	public void removeListener(StickerListener l){
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * The archive is saved at outFile plus suffix. After download, an empty suffix reports the
	 * downloaded file directly; a suffix ending in the 7z type is extracted with SevenZUtils, and
	 * any other suffix with BZFileUtil, both into outFile as a directory.
	 */
	public void downloadSticker(final String url, final String outFile, final String suffix, final FileDownloadListener callback) {
		Crashlytics.log("downloadRes  url=" + url + " outFile=" + outFile + " suffix=" + suffix);

		final String zipFile = outFile + suffix;
		markDownloadStart(url);
		Crashlytics.log("downloadFile start: url=" + url + " zipFile=" + zipFile);

		FileDownloader.download(url, zipFile, new FileDownloadListener() {
			// Shared by both extraction paths; an extraction failure is reported with error code
			// 100.
			private ZipUtil.UnzipListener unzipListener = new ZipUtil.UnzipListener() {
				@Override
				public void onSuccess(String file) {
					Crashlytics.log("UnzipListener.onSuccess: file=" + file);
					notifySuccess(url, file, callback);
				}

				@Override
				public void onFail(String file, String error) {
					Crashlytics.log("UnzipListener.onFail:" + error + " file=" + file);
					notifyFail(url, file, 100, error, callback);
				}
			};

			@Override
			public void onSuccess(String filePath) {
				LogUtil.log("StickerManager", "download success realOutPath:"+outFile);
				long leftSpace=BZFileUtil.getDataDirLeftSpace();
				// When getDataDirLeftSpace returns less than 10, nothing is extracted and failure
				// is reported with code 100 and an empty message.
				if(leftSpace >=10){
					if (!TextUtils.isEmpty(suffix)) {
						if (suffix.endsWith(SevenZUtils.ZipType.SEVEN_Z.getType())) {
							Crashlytics.log("SevenZUtils.unzipByAsyncTask zipFile=" + zipFile + " outFile=" + outFile);
							SevenZUtils.unzipByAsyncTask(zipFile, outFile + "/", unzipListener);
						} else {
							Crashlytics.log("BZFileUtil.unzipByAsyncTask zipFile=" + zipFile + " outFile=" + outFile);
							BZFileUtil.unzipByAsyncTask(zipFile, outFile + "/", unzipListener);
						}
					} else {
						notifySuccess(url, filePath, callback);
					}
				}else{
					notifyFail(url, url, 100, "", callback);
				}

			}

			@Override
			public void onFail(String file, final int error,
									 final String msg) {
				Crashlytics.log("FileDownloadListener.onFail:" + msg + " file=" + file +
						" error=" + error);
				// The URL is passed in place of the file path, so callbacks for download failures
				// receive the URL.
				notifyFail(url, url, error, msg, callback);
			}
		}, new DownloadProgressListener() {

			@Override
			public void onProgress(final String file, final long current,
								 final long length) {
				notifyProgress(file,current,length);
			}
		});
	}

	/**
	 * new Handler() binds to the looper of the thread that first calls this, so every delayed
	 * success runs on that thread.
	 */
	private Handler getHandler() {
		if(handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Waits until 2500 ms have passed since markDownloadStart. For example, success 1000 ms after
	 * the start posts with a 1500 ms delay, and a negative remainder posts at 0. When run, the
	 * callback is notified first, then each matching listener. Listeners get a 100 percent
	 * progress first only if a delay was needed. The delay is computed once, when the task is
	 * posted.
	 */
	public void notifySuccess(final String url, final String file,final FileDownloadListener callback) {
		final long diff = getRemainingDelay(url);
		LogUtil.log("StickerManager", "download url="+url+",diff="+diff);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(file);
				}
				if (listeners != null) {
					for (StickerListener listener : listeners) {
						if (listener.matchesUrl(url)) {
							if(diff > 0) {
								listener.onProgress(url,100);
							}
							LogUtil.log("StickerManager", "onSuccess,时间到了=" + diff);
							listener.onSuccess(url);
							clearDownloadStart(url);
						}
					}
				}
			}
		}, diff >= 0 ? diff : 0);
		// Logged when the task is posted, before any callback has run.
		Crashlytics.log("StickerManager.onSuccess: url=" + url + " path=" + file);
	}
	/**
	 * Percent is the truncated ratio, e.g. 512 of 1024 gives 50. Nothing is sent when length is
	 * not positive or no listeners are registered.
	 */
	public void notifyProgress(String url, long current, long length) {
		if(listeners!=null && !listeners.isEmpty() && length>0) {
			for (StickerListener listener : listeners) {
				if(listener==null)
					continue;
				if(listener.matchesUrl(url)){
					int percent = (int)((current*1.0f/length)*100);
					long diff = getRemainingDelay(url);
					// While the 2500 ms window is still open, a 100 is replaced by the last value
					// plus a random amount below half the remaining gap. For example, 60 gives a
					// gap of 40 and a new value from 60 to 79. Once the last value is 99 or more,
					// the method returns at once, skipping the remaining listeners and the log.
					if(percent >= 100 && diff > 0){
						int lastPercent = 0;
						if (mProgressMap.get(url) != null) {
							lastPercent = mProgressMap.get(url);
						}
						int interval  = 100-lastPercent;
						if(interval<=1){
							return;
						}
						int newPercent = lastPercent+ new Random().nextInt(interval/2);
						percent = newPercent;
						LogUtil.log("StickerManager", "onProgress,newPercent=" + newPercent);
					}
					mProgressMap.put(url, percent);
					listener.onProgress(url,percent);
				}
			}
		}
		Crashlytics.log("StickerManager.onProgress: " + url + " current=" + current +
				" length=" + length);
	}

	public void notifyFail(String url, String file, int error, String msg,final FileDownloadListener callback) {
		// Clearing the start time first means a later getRemainingDelay for this URL returns 0.
		clearDownloadStart(url);
		if (callback != null) {
			callback.onFail(file, error, msg);
		}
		if(listeners!=null && !listeners.isEmpty()){
			for(StickerListener l: listeners){
				if(l==null || !l.matchesUrl(url))
					continue;
				l.onFail(url, error, msg);
			}
		}
		Crashlytics.log("StickerManager.onFail: " + msg + " url=" + url + " path=" + file);
		// Each failure also records a non-fatal exception.
		Crashlytics.logException(new RuntimeException("StickerManager.onFail"));
	}

	public void markDownloadStart(String url) {
		synchronized (downloadStartTimes) {
			downloadStartTimes.put(url, System.currentTimeMillis());
		}
	}
	/**
	 * Returns 0 when no start time is recorded, and goes negative once 2500 ms have passed.
	 */
	public long getRemainingDelay(String url) {
		long diff = 0;
		if(downloadStartTimes.get(url)!=null){
			diff = 2500 - (System.currentTimeMillis() - downloadStartTimes.get(url));
		}
		return diff;
	}

	public void clearDownloadStart(String url) {
		synchronized (downloadStartTimes) {
			downloadStartTimes.remove(url);
		}
	}

	private void initData(Context appContext){

	}

	/**
	 * Bound to one URL at construction; the manager delivers only events whose URL equals it, and
	 * a null URL never matches.
	 */
	public abstract static class StickerListener {
		private String url;
		public StickerListener(String url) {
			this.url=url;
		}

		public String getUrl(){
			return url;
		}

		public boolean matchesUrl(String url){
			return (getUrl() != null) && (getUrl().equals(url));
		}

		public abstract void onProgress(String url, int percent);

		public abstract void onSuccess(String url);

		public abstract void onFail(String url, int error, String msg);

	}
}
