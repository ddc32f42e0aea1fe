package com.cydelor.advanceditor.editbase.shop.download;

import android.content.Context;

import com.cydelor.advanceditor.editbase.shop.thumb.ThumbMapLoader;
import com.cydelor.advanceditor.editbase.stamp.Stamp;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.util.FileDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the shop's sticker categories on demand: a category's stamp list (its thumb map from the
 * shop server, kept as the category's "url" list and a config with one folder per stamp), a
 * category's thumbnail, and one stamp's picture. Callbacks come on the main thread; cancelAll drops
 * the callbacks of every download started before it. Pictures are plain files, so the downloader
 * needs no context.
 */
public class ShopDownloadManager {

    /** A category's tips image counts only when its address is longer than this. */
    public static final int tipsLengthThreshold = 10;

    public interface DownloadCallback {
        void onResult(boolean result);
    }

    private static final ShopDownloadManager instance = new ShopDownloadManager();
    private final FileDownloader downloader = new FileDownloader();
    private int generation = 0;

    public static ShopDownloadManager getInstance() {
        return instance;
    }

    public synchronized void cancelAll() {
        generation++;
    }

    /** The stamp list of a shop category; listener may be null. */
    public void download(final Context context, final StampCategory category, final ThumbMapLoader.ThumbMapCallback listener) {
        final int started = generation;
        ThumbMapLoader.getInstance().loadThumbMap(context, category.getResId(), new ThumbMapLoader.ThumbMapCallback() {
            @Override
            public void onSuccess(List<String> urlList) {
                boolean written = writeStampList(category, urlList);
                if (started != generation || listener == null) {
                    return;
                }
                if (written) {
                    category.reload();
                    listener.onSuccess(new ArrayList<String>());
                } else {
                    listener.onError();
                }
            }

            @Override
            public void onError() {
                if (started == generation && listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /** The category's thumbnail, from its thumb address into thumb.png. */
    public void download(StampCategory category, DownloadCallback callback) {
        fetch(category.getThumbNetUrl(), category.getPath() + "/thumb.png", callback);
    }

    /** One stamp's picture, from its line of the category's url list into its folder. */
    public void download(StampCategory category, Stamp stamp, DownloadCallback callback) {
        String url = category.getStampUrl(stamp);
        new File(stamp.getPath()).mkdirs();
        fetch(url, stamp.getPath() + "/stamp.png", callback);
    }

    private void fetch(String url, final String path, final DownloadCallback callback) {
        final int started = generation;
        if (url == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        new File(path).getParentFile().mkdirs();
        downloader.downloadFile(null, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess() {
                if (started == generation && callback != null) {
                    callback.onResult(new File(path).exists());
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String error) {
                new File(path).delete();
                if (started == generation && callback != null) {
                    callback.onResult(false);
                }
            }
        }, url, path);
    }

    private static boolean writeStampList(StampCategory category, List<String> urls) {
        File root = new File(category.getPath());
        root.mkdirs();
        try (FileWriter urlFile = new FileWriter(new File(root, StampCategory.URL_LIST_FILE));
             FileWriter config = new FileWriter(new File(root, "config.json"))) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < urls.size(); i++) {
                urlFile.write(urls.get(i) + "\n");
                list.put(String.valueOf(i));
                new File(root, String.valueOf(i)).mkdirs();
            }
            config.write(new JSONObject().put("name", category.getName()).put("list", list).toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
