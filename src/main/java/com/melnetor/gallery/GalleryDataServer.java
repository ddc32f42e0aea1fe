/*
 * Holds one process-wide copy. refreshData snapshots the media mode and builds a new bucket map,
 * "all" bucket and list on TaskExecutor. It then posts them to the main thread, where the three
 * fields are swapped together before any client is told. Readers on the main thread therefore
 * never see a list from one load paired with a map from another. Overlapping refreshes each post
 * their result, and the last one posted wins.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.gallery.R;
import com.melnetor.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gallery screens' shared copy of the media store: the buckets of photos (and videos, as the
 * media mode asks), the "all" bucket first. refreshData reads the store off the main thread and
 * then tells every registered client on the main thread.
 */
public class GalleryDataServer {

    public interface OnRefreshCompleteListener {
        void OnRefreshCompleted(GalleryDataServer dataServer);
    }

    private static GalleryDataServer sInstance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a client can remove itself from inside OnRefreshCompleted without breaking
     * the loop.
     */
    private final List<OnRefreshCompleteListener> clients = new CopyOnWriteArrayList<>();
    private volatile int mediaMode = Property.ONLY_PHOTO;
    /**
     * Null until the first refresh has been posted.
     */
    private volatile List<GalleryUtil.BucketInfo> buckets;
    private volatile Map<Integer, GalleryUtil.BucketInfo> bucketCache = new HashMap<>();
    private volatile GalleryUtil.BucketInfo customBucket;

    private GalleryDataServer(Context context) {
        // Keeps the application context, so the singleton does not hold on to the first caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GalleryDataServer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalleryDataServer(context);
        }
        return sInstance;
    }

    /** Which media the buckets hold: Property.ONLY_PHOTO, ONLY_VIDEOS or ALL. */
    public void setMediaMode(int mode) {
        mediaMode = mode;
    }

    public void addClientListener(OnRefreshCompleteListener listener) {
        if (!clients.contains(listener)) {
            clients.add(listener);
        }
    }

    public void removeClient(OnRefreshCompleteListener listener) {
        clients.remove(listener);
    }

    public void removeAllClients() {
        clients.clear();
    }

    public List<GalleryUtil.BucketInfo> getDataBuckets() {
        return buckets;
    }

    /** The bucket with that id (the "all" bucket's too), or null. */
    public GalleryUtil.BucketInfo getBucket(int bucketId) {
        GalleryUtil.BucketInfo all = customBucket;
        // The "all" bucket is matched here by its id before the map is asked.
        if (all != null && all.bucket_id == bucketId) {
            return all;
        }
        return bucketCache.get(bucketId);
    }

    /** The "all" bucket that holds every item. */
    public GalleryUtil.BucketInfo getCustomBucket() {
        return customBucket;
    }

    public void refreshData() {
        // Read once, so a mode change during a load applies only to the next refresh.
        final int mode = mediaMode;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Map<Integer, GalleryUtil.BucketInfo> cache = new HashMap<>();
                final GalleryUtil.BucketInfo all = new GalleryUtil.BucketInfo();
                final List<GalleryUtil.BucketInfo> list = new ArrayList<>();
                if ((mode & Property.ONLY_PHOTO) != 0) {
                    list.addAll(GalleryUtil.getPhotos(context, cache, all));
                    // The "all" bucket is taken out here and put back at index 0 below, so it ends
                    // up first.
                    list.remove(all);
                }
                if ((mode & Property.ONLY_VIDEOS) != 0) {
                    GalleryUtil.getVideos(context.getContentResolver(), cache, all);
                    for (GalleryUtil.BucketInfo bucket : cache.values()) {
                        // Buckets already listed by the photo pass are skipped; buckets first seen
                        // in the video pass are appended.
                        if (!list.contains(bucket)) {
                            list.add(bucket);
                        }
                    }
                }
                all.bucket_display_name = context.getString(R.string.gallery_string_allphoto_bucketname);
                all.bucket_id = -4097;
                // The count and thumbnail come from the items gathered in both passes. With no
                // items, the count is 0 and the thumbnail is left unchanged.
                all.count = all.innerItem.size();
                if (all.count > 0 && (all.thumb_data == null || all.thumb_data.isEmpty())) {
                    all.thumb_data = all.innerItem.get(0)._data;
                }
                // With neither media bit set, the list holds only this bucket, with a count of 0.
                list.add(0, all);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bucketCache = cache;
                        customBucket = all;
                        buckets = list;
                        for (OnRefreshCompleteListener client : clients) {
                            client.OnRefreshCompleted(GalleryDataServer.this);
                        }
                    }
                });
            }
        });
    }
}
