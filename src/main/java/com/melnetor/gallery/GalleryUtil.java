/*
 * Reads images and mp4 videos from the MediaStore, groups them into per-folder buckets plus a
 * virtual "all" bucket, and reshapes item lists into the rows or flat lists that gallery adapters
 * draw. getPhotos fills a caller-owned bucket map and "all" bucket that getVideos then extends, so
 * photos must be loaded first; getPhotos also replaces the "all" item list on each call. Date
 * grouping runs in two passes: one list splits items into same-day groups, and the other turns
 * those groups into header, camera, ad and three-photo rows. The single instance holds the
 * context, a memory cache, a disk cache of thumbnails and cached date strings. Thumbnails load on
 * AsyncTasks whose placeholder drawable keeps a weak link to the task, so a reused ImageView can
 * cancel or ignore an outdated load.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.melnetor.gallery.data.AdsTypeInfo;
import com.melnetor.gallery.data.CameraTypeInfo;
import com.melnetor.gallery.data.DateInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.cydelor.common.utils.ExifUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GalleryUtil {
    // Projection
    private static final String[] IMAGES = new String[]{MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME};

    /**
     * getVideos looks each column up by name and reads them in array order from index 1, so
     * reordering these entries changes which value lands in which field.
     */
    private static final String[] VIDEOS = new String[]{MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media._ID,
    };

    // Selection
    private static final String IMAGES_SELECTIONS = MediaStore.Images.Media.SIZE + ">0 and " + MediaStore.Images.Media.MIME_TYPE + " like ?";
    /**
     * Used with the LIKE clause before it, together with the size check, this keeps rows of any
     * image MIME type whose stored size is above zero.
     */
    private static final String[] IMAGES_SELECTION_ARGS = new String[]{"image/%"};

    private static final String VIDEO_SELECTIONS = MediaStore.Video.Media.SIZE + ">0 and " + MediaStore.Video.Media.MIME_TYPE + "=?";
    /**
     * Only rows whose MIME type is exactly video/mp4 match; getVideos also checks the file
     * extension afterwards.
     */
    private static final String[] VIDEO_SELECTION_ARGS = new String[]{"video/mp4"};

    public static final int SECONDS_IN_DAY = 60 * 60 * 24;
    /**
     * 1000 × 86,400 = 86,400,000 milliseconds.
     */
    public static final long MILLIS_IN_DAY = 1000L * SECONDS_IN_DAY;

    public static final int MAX_IMAGE_WIDTH = 1024;
    public static final int MAX_IMAGE_HEIGHT = 1024;

    /**
     * A folder of media items; getPhotos keeps innerItem newest first, and count is meant to track
     * innerItem.size() through every mutator below.
     */
    public static class BucketInfo implements Parcelable {
        public int bucket_id = -1;
        public String bucket_display_name = "";
        public String thumb_data = "";
        public int count = 0;
        public List<PhotoInfo> innerItem;
        public PhotoInfo cover;

        public BucketInfo() {
            innerItem = new ArrayList<PhotoInfo>();
        }

        /**
         * Compares with equals, so an item equal to one already present is ignored; count is
         * resynced from the list size every time, even when nothing was added.
         */
        public void addPhotoInfoIfAbsent(final PhotoInfo photoInfo) {
            if (null == innerItem) {
                innerItem = new ArrayList<PhotoInfo>();
            }
            if (!innerItem.contains(photoInfo)) {
                innerItem.add(photoInfo);
            }
            count = innerItem.size();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the Parcel constructor below. cover is never written, so
         * it is null after a round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(bucket_id);
            dest.writeInt(count);
            dest.writeString(bucket_display_name);
            dest.writeString(thumb_data);
            dest.writeList(innerItem);
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them; a new list is created first
         * because readList appends into an existing list.
         */
        public BucketInfo(Parcel in) {
            bucket_id = in.readInt();
            count = in.readInt();
            bucket_display_name = in.readString();
            thumb_data = in.readString();
            innerItem = new ArrayList<PhotoInfo>();
            in.readList(innerItem, PhotoInfo.class.getClassLoader());
        }

        public static final Parcelable.Creator<BucketInfo> CREATOR = new Parcelable.Creator<BucketInfo>() {
            public BucketInfo createFromParcel(Parcel in) {
                return new BucketInfo(in);
            }

            public BucketInfo[] newArray(int size) {
                return new BucketInfo[size];
            }
        };

        /**
         * Removes only the first equal item and stops, which also avoids touching the iterator
         * after the list has changed. Returns false when no item matches, and count is left
         * unchanged in that case.
         */
        public Boolean deletePhotoInfo(PhotoInfo data) {
            boolean ret = false;

            Iterator<PhotoInfo> it = innerItem.iterator();
            while (it.hasNext()) {
                PhotoInfo t = it.next();
                if (t.equals(data)) {
                    innerItem.remove(t);
                    count--;
                    ret = true;
                    break;
                }
            }

            return ret;
        }

        /**
         * Inserts before the first item with an older date_added, keeping newest-first order.
         * Example: dates [50, 30, 10] plus 40 gives [50, 40, 30, 10]. An item not newer than every
         * existing one, such as 5, or any item added to an empty list, is not inserted and the
         * method returns false.
         */
        public Boolean addPhotoInfo(PhotoInfo data) {
            boolean ret = false;

            int i = 0;
            for (PhotoInfo item : innerItem) {
                if (data.date_added > item.date_added) {
                    innerItem.add(i, data);
                    count++;
                    ret = true;
                    break;
                }
                i++;
            }

            return ret;
        }

        /**
         * Matches by file path (_data), not by equals. Example: paths [a, b, c] and a query for b
         * returns 1, and a missing path returns -1. A null _data on a stored item would throw.
         */
        public int getPosition(PhotoInfo data) {
            boolean ret = false;

            int i = 0;
            for (i = 0; i < innerItem.size(); i++) {
                if (innerItem.get(i)._data.equals(data._data)) {
                    ret = true;
                    break;
                }
            }

            return ret == true ? i : -1;
        }
    }

    /**
     * Cached pieces of today's date for getDateStrFromTime; they are cleared when the formatted
     * day changes, except strLanguage, which keeps the first language it saw.
     */
    Date currDate = new Date(System.currentTimeMillis());
    String currDateStr = null;
    String strCurrYear = null;
    String currMonth = null;
    String currDay = null;
    String strToday = null;
    String strYesterDay = null;
    String strLanguage = null;

    private Context mContext;
    /**
     * Holds at most 4096 units, measured in kilobytes by sizeOf below; it is filled only by
     * addBitmapToMemoryCache.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    static final boolean INIT_LRUCACHE = false;
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MB
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    public DiskLruCache mDiskCache;

    /**
     * The instance created by the first getInstance call; its context is kept for the life of the
     * process.
     */
    public static GalleryUtil mGalleryUtil;

    /**
     * Type 8 marks the camera entry, and a null item returns false.
     */
    public static boolean isTypeCamera(PhotoInfo p) {
        boolean ret = false;
        // 8: camera item type
        if (p != null && p.getType() == 8) {
            ret = true;
        }
        return ret;
    }

    /**
     * Runs one bucket query, then one photo query per bucket through the overload below. Buckets
     * with no JPEG photos are dropped, and each kept bucket's thumbnail is its newest photo,
     * because that query sorts by date descending.
     */
    public static ArrayList<BucketInfo> initData(Context context) {
        ContentResolver cr = context.getContentResolver();
        // Prefixing the first projection column with "distinct" makes the provider's SELECT return
        // each bucket id and name pair once.
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        "distinct " + MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null,
                null,
                null);
        ArrayList<BucketInfo> list = new ArrayList<GalleryUtil.BucketInfo>();

        if (null == cursor) {
            return list;
        }

        int count = cursor.getCount();

        cursor.moveToFirst();

        for (int i = 0; i < count; i++) {
            BucketInfo m = new BucketInfo();
            m.bucket_id = cursor.getInt(0);
            m.bucket_display_name = cursor.getString(1);
            m.innerItem = initData(cr, m.bucket_id);
            m.count = m.innerItem.size();
            // For an empty bucket, thumb_data is set to null but the bucket is never added to the
            // list.
            if (m.count == 0) {
                m.thumb_data = null;
            } else {
                m.thumb_data = m.innerItem.get(0)._data;
                list.add(m);
            }
            cursor.moveToNext();
        }

        try {
            cursor.close();
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Returns the JPEG photos of one bucket, newest first. A SQLiteException or a null cursor
     * yields an empty list rather than an error.
     */
    public static List<PhotoInfo> initData(ContentResolver cr, int dir_id) {
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        Cursor cursor = null;

        try {
            cursor = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.MIME_TYPE + "='image/jpeg' and " + MediaStore.Images.Media.BUCKET_ID + "=?",
                    new String[]{String.valueOf(dir_id)},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PhotoInfo info = new PhotoInfo();
                info._data = cursor.getString(0);
                info.date_added = cursor.getLong(1);
                info._id = cursor.getInt(2);
                info._bucket_id = dir_id;
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Returns null when the query yields no cursor or an empty cursor.
     */
    public static PhotoInfo getPhotoInfoFromUri(Uri uri, ContentResolver cr) {
        // The item is built before the query, but it is returned only when the cursor has a first
        // row.
        PhotoInfo m = new PhotoInfo();
        Cursor cursor = cr.query(uri,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media._ID},
                null, null, null);

        if (null == cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
            }

            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        m._data = cursor.getString(0);
        m.date_added = cursor.getLong((1));
        m._id = cursor.getInt(2);

        try {
            cursor.close();
        } catch (Exception e) {
        }

        return m;
    }

    /**
     * Builds the bucket list from one image query sorted newest first, so every list and thumbnail
     * ends up in that order. mBucketCache maps bucket id to bucket and may be reused across calls;
     * the returned list begins with the virtual "all" bucket at index 0, followed by the buckets
     * in first-seen order.
     */
    public static List<BucketInfo> getPhotos(final Context context, Map<Integer, BucketInfo> mBucketCache, BucketInfo all) {
        ContentResolver cr = context.getContentResolver();

        List<BucketInfo> dirlist = new ArrayList<BucketInfo>();

        Cursor cursor = null;

        try {
            cursor = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, //数据库查询
                    IMAGES,
                    IMAGES_SELECTIONS,
                    IMAGES_SELECTION_ARGS,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");

        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }

        // A failed query is logged and then produces an empty list here, with no "all" bucket.
        if (cursor == null)
            return dirlist;


        int count = cursor.getCount();
        int cnt = 0;
        if (mBucketCache == null)
            mBucketCache = new HashMap<Integer, BucketInfo>();

        // The do-while below reads the current row before advancing, so the cursor must sit on the
        // first row; count > 0 guards the empty case.
        cursor.moveToFirst();
        if (all == null) {
            all = new BucketInfo();
        }

        all.bucket_display_name = context.getResources().getString(R.string.gallery_string_allphoto_bucketname);
        // Negative id used for the virtual bucket that holds every photo; its item list is
        // replaced on each call, but its thumbnail is set only while it is still empty.
        all.bucket_id = -4097; // 虚拟目录id
        all.innerItem = new ArrayList<PhotoInfo>();
        try {
            if (count > 0) {
                do {
                    PhotoInfo tmpInfo = new PhotoInfo();

                    tmpInfo._data = cursor.getString(0);
                    tmpInfo.date_added = cursor.getLong((1));
                    tmpInfo._id = cursor.getInt(2);

                    int dir_id = cursor.getInt(3);
                    tmpInfo._bucket_id = dir_id;
                    String dir_name = cursor.getString(4);
                    tmpInfo.mName = cursor.getString(5);

                    // The first photo seen for a bucket is its newest, so it also becomes the
                    // bucket's thumbnail.
                    if (!mBucketCache.containsKey(dir_id)) {
                        BucketInfo mini = new BucketInfo();
                        mini.bucket_display_name = dir_name;
                        mini.bucket_id = dir_id;
                        mini.thumb_data = tmpInfo._data;
                        mini.innerItem = new ArrayList<PhotoInfo>();
                        mini.innerItem.add(tmpInfo);
                        mini.count = mini.innerItem.size();

                        mBucketCache.put(dir_id, mini);
                        dirlist.add(mini);
                    } else {
                        int zindex = 0;
                        // The bucket is removed from the cache and the list, then put back at the
                        // same list index. A bucket cached by an earlier call but not yet in this
                        // call's list gets zindex 0 and moves to the front, keeping its earlier
                        // items as well.
                        BucketInfo mini = mBucketCache.remove(dir_id);
                        if (dirlist.contains(mini)) {
                            zindex = dirlist.indexOf(mini);
                            dirlist.remove(zindex);
                        }

                        mini.bucket_display_name = dir_name;
                        mini.bucket_id = dir_id;
                        mini.innerItem.add(tmpInfo);
                        mini.count = mini.innerItem.size();

                        mBucketCache.put(dir_id, mini);
                        dirlist.add(zindex, mini);
                    }

                    // Only the first photo, which is the newest, sets the "all" thumbnail when
                    // that field is empty.
                    if (TextUtils.isEmpty(all.thumb_data)) {
                        all.thumb_data = tmpInfo._data;
                    }
                    all.innerItem.add(tmpInfo);
                    cnt++;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // The cursor is closed and the progress count (rows read versus total) is sent as an
            // event before the exception is rethrown to the caller.
            try {
                cursor.close();
            } catch (Exception e1) {
            }
            OnEvent.onEvent(context, "debug_gallery_photos_cursor_" + cnt + ":" + count);
            throw e;
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        all.count = cnt;

        // The two counts differ only if moveToNext stopped early; the mismatch is reported as an
        // analytics event and the list is still returned.
        if (cnt != count) {
            OnEvent.onEvent(context, "debug_gallery_photos_" + cnt + ":" + count);
        }
        dirlist.add(0, all);

        return dirlist;
    }

    /**
     * Merges mp4 videos into the given "all" bucket and the per-bucket cache, sorted by date added
     * ascending. addPhotoInfoIfAbsent skips items already present by equals, so repeated scans do not
     * duplicate them.
     */
    public static void getVideos(final ContentResolver cr, Map<Integer, BucketInfo> mBucketCache, BucketInfo all) {
        // A new "all" bucket or map created here exists only inside this call, so the caller sees
        // only the objects it passed in.
        if (all == null) {
            all = new BucketInfo();
        }

        if (mBucketCache == null) {
            mBucketCache = new HashMap<Integer, BucketInfo>();
        }

        Cursor cursor = null;

        try {
            cursor = cr.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, //数据库查询
                    VIDEOS,
                    VIDEO_SELECTIONS,
                    VIDEO_SELECTION_ARGS,
                    MediaStore.Video.Media.DATE_ADDED);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (cursor == null)
            return;

        // continue inside this do-while jumps to the moveToNext condition, so skipped rows still
        // advance the cursor.
        if (cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(VIDEOS[0]));
                if (path == null) {
                    continue;
                }
                // Rows whose file is missing or unreadable on disk are skipped, even when the
                // MediaStore still lists them.
                File file = new File(path);
                // if file don't exists, don't add it
                if (!file.exists() || !file.canRead()) {
                    continue;
                }

                // skip isnot mp4 video
                if (path != null && !path.toLowerCase().endsWith("mp4")) {
                    continue;
                }

                // i starts at 1 because VIDEOS[0] (the path) was read above; each read below uses
                // the next entry of VIDEOS in turn.
                int i = 1;
                String display_name = cursor.getString(cursor.getColumnIndex(VIDEOS[i++]));
                String title = cursor.getString(cursor.getColumnIndex(VIDEOS[i++]));
                int bucket_id = cursor.getInt(cursor.getColumnIndex(VIDEOS[i++]));
                String bucket_display_name = cursor.getString(cursor.getColumnIndex(VIDEOS[i++]));
                String mime_type = cursor.getString(cursor.getColumnIndex(VIDEOS[i++]));
                long date_added = cursor.getLong(cursor.getColumnIndex(VIDEOS[i++]));
                long date_modified = cursor.getLong(cursor.getColumnIndex(VIDEOS[i++]));

                float latitude = cursor.getFloat(cursor.getColumnIndex(VIDEOS[i++]));
                float longitude = cursor.getFloat(cursor.getColumnIndex(VIDEOS[i++]));
                long size = cursor.getLong(cursor.getColumnIndex(VIDEOS[i++]));
                long duration = cursor.getLong(cursor.getColumnIndex(VIDEOS[i++]));
                String resolution = cursor.getString(cursor.getColumnIndex(VIDEOS[i++]));
                int id = cursor.getInt(cursor.getColumnIndex(VIDEOS[i++]));

                VideoInfo video = new VideoInfo();
                video._data = path;
                video.mName = display_name;
                video._bucket_id = bucket_id;

                video.date_added = date_added;
                video.setSize(size);
                video.setDuration(duration);
                video._id = id;

                try {
                    int width;
                    int height;
                    // Resolution is "WIDTHxHEIGHT". Example: "1920x1080" gives width 1920 and
                    // height 1080; an empty or x-less value gives 0 × 0, and a non-number part
                    // throws, is logged and leaves both setters uncalled.
                    if (!TextUtils.isEmpty(resolution) && resolution.contains("x")) {
                        String[] temp = resolution.split("x");

                        width = Integer.valueOf(temp[0]);
                        height = Integer.valueOf(temp[1]);
                    } else {
                        width = 0;
                        height = 0;
                    }
                    video.setWidth(width);
                    video.setHeight(height);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Videos are appended to the end of each list in query order, not merged by date
                // with photos already present.
                all.addPhotoInfoIfAbsent(video);
                BucketInfo bi = mBucketCache.get(bucket_id);
                if (bi != null) {
                    bi.addPhotoInfoIfAbsent(video);

                } else {  // 新增分组
                    // A bucket holding only videos is added to the map but not to any bucket list
                    // returned by getPhotos.
                    BucketInfo mini = new BucketInfo();
                    mini.bucket_display_name = bucket_display_name;
                    mini.bucket_id = bucket_id;
                    mini.thumb_data = video._data;
                    mini.innerItem = new ArrayList<PhotoInfo>();
                    mini.addPhotoInfoIfAbsent(video);
                    bi = mBucketCache.get(bucket_id);
                    mBucketCache.put(bucket_id, mini);
                }
            } while (cursor.moveToNext());
        }

        try {
            cursor.close();
        } catch (Exception e) {
        }

    }

    /**
     * Looks up the MediaStore id by exact file path, deletes that row through its content URI,
     * then deletes the file itself. Only the first matching row is removed.
     */
    public static void DeleteImage(final String path, final ContentResolver mContentResolver) {
        String[] project = new String[]{MediaStore.Images.Media._ID};

        String selection = MediaStore.Images.Media.DATA + " = ?";

        String[] selectionArgs = new String[]{path};

        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, selection, selectionArgs, null);

        if (cursor.moveToFirst()) {

            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

            Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            mContentResolver.delete(photoUri, null, null);
        }

        cursor.close();
        // The file is deleted even when no MediaStore row matched the path.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return;

    }

    /**
     * Creates the instance on first use; later calls return it and ignore their context argument.
     */
    public static GalleryUtil getInstance(Context context) {
        if (mGalleryUtil == null)
            mGalleryUtil = new GalleryUtil(context);
        return mGalleryUtil;
    }

    /**
     * Memory cache max is 4*1024 in the units sizeOf returns, kilobytes, since bitmapSizeKb
     * divides bytes by 1024.
     */
    private GalleryUtil(Context context) {
        mContext = context;
        // 初始化内存缓存
        mMemoryCache = new LruCache<String, Bitmap>(4 * 1024) {
            // 测量每个项目
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Example: a 120 × 120 ARGB_8888 bitmap has 480 row bytes, so 480 × 120 / 1024 =
                // 56 KB. Bitmaps under 1 KB count as 0 because of integer division.
                return bitmapSizeKb(key, value);
            }

            protected int bitmapSizeKb(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        // 初始化磁盘缓存
        mDiskCache = DiskLruCache.openCache(context, DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR), DISK_CACHE_SIZE);
    }

    /**
     * Loads one thumbnail off the main thread. It tries the disk cache first, then decodes with
     * EXIF handling at 120 × 120, then a plain decode of the same size. A freshly decoded result
     * goes only to the disk cache, not to the memory cache.
     */
    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String uri;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // 后台进行图片的加载
        @Override
        protected Bitmap doInBackground(String... params) {
            // uri is stored here so cancelPotentialWork can compare it. Until this runs, a queued
            // task still has null in uri.
            uri = params[0];
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = null;
            // mDiskCache can be null when opening the disk cache failed, in which case every load
            // decodes from the file.
            if (null != mDiskCache) {
                bitmap = mDiskCache.get(uri);
            }

            // 第一次加载或者磁盘缓存中被剔除
            if (bitmap == null) {
                // 创建Bitmap对象,根据图片的url
                bitmap = getBmp(uri);
                if (bitmap == null) {
                    bitmap = BitmapUtils.decodeFile(uri, 120, 120);
                }
                // 把bitmap保存在磁盘缓存中
                addBitmapToCache(uri, bitmap);
            }
            return bitmap;
        }

        // 设置Bitmap
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A cancelled task drops its result so it never replaces a newer image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                // The view is set only while its current drawable still points to this task; a
                // recycled view that started another load keeps that newer load.
                final ImageView imageView = imageViewReference.get();
                //渐变
                if (this == getBitmapWorkerTask(imageView)
                        && imageView != null) {
                    // Cross-fades over 300 ms from transparent to the bitmap instead of swapping
                    // the image abruptly.
                    final TransitionDrawable drawable = new TransitionDrawable(
                            new Drawable[]{new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(
                                    bitmap)});
                    drawable.setCrossFadeEnabled(true);
                    imageView.setImageDrawable(drawable);
                    drawable.startTransition(300);
                }
            }
        }
    }

    /**
     * Placeholder drawable that ties an ImageView to its pending task. The reference is weak, so
     * the drawable does not keep a finished task alive, and getTask returns null once the task has
     * been collected.
     */
    static class AsyncBitmapDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncBitmapDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * The placeholder drawable holds the task reference used to detect and cancel outdated loads.
     * With no usable placeholder, the task is attached through an empty drawable.
     */
    public void loadBitmap(String uri, ImageView imageView, Bitmap loading) {

        // A new task starts only when the view is not already loading the same uri.
        if (cancelPotentialWork(uri, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            if (loading != null && !loading.isRecycled()) {
                final AsyncBitmapDrawable asyncDrawable = new AsyncBitmapDrawable(mContext.getResources(), loading, task);
                imageView.setImageDrawable(asyncDrawable);
            } else {
                imageView.setImageDrawable(new AsyncBitmapDrawable(mContext.getResources(), null, task));
            }
            // execute must follow setImageDrawable so that the view already points to this task
            // when onPostExecute checks it.
            task.execute(uri);
        }
    }

    /**
     * Returns false when the view's current task is loading the same uri, so the caller skips it.
     * Otherwise any older task is cancelled and true is returned. A task still queued has a null
     * uri, so it is cancelled even for the same uri.
     */
    public static boolean cancelPotentialWork(String uri, ImageView imageView) {

        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String dataUrl = bitmapWorkerTask.uri;
            if (uri.equals(dataUrl)) {
                return false;
            } else {
                // 如果加载的不是同一个uri，取消之前的任务
                bitmapWorkerTask.cancel(true);
            }
        }
        return true;
    }

    /**
     * Returns null for a null view, for any drawable that is not an AsyncBitmapDrawable, and once
     * the weak task reference has been cleared.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncBitmapDrawable) {
                final AsyncBitmapDrawable asyncDrawable = (AsyncBitmapDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public Bitmap getBitmapFromMemCache(final String url) {
        return mMemoryCache.get(url);
    }

    /**
     * Decodes at most 120 × 120 with EXIF handling; BitmapWorkerTask falls back to a plain decode
     * when this returns null.
     */
    public Bitmap getBmp(String uri) {
        Bitmap bm = null;

        // 压缩实际显示的宽高
        int width = 120;
        int height = 120;

        bm = BitmapUtils.decodeFileWithExif(uri, width, height, false);

        return bm;
    }

    /**
     * Writes only to the disk cache; the memory cache must be filled through
     * addBitmapToMemoryCache.
     */
    public void addBitmapToCache(final String url, final Bitmap bitmap) {
        addBitmapToDiskCache(url, bitmap);

        // 需要根据实际情况决定什么时候把这个bitmap加到内存缓存中
    }

    /**
     * Puts only when the key is absent and both url and bitmap are non-null, so the first bitmap
     * stored for a url stays until eviction. Exceptions from put are logged rather than thrown.
     */
    public void addBitmapToMemoryCache(final String url, final Bitmap bitmap) {
        // 这个方法在不同的线程间共享资源
        synchronized (mMemoryCache) {
            try {
                if (getBitmapFromMemCache(url) == null && url != null && bitmap != null) {
                    mMemoryCache.put(url, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addBitmapToDiskCache(final String url, final Bitmap bitmap) {
        // mDiskCache may be null when opening failed; this is checked as in doInBackground.
        if (null != mDiskCache && null == mDiskCache.get(url) && url != null && bitmap != null) {
            // Skips urls already cached, so an existing disk entry is never overwritten.
            mDiskCache.put(url, bitmap);
        }
    }

    /**
     * Turns same-day groups into adapter rows: a date header row per group, then rows of up to
     * three items. With isCamera, a camera row holding up to two of the first group's photos and
     * an ad row follow the first header. Those two photos are removed from the caller's list. Each
     * group must be non-empty, since its first item supplies the header date.
     */
    public static ArrayList<ArrayList<PhotoInfo>> FormatePhotoInfoListFromSplitedListForAdapter(ArrayList<ArrayList<PhotoInfo>> arrList, boolean isCamera) {
        ArrayList<ArrayList<PhotoInfo>> al = new ArrayList<ArrayList<PhotoInfo>>();

        // 为虚拟对象插槽
        if (arrList.size() == 0) {
            // With no groups at all, the camera and ad rows are still produced, so the camera
            // entry stays visible in an empty gallery.
            if (isCamera) {
                ArrayList<PhotoInfo> tempArrlist = new ArrayList<PhotoInfo>();
                // 相机按钮
                tempArrlist.add(new CameraTypeInfo());
                al.add(tempArrlist);

                // 内置广告
                tempArrlist = new ArrayList<PhotoInfo>();
                tempArrlist.add(new AdsTypeInfo());
                al.add(tempArrlist);
            }
        }

        // 按分组顺序进行分割
        for (int i = 0; i < arrList.size(); i++) {
            ArrayList<PhotoInfo> subSubList = arrList.get(i);
            // 日期分组
            ArrayList<PhotoInfo> tempArrlist = new ArrayList<PhotoInfo>();
            tempArrlist.add(new DateInfo(subSubList.get(0).date_added));
            al.add(tempArrlist);

            // 相机开启时，第一个日期分组后放置相机按钮（带前两张图片）和广告
            if (isCamera && al.size() == 1) {
                // al.size() is 1 only right after the first header row, so the camera and ad rows
                // appear once, under the first group.
                tempArrlist = new ArrayList<PhotoInfo>();

                tempArrlist.add(new CameraTypeInfo());

                for(int ii = 0;ii< 2;ii++){
                    if(subSubList.size() > 0){
                        PhotoInfo info = subSubList.remove(0);
                        if(info != null){
                            tempArrlist.add(info);
                        }
                    }
                }
                al.add(tempArrlist);

                // 内置广告组
                tempArrlist = new ArrayList<PhotoInfo>();
                tempArrlist.add(new AdsTypeInfo());
                al.add(tempArrlist);
            }

            // 分割子列表，每行3个
            for (int j = 0; j * 3 < subSubList.size(); j++) {
                // Example: seven photos with the camera on lose two to the camera row; the
                // remaining five become rows [p3, p4, p5] and [p6, p7], because j runs while j × 3
                // < 5.
                ArrayList<PhotoInfo> puzzles = new ArrayList<PhotoInfo>();
                for (int k = 0; k < 3; k++) {
                    int index = j * 3 + k;
                    if(index >= subSubList.size()) break;
                    puzzles.add(subSubList.get(index));
                }
                al.add(puzzles);
            }
        }

        return al;
    }

    /**
     * Returns the display width divided by 44 with integer division. Example: 1080 / 44 = 24
     * pixels.
     */
    public int getPhotoListViewDividerHeight(Activity act){
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = act.getWindowManager().getDefaultDisplay().getWidth();
        int div = 44;

        float dividerHeight = (height / div);
        return (int)dividerHeight;
    }

    /**
     * 是否为日期行
     */
    public static boolean IsPhotoDateInfoLine(ArrayList<PhotoInfo> arrli) {
        if (arrli.size() > 0) {
            // 4: date item type
            return 4 == arrli.get(0).getType();
        }

        // An empty row counts as a date line; the video and photo checks below also return true
        // when empty.
        return true;
    }

    /**
     * Type 2 marks a video item.
     */
    public static boolean IsVideoInfoLine(ArrayList<PhotoInfo> arrli) {
        if (arrli.size() > 0) {
            // 2: video item type
            return 2 == arrli.get(0).getType();
        }

        return true;
    }

    /**
     * Type 1 marks a photo item.
     */
    public static boolean IsPhotoInfoLine(ArrayList<PhotoInfo> arrli) {
        if (arrli.size() > 0) {
            // 1: photo item type
            return 1 == arrli.get(0).getType();
        }

        return true;
    }

    /**
     * Treats path first as an asset name, then as a file path, each decoded within 1024 × 1024. An
     * IOException from the asset step, or a null decode, falls through to the file step, and the
     * file step returns null on any failure.
     */
    public Bitmap loadImage(String path) {
        Bitmap bm = null;
        try {
            AssetManager assetManager = mContext.getAssets();
            InputStream is = assetManager.open(path);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // This bounds pass moves the stream forward, so the stream is reopened for the next
            // decode.
            BitmapFactory.decodeStream(is, null, opts);   // 其实并不会返回一个bitmap
            is.close();
            is = assetManager.open(path);
            bm = BitmapUtils.decodeStreamSampled(is, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
            is.close();

            if (bm != null) {
                return bm;
            }
        } catch (IOException e) {
        }

        // Reached when the asset is missing or decoded to null.
        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            ExifUtils.getRotation(path);

            bm = BitmapUtils.decodeFile(path, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
        } catch (Exception e) {
        }
        return bm;
    }

    // 对系统语言做兼容
    public String getDateStrFromTime(long time){
        // Labels a date_added time as today, yesterday, or a localized string with the first
        // letter capitalized, formatted from the current-year or other-year pattern resource.
        // Takes milliseconds and uses the first configured locale when there is one.
        String dateStr;
        Resources res = mContext.getResources();
        // 默认locale
        Configuration config = res.getConfiguration();
        Locale locale = Locale.getDefault();
        // From Android 7.0 the configuration holds a locale list whose first entry is preferred;
        // older releases expose a single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // >7.0 的locale分析
            if(config.getLocales().size() != 0 ){
                Locale locale2 = config.getLocales().get(0);
                if(locale2 != null){
                    locale = locale2;
                }
            }
        }else {
            if(config.locale != null){
                locale = config.locale;
            }
        }

        Date now = new Date(System.currentTimeMillis());
        // When the day formatted now differs from the cached one, every cached piece is cleared so
        // today and yesterday are computed again after midnight.
        if (currDateStr != null && !currDateStr.equals(new SimpleDateFormat("yyyy-MM-dd",locale).format(now))) {
            currDateStr = strCurrYear = currMonth = currDay = strToday = strYesterDay = null;
        }
        currDate = now;
        if(TextUtils.isEmpty(currDateStr)) {
            currDateStr = new SimpleDateFormat("yyyy-MM-dd",locale).format(currDate);
        }

        if(TextUtils.isEmpty(strLanguage)){
            strLanguage = locale.getLanguage();
        }

        if (TextUtils.isEmpty(strCurrYear)) {
            strCurrYear = currDateStr.split("-")[0];
        }

        if (TextUtils.isEmpty(currMonth)) {
            currMonth = currDateStr.split("-")[1];
        }

        if (TextUtils.isEmpty(currDay)) {
            currDay = currDateStr.split("-")[2];
        }

        if (TextUtils.isEmpty(strToday)) {
            strToday = strCurrYear + "-" + currMonth + "-" + currDay;
        }

        // Yesterday is computed as now minus 24 hours and formatted, so month and year boundaries
        // are handled by the date arithmetic rather than by string edits.
        if (TextUtils.isEmpty(strYesterDay)) {
            // 前一天的日期，跨月及补零由SimpleDateFormat处理
            strYesterDay = new SimpleDateFormat("yyyy-MM-dd", locale).format(new Date(currDate.getTime() - MILLIS_IN_DAY));
        }


        // 生成日期字符串
        Date dateFromTime = new Date(time);
        // This comparison string uses the default locale while the cached strings use the
        // configuration locale, and the two must produce matching digits for the today and
        // yesterday checks.
        String dateFormatStr = new SimpleDateFormat("yyyy-MM-dd").format(dateFromTime);

        String useFormat = null;
        if (strToday.equals(dateFormatStr)) {
            dateStr = res.getString(R.string.gallery_today);

        } else if (strYesterDay.equals(dateFormatStr)) {
            dateStr =  mContext.getString(R.string.gallery_yesterday);
        } else if (strCurrYear.equals(dateFormatStr.split("-")[0])) {
            useFormat = mContext.getString(R.string.gallery_currYear_format_str);
            dateStr = captureName(new SimpleDateFormat(useFormat,locale).format(dateFromTime));
            // For Portuguese, "-feira" is removed from weekday names to shorten the label.
            if (strLanguage.equalsIgnoreCase("pt")) {
                dateStr = dateStr.replace("-feira", "");
            }

        } else {
            useFormat = mContext.getString(R.string.gallery_otherYear_format_str);
            dateStr = captureName(new SimpleDateFormat(useFormat,locale).format(dateFromTime));
            if (strLanguage.equalsIgnoreCase("pt")) {
                dateStr = dateStr.replace("-feira", "");
            }
        }
        // Falls back to the plain formatted date when capitalizing and trimming left an empty
        // label.
        if(TextUtils.isEmpty(dateStr) && useFormat != null){
            dateStr = new SimpleDateFormat(useFormat,locale).format(dateFromTime);
        }
        return dateStr;
    }

    /**
     * Uppercases only the first character. Example: "monday, 3" becomes "Monday, 3". An empty
     * string throws inside the try and is returned unchanged, and null is returned as null.
     */
    public static String captureName(String name) {
        try {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        } catch (Exception e) {

        }
        return name;
    }

    /**
     * 判断两个整秒的参数是否在同一天
     * @param op 最后面的照片
     * @param tp 最前面的照片
     */
    public static boolean isSameDayOfMillis(final long op, final long tp)
    {
        // Both arguments are multiplied by 1000 before the local-day comparison, so they are taken
        // as seconds. The range check compares their raw difference with MILLIS_IN_DAY.
        final long ldt = op - tp;
        return (ldt < MILLIS_IN_DAY) && (ldt > -1 * MILLIS_IN_DAY) && (toDay(op * 1000) == toDay(tp*1000));
    }

    private static long toDay(long millis) {
        // Shifts UTC millis by the default zone offset, then integer-divides by a day. Example:
        // 86,400,000 at offset 0 gives day 1, while at offset −3,600,000 it gives (86,400,000 −
        // 3,600,000) / 86,400,000 = 0.
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
    }

    /**
     * Items must be ordered so that same-day items sit next to each other. Each item is compared
     * with the first item of the current group, not with its neighbour. Example: days A, A, B, A
     * give three groups [A, A], [B], [A].
     */
    public static ArrayList<ArrayList<PhotoInfo>> SplitPhotoInfoListByDate(List<PhotoInfo> arrList) {
        ArrayList<ArrayList<PhotoInfo>> returnList = new ArrayList<ArrayList<PhotoInfo>>();

        ArrayList<PhotoInfo> subList = new ArrayList<PhotoInfo>();

        // Starting from 0, the first item opens a group unless it falls on the same local day as
        // time 0.
        long tempLast = 0L;

        for (int i = 0, index = -1; i < arrList.size(); i++) {
            long now = arrList.get(i).date_added;
            if(!isSameDayOfMillis(tempLast,now)){   // 如果不是同一天
                index++;
                returnList.add(new ArrayList<PhotoInfo>());
                tempLast = now;
            }
            // Guards the case where the first items share the day of time 0: no group exists yet
            // and those items are dropped.
            if(index > -1 && returnList.size() > 0) {
                returnList.get(index).add(arrList.get(i));
            }
        }

        return returnList;
    }

    /**
     * Builds a flat list for a grid: optional camera item first, then each photo, and before each
     * one any view-type-16 item whose position equals the running span total. The trailing loop
     * checks the final position for a non-empty list.
     */
    public static ArrayList<PhotoInfo> collectPhotoInfos(Property property,Context context,List<PhotoInfo> arrList,boolean iscmaera){
        ArrayList<PhotoInfo> returnList = new ArrayList<>();

        // position is the running total of span sizes before the next item. Inserted items do not
        // add to it, so their positions are counted in photo spans.
        int position = 0;
        boolean enableCamera = false;
        if(property != null) {
            enableCamera = property.enableCamera;
        }

        if(enableCamera){
            CameraTypeInfo cameraTypeInfo =new CameraTypeInfo();
            returnList.add(0,cameraTypeInfo);
            // With the camera on, the first check happens at the camera's span size instead of 0.
            position += cameraTypeInfo.getSpanSize();
        }

        // 16: view type of items inserted into the photo flow
        if(arrList.isEmpty()){
            // With no photos, only items registered at the current position (0, or the camera's
            // span) are added.
            if(property != null){
                for(AbstractTypeItem abstractTypeItem : property.iTypeItemList){
                    if(abstractTypeItem.getViewType() == 16){
                        if(position == abstractTypeItem.getPosition()){
                            PhotoInfo pInfo = abstractTypeItem.createPhotoInfo();
                            if(pInfo != null) {
                                returnList.add(pInfo);
                            }
                        }
                    }
                }
            }
        }else{
            // Each matching inserted item goes before the photo at that span position, and several
            // items with the same position are all inserted in list order.
            for(PhotoInfo photoInfo : arrList){
                if(property != null){
                    for(AbstractTypeItem abstractTypeItem : property.iTypeItemList){
                        if(abstractTypeItem.getViewType() == 16){
                            if(position == abstractTypeItem.getPosition()){
                                PhotoInfo pInfo = abstractTypeItem.createPhotoInfo();
                                if(pInfo != null) {
                                    returnList.add(pInfo);
                                }
                            }
                        }
                    }
                }
                returnList.add(photoInfo);
                position += photoInfo.getSpanSize();
            }


        }
        // Handles items whose position equals the total span of every photo, placing them after
        // the last photo. The empty-list case was already covered above, so nothing is inserted
        // twice.
        if(property != null && !arrList.isEmpty()){
            for(AbstractTypeItem abstractTypeItem : property.iTypeItemList){
                if(abstractTypeItem.getViewType() == 16){
                    if(position == abstractTypeItem.getPosition()){
                        PhotoInfo pInfo = abstractTypeItem.createPhotoInfo();
                        if(pInfo != null) {
                            returnList.add(pInfo);
                        }
                    }
                }
            }
        }

        return returnList;
    }
}
