/*
 * Starts, tracks and cancels package downloads for the shop. A static map from package id to the
 * running loader is shared by every instance. download adds an entry before starting the task, and
 * the loader removes it when it finishes, fails or is seen as cancelled. getStatus reports 1 while
 * the entry exists. A finish is reported only after ResourcePackageUtils.loadLocalPackage accepts
 * the package.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.AppHelper2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.HashMap;
import java.util.Map;

public class ShopResourceManager {
    /**
     * Static, so every instance sees the same running downloads; keys are package ids.
     */
    public static Map<Integer, ResourceLoaderBase> taskCache = new HashMap<>(), downloadingTasks = new HashMap<>();
    private Context appContext = null;


    public ShopResourceManager(Context context) {
        appContext = context;
    }

    /**
     * Download a resource package; if a download of the package is already
     * running, the listener is attached to that task.
     *
     * @param listener
     *            the callback when download progress update.
     */
    public void download(final ShopResourcePackageV2 resourcePackage, boolean adEnabled, TaskCallback... listener) {

        // The listeners are wrapped once so a single loader can notify all of them. The network
        // check fails this wrapper rather than a task, so no map entry is made.
        CompositeProgressListener compositeListener = new CompositeProgressListener(resourcePackage, listener);
        compositeListener.setAdEnabled(adEnabled);

        // if there is no connection now, do not download.
        if (!AppHelper2.isNetworkConnected(appContext)) {
            compositeListener.onFailure("net error");
            return;
        }

        // if there is the target task running, we only need to observe it,
        // then the view will be update when download progress update.
        if (downloadingTasks.containsKey(resourcePackage.getId())) {
            ResourceLoaderBase task = downloadingTasks.get(resourcePackage.getId());
            if (task != null) {
                task.setParent(compositeListener);
                compositeListener.setStartTime(task.getLastUpdateTime());
                return;
            }
        }

        // create new task to download the resource package
        ResourceLoaderBase task = new ResourceLoaderBase() {
            @Override
            public void onFinish() {
                // Both branches remove the map entry before notifying, so a listener that calls
                // getStatus from its callback no longer sees the package as downloading.
                if (ResourcePackageUtils.loadLocalPackage(appContext, resourcePackage)) {
                    downloadingTasks.remove(resourcePackage.getId());
                    if (this.parent != null) {
                        this.parent.onFinish();
                    }
                } else {
                    downloadingTasks.remove(resourcePackage.getId());
                    if (this.parent != null) {
                        this.parent.onFailure("insertLocalResourcePackage failed.");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                downloadingTasks.remove(resourcePackage.getId());
                if (this.parent != null) {
                    this.parent.onFailure(message);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (this.parent != null) {
                    this.parent.onProgress(progress);
                }
            }

            @Override
            public boolean isCancelled() {
                // The map entry is cleared here only when this check runs and the base class
                // reports the task as cancelled.
                boolean result = super.isCancelled();
                if (result) {
                    downloadingTasks.remove(resourcePackage.getId());
                }
                return result;
            }
        };

        task.setParent(compositeListener);

        // markUpdated runs first so the composite's start time equals the new task's last update
        // time, the same value a later observer receives.
        task.markUpdated();
        compositeListener.setStartTime(task.getLastUpdateTime());
        // put to downloading tasks cache
        downloadingTasks.put(resourcePackage.getId(), task);
        ResourceTaskLauncher.startDownloadTask(appContext, task, resourcePackage);
    }

    public int getStatus(Context context, ShopResourcePackageV2 resourcePackage) {
        if (downloadingTasks.containsKey(resourcePackage.getId())) {
            return 1;
        } else {
            return ResourcePackageUtils.checkPackageState(context, resourcePackage);
        }
    }

    public void cancelDownload(ShopResourcePackageV2 resourcePackage) {
        if (resourcePackage == null) {
            return;
        }
        ResourceLoaderBase task=downloadingTasks.remove(resourcePackage.getId());

        // Package data is deleted when a download was running or checkPackageState reports 2. That
        // state check can itself delete leftovers or record makeup packages before the deletion.
        if (task != null || ResourcePackageUtils.checkPackageState(appContext, resourcePackage) != 0) {
            ResourcePackageUtils.deletePackage(appContext, resourcePackage);
            if (AppHelper2.debugMode) {
                Log.e("", "ShopResourceManager cancelDownload deleteResPackage removed != null ==" + (task != null));
            }
        }
        if (AppHelper2.debugMode) {
            Log.e("", "ShopResourceManager cancelDownload");
        }
    }
}
