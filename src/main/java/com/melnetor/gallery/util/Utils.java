/*
 * Static helpers for RTL detection, deleting media in batches, building pick or capture intents,
 * and styling the status bar. For deletion, deleteImage or deleteVideo hands a job to
 * startBackgroundJob, which shows a modal loading dialog and starts a thread running DialogTask.
 * The job splits the paths into ArraySlice batches of at most MAX_DELETE_COUNT_ONETIME, and each
 * batch goes to delete, which removes the rows through the ContentResolver and then passes every
 * path to ArchiveUtils.handleDeletedFile. When the job ends, even by throwing, DialogTask posts
 * the dialog's dismissal to a handler on the activity's main looper.
 */
package com.melnetor.gallery.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.util.Consumer;

import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.gallery.R;
import com.melnetor.app.AppContext;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Utility class
 */

public class Utils {

    /**
     * True only when the default language is Arabic and the API level is 17 or higher; any other
     * language gives false.
     */
    public static boolean isRtlLayout() {
        return isRtlLanguage() && isRtlSupported();
    }

    public static boolean isRtlSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isRtlLanguage() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
    }

    public static void deleteImage(Activity activity, String[] paths) {
        startBackgroundJob(activity, new Runnable() {
            public void run() {
                // Null or empty input still shows the dialog, which DialogTask dismisses once this
                // returns.
                if (paths == null || paths.length <= 0) {
                    return;
                }

                // Trace with 10 paths: the slices are [0,4), [4,8) and [8,10). Next is then
                // clamped to 10, end is 10, and the loop stops. Exactly 4 paths take the
                // single-call branch.
                if (paths.length > MAX_DELETE_COUNT_ONETIME) {
                    int start = 0;
                    int end = MAX_DELETE_COUNT_ONETIME;
                    int total = 0;
                    while (true) {
                        total += delete(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ArraySlice<>(paths, start, end));
                        int next = end + MAX_DELETE_COUNT_ONETIME;
                        // Clamps the last batch to the array end so the slice never runs past it.
                        next = next > paths.length ? paths.length : next;
                        if (end >= next) {
                            break;
                        }
                        start = end;
                        end = next;
                    }
                    // total is the sum of rows removed over all batches, not the number of paths
                    // passed in.
                    Log.e("del", "StorageUtil.Class deleteImage deleteImage.total=" + total);
                } else {
                    int size = delete(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ArraySlice<>(paths, 0, paths.length));
                    Log.e("del", "StorageUtil.Class deleteImage deleteImage.size=" + size);
                }
            }
        }, new Handler(activity.getMainLooper()));
    }

    /**
     * Same batching as deleteImage, applied to the video media URI.
     */
    public static void deleteVideo(Activity activity, String[] paths) {
        startBackgroundJob(activity, new Runnable() {
            public void run() {
                if (paths == null || paths.length <= 0) {
                    return;
                }

                if (paths.length > MAX_DELETE_COUNT_ONETIME) {
                    int start = 0;
                    int end = MAX_DELETE_COUNT_ONETIME;
                    int total = 0;
                    while (true) {
                        total += delete(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ArraySlice<>(paths, start, end));
                        int next = end + MAX_DELETE_COUNT_ONETIME;
                        next = next > paths.length ? paths.length : next;
                        if (end >= next) {
                            break;
                        }
                        start = end;
                        end = next;

                    }
                    Log.e("del", "StorageUtil.Class deleteVideo deleteVideo.total=" + total);
                } else {
                    int size = delete(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ArraySlice<>(paths, 0, paths.length));
                    Log.e("del", "StorageUtil.Class deleteVideo deleteVideo.size=" + size);
                }
            }
        }, new Handler(activity.getMainLooper()));
    }

    /**
     * Caps each where clause at four "?" placeholders.
     */
    private static final int MAX_DELETE_COUNT_ONETIME = 4;
    private static int delete(Activity activity, Uri uri, final ArraySlice<String> slice) {
        int count = slice.size();
        StringBuilder where = new StringBuilder(MediaStore.Images.Media.DATA);
        // Builds "DATA in(?,?,?)" for a slice of 3 and "DATA =?" for a slice of 1; callers never
        // pass an empty slice.
        if (count > 1) {
            where.append(" in(?");
            // Appends count-1 extra placeholders after the first one.
            while (count-- > 1) {
                where.append(",?");
            }

            where.append(")");

        } else {
            where.append(" =?");
        }

        // The placeholders are bound to the slice's paths in order, and size is the number of rows
        // the resolver reports as removed.
        int size = activity.getContentResolver().delete(uri, where.toString(),
                slice.toArray());

        try {
                // Every path in the slice is passed on, including ones that matched no row.
                // Exceptions here are caught so the delete count is still returned.
                slice.forEach(new Consumer<String>() {
                    @Override
                    public void accept(String item) {
                        logItem(item);
                    }


                    public void logItem(String item) {
                        ArchiveUtils.handleDeletedFile(item);
                    }

                });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Must run where a Dialog can be shown. The dialog cannot be cancelled, so it stays up until
     * DialogTask dismisses it. If building or showing the dialog throws, the exception is ignored
     * and the job never starts.
     */
    public static void startBackgroundJob(Activity activity, final Runnable job, Handler handler) {
        try {
            Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
            dialog.setContentView(R.layout.commonui_loading_progress);
            dialog.setCancelable(false);
            dialog.show();
            // Each call starts a new plain thread; there is no pool or queue.
            Thread thread = new Thread(new DialogTask(activity, job, dialog, handler));
            thread.start();
        } catch (Exception e) {
        }
    }

    public enum TYPE {
        GALLERY,CAMERA
    }
    /**
     * The camera branch names the file IMG_<seconds since epoch>.jpg under DCIM/Camera, so two
     * calls within the same second get the same path.
     */
    public static Intent getIntent(TYPE type) {
        Intent intent = null;
        switch (type) {
            case GALLERY:
                 intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                break;
            case CAMERA:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM+"/Camera/IMG_"+ System.currentTimeMillis()/1000 + ".jpg");
                // From Android 7 a file Uri may not leave the app: the media store's entry for the file is handed on, as below.
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // Before API 24 the file URI is passed as is; from API 24 a media-store row for
                // the path is inserted through AppContext's resolver and its URI is used.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
                        : AppContext.get().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));

                break;
        }
        return intent;
    }

    /**
     * Same as getIntent(TYPE), except the media-store row is inserted through the given context's
     * resolver.
     */
    public static Intent getIntent(Context context, TYPE type) {
        Intent intent = null;
        switch (type) {
            case GALLERY:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                break;
            case CAMERA:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM+"/Camera/IMG_"+ System.currentTimeMillis()/1000 + ".jpg");
                Uri imageUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(file);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }


                intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);

                break;
        }
        return intent;
    }


    /**
     * Runs the job on the worker thread and posts dismissRunnable in the finally block, so the
     * dialog closes even when the job throws. The exception itself still ends the thread.
     */
    private static class DialogTask implements Runnable {
        private final Activity activity;
        private final Dialog dialog;
        private final Runnable task;
        private final Handler handler;

        public DialogTask(Activity activity, Runnable task, Dialog dialog, Handler handler) {
            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
            this.activity = activity;
        }

        public void run() {
            try {
                task.run();
            } finally {
                handler.post(dismissRunnable);
            }
        }

        private final Runnable dismissRunnable = new Runnable() {
            public void run() {
                // Skips the dismissal for a finishing activity or a dialog without a window, and
                // ignores exceptions raised by dismiss.
                if(activity.isFinishing()){
                    return;
                }
                if(dialog.getWindow() != null){
                   try {
                       dialog.dismiss();
                   }catch (Exception e){

                   }

                }
            }
        };
    }


    /**
     * A half-open range [from, to) over an array, kept without copying until toArray is called.
     * Bounds are not checked, so callers must keep 0 <= from <= to <= length.
     */
    private static class ArraySlice<T> {

        private final T[] array;
        private final int from;
        private final int to;

        ArraySlice(T[] array, int from, int to) {
            this.array = array;
            this.from = from;
            this.to = to;
        }

        void forEach(Consumer<T> consumer ) {
            for (int i = this.from; i < this.to; i++) {
                consumer.accept(array[i]);
            }
        }

        int size() {
            return this.to - this.from;
        }

        T[] toArray() {
            // A full-range slice returns the backing array itself; any other range gets a copy, so
            // [8,10) of 10 paths yields a new 2-element array.
            if (this.from == 0 && this.to == this.array.length) {
                return this.array;
            }

            return Arrays.copyOfRange(this.array, this.from, this.to);
        }
    }

    /**
     * From API 21 the status bar is made transparent and content is laid out beneath it. On API
     * 19–20 the translucent flag is used instead, and below 19 nothing changes.
     */
    public static void translucentStatusBar(Activity activity) {
        if (null == activity) return;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setSystemUiVisibility replaces every visibility flag already set on the decor view.
            window.setStatusBarColor(Color.TRANSPARENT);
            // 处理状态栏
            window.getDecorView().setSystemUiVisibility(
                // calm layout to system Bar.The amount of system UI regions the app would like to be laid out into
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void translucentStatusBarDark(Activity activity) {
        if (null == activity) return;
        // Acts only from API 23, where LIGHT_STATUS_BAR draws dark status icons; on lower levels
        // the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // 处理状态栏
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        int statusBarHeight = 0;
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen",
            "android");
        // An identifier of 0 means the framework dimen was not found, so 0 is returned, as it is
        // for a null context.
        if (statusBarHeightId > 0) {
            statusBarHeight = context.getResources()
                .getDimensionPixelSize(statusBarHeightId);
        }
        return statusBarHeight;
    }


}
