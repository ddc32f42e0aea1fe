/*
 * Serves Android's media store to tests from an in-memory SQLite table named images, registered as
 * a content provider under MediaStore's authority. It answers query, insert, update and delete
 * made through the app's content resolver. Tests call install first, then addPhoto for each
 * picture; addPhoto writes a real JPEG under the app's files directory and inserts its row. Every
 * uri maps to the same table, so each query sees all rows.
 */
package com.melnetor.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The device's media store for tests: one images table behind the "media" authority. */
public class MediaStoreRule extends ContentProvider {

    /**
     * Created in onCreate with no file path, so its rows live only in memory for this provider
     * instance.
     */
    private SQLiteDatabase db;

    /**
     * Each call creates and registers a new provider whose table starts empty. The FileProvider
     * cache is cleared first for the same per-test reason.
     */
    public static void install() throws Exception {
        forgetFileProviderRoots();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreRule.class).create(info);
    }

    /** FileProvider keeps the folders of the first test's app for the run; each test's app has its own. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map in androidx FileProvider, so it is reached by reflection
        // and read with a null target.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Writes a small JPEG under the app's files and adds it to the store in the given album. */
    public static String addPhoto(Context context, String album, int bucketId, long dateAdded) throws Exception {
        // mkdirs returns false when the folder already exists; only the folder's presence matters
        // here.
        File dir = new File(context.getFilesDir(), album);
        dir.mkdirs();
        // The name comes from dateAdded, so two photos with the same date in one album share one
        // file while each gets its own row.
        File file = new File(dir, "IMG_" + dateAdded + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap compressed at quality 90 gives a real JPEG that image decoders can
            // open.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The size is read after the stream has closed, so it matches the bytes written.
        v.put(MediaStore.Images.Media.SIZE, file.length());
        // The resolver routes this insert by the media authority to this provider's insert.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        // Column names follow the MediaStore columns the gallery reads. Some are never filled by
        // addPhoto and stay null: title, datetaken, orientation, latitude and longitude.
        db.execSQL("create table images (_id integer primary key, _data text, date_added integer, bucket_id integer,"
                + " bucket_display_name text, _display_name text, mime_type text, _size integer, title text,"
                + " datetaken integer, orientation integer, latitude real, longitude real)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The uri is ignored; no grouping or having clause is applied.
        return db.query("images", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the uri; db.insert returns -1 on failure, and that value would
        // then appear in the uri.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }
}
