/*
 * Decodes a video's first frame on the TaskExecutor's worker and posts the result through a
 * main-looper Handler, so the listener runs on the main thread. The bitmap is null when the path
 * can't be read or decoded.
 */
package com.melnetor.gallery.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melnetor.TaskExecutor;
import com.melnetor.gallery.data.PhotoInfo;

/** Loads the first frame of a gallery video off the main thread and hands it back on it (null when it can't be read). */
public class AlbumLoader {

    public interface OnResultListener {
        void onResultLoaded(ImageView imageView, PhotoInfo info, Bitmap bitmap);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadVideoFrameAtTime(final ImageView imageView, final PhotoInfo info, final OnResultListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(info.getPath());
                    // Asks for the frame at time 0 microseconds; the one-argument call picks a
                    // nearby sync frame.
                    frame = retriever.getFrameAtTime(0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Releasing in finally frees the retriever on success and on failure, and
                        // errors from release are swallowed so they can't stop the callback.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // Java lets the anonymous Runnable capture only effectively final locals, so frame
                // is copied here.
                final Bitmap result = frame;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view and item come back with the bitmap so the listener can tell
                        // which cell the result belongs to.
                        listener.onResultLoaded(imageView, info, result);
                    }
                });
            }
        });
    }
}
