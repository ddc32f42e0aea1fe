/*
 * Starts the background download task that fits a shop package's category, and hands the caller's
 * callback to that task.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.TaskCallback;
import android.os.AsyncTask;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class ResourceTaskLauncher {
    /**
     * @param callback
     *            : passed to the download task of the package.
     * @param resourcePackage
     *            : will be used to specify the download target resource
     */
    public static void startDownloadTask(Context context, TaskCallback callback, ShopResourcePackageV2 resourcePackage) {
        // Each category gets its own task class, and the six beauty categories share
        // PatchDownloadTask. An unlisted category leaves task null, so nothing starts and the
        // callback is never called.
        ResourceDownloadTask task = null;
        switch (resourcePackage.getCategory()) {
            case 4: // filter
                task = new CopyDownloadTask(context, callback);
                break;
            case 14: // graffiti
                task = new ZipResourceLoaderB(context, callback);
                break;
            case 7: // stamp
                task = new StampDownloadTask(context, callback);
                break;
            case 9: // collage
                task = new ZipDownloadTask(context, callback);
                break;
            case 16: // makeup
                task = new ZipResourceLoaderC(context, callback);
                break;
            case 20: // style
            case 23: // lips
            case 22: // eyebrow
            case 21: // eyeshadow
            case 25: // blush
            case 24: // trimming
                task = new PatchDownloadTask(context, callback);
                break;
            case 17: // particle
                task = new ZipResourceLoaderD(context, callback);
                break;
            case 12: // font
                task = new ZipResourceLoaderA(context, callback);
                break;
            default:
                break;
        }

        if (task != null) {
            // THREAD_POOL_EXECUTOR lets several package downloads run at once instead of one after
            // another. The package is passed as the task's only parameter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourcePackage);
        }
    }
}
