/*
 * Loads the thumbnail URL list for a numeric id from ShopResourceServer and caches successful
 * results per id in a process-wide singleton. A cache hit answers the callback at once on the
 * calling thread. A miss fetches on a new background thread and posts the result to the Handler
 * created with the singleton, so the callback then runs on that Handler's thread.
 */
package com.cydelor.advanceditor.editbase.shop.thumb;

import android.content.Context;
import android.os.Handler;

import com.cydelor.advanceditor.editbase.shop.server.ShopResourceServer;
import com.cydelor.advanceditor.editbase.shop.server.response.ThumbMapResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbMapLoader {

    public static interface ThumbMapCallback {
        void onSuccess(List<String> urlList);

        void onError();
    }

    private ShopResourceServer thumbClient;
    private Handler handler;

    private Map<Integer, List<String>> thumbMapCache = new HashMap<>();
    private static ThumbMapLoader instance = new ThumbMapLoader();

    /**
     * new Handler() binds to the Looper of the thread that first loads this class, and that thread
     * must have one.
     */
    private ThumbMapLoader() {
        handler = new Handler();
    }

    public static ThumbMapLoader getInstance() {
        return instance;
    }

    /**
     * Failed fetches are not cached, so the next call for the same id goes to the server again.
     */
    public void loadThumbMap(final Context context, final int id, final ThumbMapCallback callback) {
        if (thumbMapCache != null && thumbMapCache.get(id) != null) {
            callback.onSuccess(thumbMapCache.get(id));
            return;
        }
        // Created once, from the first caller's application context, and reused by later calls.
        if (thumbClient == null) {
            thumbClient = new ShopResourceServer(context.getApplicationContext());
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ThumbMapResponse response = thumbClient.fetchThumbMap(id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the response getters throw, the exception is swallowed and neither
                        // callback method runs.
                        try {
                            if (response.isConnectSuccessful()) {
                                thumbMapCache.put(id, response.getUrlList());
                                callback.onSuccess(response.getUrlList());
                            } else {
                                callback.onError();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
        thread.setName("loadThumbMapThread");
        thread.start();
    }
}
