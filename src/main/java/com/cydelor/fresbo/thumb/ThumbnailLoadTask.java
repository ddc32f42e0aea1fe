/*
 * Loads one thumbnail off the main thread. It tries the disk cache, otherwise downloads an http or
 * https URL or decodes the string as a local file path. It scales the result by display density,
 * stores it in the disk cache, and passes it to the listener on the main thread.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import android.os.AsyncTask;
import com.melnetor.util.BitmapUtils;

public class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * These counters are shared by all tasks and are only ever incremented.
     */
    private static int cacheHits = 0;
    private static int cacheMisses = 0;
    private final Context context;
    private String url;
	private DownloadCallback listener;
	private final DiskCache diskCache;

	public interface DownloadCallback {

		public void onDownloadResult(Bitmap bitmap);
	}

    public ThumbnailLoadTask(Context context, DiskCache diskCache, DownloadCallback listener) {
        this.context = context;
        this.listener = listener;
		this.diskCache = diskCache;
    }

	@Override
	protected Bitmap doInBackground(String... params) {
        url = params[0];
		if (isCancelled()) {
			return null;
		}

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap bitmap = diskCache.get(url);
		if (bitmap == null) {
			cacheMisses++;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            // DENSITY_MEDIUM is 160, so source images are treated as 320 dpi; on a 480 dpi screen
            // with scale 1 the target is 480, and the decode enlarges by 480/320 = 1.5.
            options.inDensity = DisplayMetrics.DENSITY_MEDIUM * 2;
            float densityScale = calculateDensityScale(url);
            options.inTargetDensity = (int) (context.getResources().getDisplayMetrics().densityDpi * densityScale);

            if (url.startsWith("https://") || url.startsWith("http://")) {
				byte[] data = BitmapUtils.downloadBytes(url);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					if (bitmap != null) {
						// The stored copy is the scaled bitmap, so a later disk hit returns it at
						// that size without scaling again.
						saveToDiskCache(url, bitmap);
					}
				}
			} else {
				try {
					bitmap = BitmapFactory.decodeFile(url, options);
					if (bitmap != null) {
						saveToDiskCache(url, bitmap);
					}
				} catch (OutOfMemoryError ex) {
				}
			}
		} else {
			cacheHits++;
		}

		return bitmap;
    }

    /**
     * get density factor
     * @param url image url
     * @return factor
     */
    private float calculateDensityScale(String url) {
        // Both split arguments are regular expressions. For "pic_s50.webp" the parts are "pic" and
        // "50.webp", then "50", giving 100/50 = 2; a URL without "_s" or with a non-numeric part
        // returns 1.
        String[] ss = url.split("_s");
        if (ss != null) {
            try {
                if (ss.length >= 2) {
                    ss = ss[1].split(".webp");
                    if (ss != null && ss.length > 0) {
                        float tmp = Integer.valueOf(ss[0]);
                        return (100f/tmp);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

	public void saveToDiskCache(String url, Bitmap bitmap){
		// diskCache.get decodes the file when it is present, so this check reads the whole image
		// back before deciding whether to write.
		if(diskCache.get(url) == null && url != null && bitmap != null){
			diskCache.put(url, bitmap);
		}
	}
			
    
	@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A cancelled task still calls the listener, with null, so the callers waiting on it
			// are released.
			if (isCancelled()) {
				bitmap = null;
			}

			listener.onDownloadResult(bitmap);
		}	
}
