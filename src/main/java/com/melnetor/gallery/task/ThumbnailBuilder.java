package com.melnetor.gallery.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import com.melnetor.gallery.Variables;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.util.AlbumUtil;
import com.melnetor.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailBuilder {

    private Context mContext;
    private File mFileCacheDir;

    String[] thumbColumns = new String[] {
            MediaStore.Images.Media.DATA, MediaStore.Video.Thumbnails.VIDEO_ID
    };

    public ThumbnailBuilder(Context context) {
        mContext = context;
        mFileCacheDir = Variables.thumbnailCacheDir;
    }

    public String createThumbnailForImage(String filename) {

        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        File file = new File(filename);
        if (!file.exists()) {
            // A missing file returns the path itself rather than null; only an empty name gives
            // null.
            return filename;
        }
        // to locate the cached image file.
        File thumbnail = randomCacheImagePath(mFileCacheDir, filename);
        if (thumbnail.exists()) {// from cached
            return thumbnail.getAbsolutePath();
        }

        // To scale down image data.
        Bitmap backup = BitmapUtils.decodeSampledFile(filename, 720, 1280);
        if (backup == null) {
            return filename;
        }

        // compress the thumbnail if the length is larger than 200K
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        backup.compress(CompressFormat.JPEG, quality, out);
        // Steps quality down by 10 until the JPEG fits in 200 KB (200 << 10 = 204800 bytes); at
        // quality 0 the loop stops even if still larger, so the written file may exceed the limit.
        while (out.toByteArray().length > 200 << 10 && quality > 0) {
            out.reset();
            quality -= 10;
            backup.compress(CompressFormat.JPEG, quality, out);
        }
        try {
            out.close();
        } catch (IOException e) {
            // ignore
        }

        try {
            // Creates the cache file before writing; on failure the caller gets the source path,
            // not a thumbnail.
            thumbnail.createNewFile();
        } catch (Exception e) {
            return filename;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(thumbnail);
            os.write(out.toByteArray());
        } catch (Exception e) {
            // A failed write removes the partial file so the exists() check does not later return
            // it as a hit.
            thumbnail.delete();
            return filename;
        } finally {
            if (os != null) {
                try {
                    os.flush();
                } catch (IOException e) {
                    // ignore
                }
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return thumbnail.getAbsolutePath();
    }

    public String createThumbnailForVideo(String filename) {
        // to check whether the filename is valid
        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        // to locate the cached image file.
        File thumbnail = randomCacheImagePath(mFileCacheDir, filename);
        if (thumbnail.exists()) {// from cached
            return thumbnail.getAbsolutePath();
        }

        try {
            // Unlike images, failures here return null; a file created before a failed frame grab
            // is removed from the cache.
            thumbnail.createNewFile();
        } catch (Exception e) {
            return null;
        }
        Bitmap videoThumb = null;
        FileOutputStream os = null;
        try {
            videoThumb = readVideoFrameFromPath(mContext, filename);

            // The file is written at quality 100 without a size limit.
            os = new FileOutputStream(thumbnail);
            videoThumb.compress(CompressFormat.JPEG, 100, os);
        } catch (Exception e) {
            thumbnail.delete();
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (videoThumb != null && !videoThumb.isRecycled()) {
                videoThumb.recycle();
            }
        }

        return thumbnail.getAbsolutePath();
    }

    /**
     * Returns the cache file for the given path, named after the MD5 of the path.
     * 
     * @param cacheDir the specified cache directory.
     * @param filename the source file path.
     * @return the cache file location.
     */
    private static File randomCacheImagePath(File cacheDir, String filename) {
        // we use md5 of the filename as part of the cached file name.
        String cacheLocalFilename = AlbumUtil.getMD5ForString(filename) + ".jpg";
        // Same path always maps to the same file, so the name is deterministic, not random; a
        // changed source at the same path keeps its old thumbnail.
        return new File(cacheDir, cacheLocalFilename);
    }

    /**
     * 获取视频的帧图
     * 使用readVideoFrameFromPath
     */
    public static Bitmap getThumbnailForVideo(Context context, PhotoInfo photoInfo){
    	// Swallows all failures, so callers only see null.
    	try {
    		return readVideoFrameFromPath(context, photoInfo.getPath());
    	} catch (Exception e) {
    		return null;
    	}
    }

    public static Bitmap readVideoFrameFromPath(Context context, String path) throws Exception {
        Bitmap bitmap;
        // Tries the framework thumbnail first; it returns null on failure rather than throwing.
        bitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);

        if (null == bitmap) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, Uri.fromFile(new File(path)));
                // Falls back to a frame chosen by the retriever, then to the frame at time 0.
                bitmap = retriever.getFrameAtTime();
                if (null == bitmap) {
                    bitmap = retriever.getFrameAtTime(0);
                }
            } finally {
                try {
                    // Always released, even if setDataSource throws; that exception still reaches
                    // the caller.
                    retriever.release();
                } catch (RuntimeException ex) {
                    // Ignore failures while cleaning up.
                }
            }
        }
        return bitmap;
    }
}
