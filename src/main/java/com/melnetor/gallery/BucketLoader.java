/*
 * Keeps one shared loader that reads the photo buckets through the app's ContentResolver on an
 * AsyncTask and stores the resulting list. When loading finishes, every registered listener is
 * called on the main thread. Register listeners with addListener before calling startLoading. The
 * lookup methods only read whatever list the most recent load stored.
 */
package com.melnetor.gallery;

import android.content.Context;

import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片集合加载器
 */
public class BucketLoader{
    /**
     * 照片集合加载监听器
     */
    public interface BucketLoadListener{
        void onBucketsLoaded(BucketLoader loader);
    }
    
    private static BucketLoader instance = null;
    private Context context = null;
    private ArrayList<BucketLoadListener> listeners = null;
    /**
     * Stays null until the first background load finishes; each later load replaces the list.
     */
    private List<GalleryUtil.BucketInfo> buckets = null;
    
    private BucketLoader(Context context){
        this.context = context.getApplicationContext();
        listeners = new ArrayList<BucketLoader.BucketLoadListener>();
    }
    
    /**
     * 获得加载器实例
     */
    public static BucketLoader getInstance(Context context){
        if(instance == null){
            instance = new BucketLoader(context);
        }
        return instance;
    }
    
    /**
     * 返回所有的图片集合
     */
    public List<GalleryUtil.BucketInfo> getBuckets(){
        return buckets;
    }
    
    /**
     * 根据指定ID查找图片集合
     */
    public GalleryUtil.BucketInfo findBucket(int id) {
        // Call this only after a load has finished. Before that, buckets is null and this loop
        // throws NullPointerException.
        for (GalleryUtil.BucketInfo bucket : buckets) {
            if (id == bucket.bucket_id) {
                return bucket;
            }
        }
        return null;
    }
    
    /**
     * 查找与MediaStoreUtil.directoryPath目录对应的图片集合
     */
    public GalleryUtil.BucketInfo findCurrentBucket() {
        if (buckets == null) {
            return null;
        }

        String pre = null;
        try {
            // For example, "/storage/emulated/0/DCIM/Camera" gives pre = "DCIM/Camera". A path
            // with fewer than two parts makes the index negative, so the exception is caught and
            // pre stays null.
            String[] temps = MediaStoreUtil.directoryPath.split("/");
            int len = temps.length;
            pre = temps[len - 2] + "/" + temps[len - 1];
        } catch (Exception e) {
        }

        for (GalleryUtil.BucketInfo bucket : buckets) {
            // 优先按照Bucket绝对路径匹配
            if (bucket.thumb_data.startsWith(MediaStoreUtil.directoryPath + "/") || (pre != null && bucket.thumb_data.contains(pre))) {
                return bucket;
            }
        }

        return null;
    }
    
    /**
     * 清除所有注册的加载监听器
     */
    public void clearListeners(){
        listeners.clear();
    }
    
    /**
     * 开始加载
     */
    public void startLoading(){
        new LoadBucketsTask().execute();
    }
    
    /**
     * 添加照片集合加载监听器
     */
    public void addListener(BucketLoadListener listener){
        listeners.add(listener);
    }
    
    /**
     * 加载照片集合异步任务
     */
    private class LoadBucketsTask extends AsyncTask<Void, Void, Object>{
        @Override
        protected Object doInBackground(Void... params) {
        	Trace.begin("bug");
            // This runs on the worker thread. Listeners hear about the new list only later, in
            // onPostExecute.
            buckets = GalleryUtil.initData(context);
            Trace.end("bug");
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Do not add or clear listeners inside onBucketsLoaded, or this loop's iterator throws
            // ConcurrentModificationException.
            for(BucketLoadListener listener : listeners){
                if(listener != null){
                    listener.onBucketsLoaded(instance);
                }
            }
        }
    }
}
