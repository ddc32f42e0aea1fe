/*
 * Binds the download base to ShopResourcePackageV2 and a TaskCallback listener, turning the task's
 * lifecycle into listener calls. doInBackground short-circuits asset packages to simulated
 * progress and otherwise runs the subclass's processPackage; progress, success and failure then
 * reach the listener on the main thread. Cancellation is read from the listener, so a
 * CompositeProgressListener both stops the loops and reports the cancel itself.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.AppHelper2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public abstract class ResourceDownloadTask extends
        BaseDownloadTask<ShopResourcePackageV2, TaskCallback> {
    private String statusMessage = "";

    public ResourceDownloadTask(Context context, TaskCallback l) {
        super(context, l);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (AppHelper2.debugMode) {
            Log.e("DownloadResourceT", "");
        }
    }

    @Override
    protected Boolean doInBackground(ShopResourcePackageV2... params) {
        if (AppHelper2.debugMode) {
            Log.e("DownloadResourceT", "doInBackground");
        }

        // Only the first parameter is processed, so execute must be given at least one package.
        ShopResourcePackageV2 resourcePackage = params[0];
        // 如果是内存图包
        if (ResourcePackageUtils.isAssetPackage(context, resourcePackage)) {
            return superProgress();
        }

        return processPackage(resourcePackage);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (AppHelper2.debugMode) {
            Log.e("DownloadResourceT", "onProgressUpdate: " + values[0]);
        }

        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (AppHelper2.debugMode) {
            Log.e("DownloadResourceT", "onPostExecute");
        }

        // A listener-side cancel suppresses both onFinish and onFailure, leaving the listener's
        // own cancel handling as the only notice.
        if (isCancelRequested()) {
            if (AppHelper2.debugMode) {
                Log.e("DownloadResourceT", "onPostExecute ensureCancelDownload cancel");
            }
            return;
        }

        if (listener != null) {
            if (result) {
                listener.onFinish();
            } else {
                listener.onFailure(statusMessage);
            }
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        if (AppHelper2.debugMode) {
            Log.e("DownloadResourceT", "onCancelled");
        }

        super.onCancelled(result);
        // statusMessage stays empty for ordinary failures, so only this AsyncTask cancel path
        // sends a non-empty reason.
        statusMessage = "Cancelled";
        if (listener != null) {
            listener.onFailure(statusMessage);
        }
    }

    @Override
    protected boolean isCancelRequested() {
        return (listener == null) ? false : listener.isCancelled();
    }
}
