/*
 * Loads sticker scenes and their stickers for the sticker panel from a local cache and from the
 * server, handing results to listeners on the main thread through mainHandler. The constructor
 * starts a background setup that registers built-in stickers, prunes the temp sticker directory,
 * reads saved stickers and then releases a latch. Local scene requests wait on that latch before
 * reading cached scenes. Sticker loading for a scene reads the cache first and then chains into
 * the server request. loadingSceneIds keeps a second request for a scene in flight from starting.
 * Server scenes must be loaded before server stickers. Sticker lists are rewritten so makeup
 * stickers already held by StickerManager are reused and, for the "HOT" scene, built-in stickers
 * come first.
 */
package com.melnetor.selfie.menu.stickerpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melnetor.TaskExecutor;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.menu.sticker.StickerManager;
import com.melnetor.util.SceneFileUtils;
import com.cydelor.common.storage.SharedStorage;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.UrlUtils;
import com.cydelor.sticker.server.StickerServer;
import com.cydelor.sticker.server.api.LoadCallback;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class SceneLoader {


    private Context context;
    private StickerServer stickerServer;
    private StickerManager stickerManager;
    /**
     * Scene ids whose server stickers have been fetched. Only the presence of a key is tested, and
     * entries are never removed here.
     */
    private volatile SparseArray<Boolean> serverStickersLoaded;
    /**
     * Scene ids with a local or server sticker load in flight. The local and server paths share
     * it, so each must remove its entry before the other can start for the same scene.
     */
    private volatile SparseArray<Boolean> loadingSceneIds;

    /**
     * Built-in stickers set by the background setup. While null, the "HOT" reordering is skipped.
     */
    private List<Sticker> hotStickers = null;

    /**
     * Count of one, released once at the end of loadLocalData and awaited by loadLocalScenes.
     */
    private CountDownLatch latch;

    /**
     * Blocks a second server scene request while one is in flight. It is cleared in the posted
     * success or error handler.
     */
    private boolean serverScenesLoading;

    /**
     * Once true it stays true, so later server scene requests are answered with
     * onServerScenesAlreadyLoaded instead of a new request.
     */
    private boolean serverScenesLoaded;

    /**
     * Lets loadLocalScenes skip the latch wait once setup has finished.
     */
    private final AtomicBoolean localReady = new AtomicBoolean(false);
    
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SceneLoader(Context context, SceneLoaderCallback callback) {
        this.context = context;
        stickerManager = StickerManager.getInstance();
        stickerServer = StickerServer.getInstance(context);
        serverStickersLoaded = new SparseArray<>();
        loadingSceneIds = new SparseArray<>();
        latch = new CountDownLatch(1);
        serverScenesLoaded = false;
        // Setup runs on the executor, so the constructor returns before built-in stickers and
        // hotStickers are ready.
        loadLocalDataAsync(callback);
    }

    public interface SceneLoaderCallback {
        void onReady();
        void onStickersLoaded(List<Sticker> stickers);
    }

    public void loadScenes(SceneListener listener, boolean isLocal) {
        if (isLocal) {
            loadLocalScenes(listener);
        } else {
            loadServerScenes(listener);
        }
    }

    private void loadLocalScenes(SceneListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If interrupted while waiting, the task goes on and reads the cache without setup
                // having finished.
                if (!localReady.get()) {
                    try {
                        Logger.log("StickerRepository", "countdownLatch.await");
                        if (latch != null) {
                            latch.await();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                stickerServer.loadCachedScenes(new LoadCallback<List<Scene>>() {
                    @Override
                    public void onSuccess(List<Scene> scenes, boolean fromCache) {
                        // A null or empty cached list produces no listener call at all.
                        if (scenes != null && scenes.size() > 0) {
                            mainHandler.post(() -> dispatchLocalScenes(listener, scenes));
                        }
                    }

                    private void dispatchLocalScenes(SceneListener listener, List scenes) {
                        Logger.log("StickerRepository", "onLocalSceneLoaded,time=" + System.currentTimeMillis());
                        if (listener != null) {
                            listener.onLocalScenesLoaded(scenes);
                        }

                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(() -> dispatchError(listener));
                    }

                    private void dispatchError(SceneListener listener) {
                        if (listener != null) {
                            listener.onScenesError();
                        }
                    }
                });
            }
        });
    }

    public void loadLocalStickers(SceneListener listener, final Scene scene) {
        final int sceneId = scene.getSceneId();
        final String sceneName = scene.getSceneName();
        // A repeat request for a scene already loading returns with no callback. The id is
        // recorded on the caller's thread before the task is queued.
        if (loadingSceneIds != null && loadingSceneIds.get(sceneId) != null) {
            Logger.log("StickerRepository", "local sticker is loading sceneId=" + sceneId);
            return;
        }
        loadingSceneIds.put(sceneId, true);
        TaskExecutor.getInstance().execute(() -> requestLocalStickers(scene,sceneId,sceneName,listener));
    }

    private void requestLocalStickers(Scene scene, int sceneId, String sceneName, SceneListener listener) {
        stickerServer.loadCachedStickers(scene, new LoadCallback<List<Sticker>>() {
            @Override
            public void onSuccess(List<Sticker> stickers, boolean fromCache) {
                mainHandler.post(() -> {
                    // Removed before dispatching because dispatchStickers chains into
                    // loadServerStickers, which would otherwise see this scene as still loading
                    // and return.
                    loadingSceneIds.remove(sceneId);
                    dispatchStickers(stickers,sceneName,sceneId,listener,scene);
                });
            }

            private void dispatchStickers(List<Sticker> stickers,String sceneName, int sceneId, SceneListener listener, Scene scene) {
                if (stickers != null && !stickers.isEmpty()) {
                    // 替换为已初始化的美妆贴纸
                    List<Sticker> converted = convertMakeupStickers(stickers);
                    // The converted entries are written back into the received list rather than a
                    // new one.
                    stickers.clear();
                    stickers.addAll(converted);
                    if ("HOT".equals(sceneName)) {
                        if (hotStickers != null) {
                            // Built-in entries are removed wherever they are and then inserted at
                            // the front. Example: cached [A, H1, B] with hotStickers [H1, H2]
                            // becomes [H1, H2, A, B].
                            stickers.removeAll(hotStickers);
                            stickers.addAll(0, hotStickers);
                        }
                    }
                    Logger.log("StickerRepository", "onLocalStickerLoaded,sceneId=" + sceneId);
                    if (listener != null) {
                        listener.onStickersLoaded(stickers, scene, true);
                    }
                }
                // The server load follows even when the cached list was empty, so an empty cache
                // still leads to a server fetch.
                loadServerStickers(listener, scene);
            }

            @Override
            public void onError(String message) {
                mainHandler.post(() -> {
                    loadingSceneIds.remove(sceneId);
                    if (listener != null) {
                        listener.onStickersError(scene);
                    }
                });
            }
        });
    }

    private void loadServerScenes(final SceneListener listener) {
        // Without a network the listener is called straight away on the caller's thread, not
        // through mainHandler.
        if (!UrlUtils.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onScenesError();
            return;
        }
        //防止多次请求
        if (serverScenesLoaded) {
            if (listener != null) {
                listener.onServerScenesAlreadyLoaded();
            }
            return;
        }
        // A caller arriving while a request is in flight gets no callback.
        if (serverScenesLoading) {
            Logger.log("StickerRepository", "server scene is loading");
            return;
        }
        serverScenesLoading = true;
        Logger.log("StickerRepository", "startLoadServerScene");
        // The server's answers are handed on on the main thread, where the menu lives, whichever
        // thread the client answers on.
        stickerServer.requestScenes(new LoadCallback<List<Scene>>() {
            @Override
            public void onSuccess(List<Scene> scenes, boolean removeAll) {
                mainHandler.post(() -> onServerScenes(scenes, removeAll));
            }

            private void onServerScenes(List<Scene> scenes, boolean removeAll) {
                serverScenesLoading = false;
                // With removeAll set, the listener first gets null and then, if scenes is
                // non-empty, also gets the list, so it can be called twice. If removeAll is false
                // and the list is empty, nothing is marked loaded and the next call asks again.
                if (removeAll) {
                    serverScenesLoaded = true;
                    if (listener != null) {
                        listener.onServerScenesLoaded(null);
                    }
                }
                if (scenes != null && scenes.size() > 0) {
                    serverScenesLoaded = true;
                    Logger.log("StickerRepository", "onServerSceneLoaded,time=" + System.currentTimeMillis());
                    if (listener != null) {
                        listener.onServerScenesLoaded(scenes);
                    }
                }
            }

            @Override
            public void onError(String message) {
                mainHandler.post(this::onServerScenesFailed);
            }

            private void onServerScenesFailed() {
                Logger.log("StickerRepository", "onServerSceneLoadFail,time=" + System.currentTimeMillis());
                serverScenesLoading = false;
                if (listener != null) {
                    listener.onScenesError();
                }
            }
        });
    }

    public void loadServerStickers(final SceneListener listener, final Scene scene) {
        final int sceneId = scene.getSceneId();
        final String sceneName = scene.getSceneName();
        // 服务端scene未加载时，先加载scene
        if (!serverScenesLoaded) {
            Logger.log("StickerRepository", "server scene unloaded,sceneId=" + sceneId);
            // This call then yields only scene callbacks. Stickers for the scene must be requested
            // again after the scenes arrive.
            loadServerScenes(listener);
            return;
        }
        // A scene fetched before is answered with onStickersCached instead of a new request.
        if (serverStickersLoaded != null && serverStickersLoaded.get(sceneId) != null) {
            if (listener != null) {
                listener.onStickersCached(scene);
            }
            return;
        }
        if (loadingSceneIds != null && loadingSceneIds.get(sceneId) != null) {
            Logger.log("StickerRepository", "server sticker is loading sceneId=" + sceneId);
            return;
        }
        loadingSceneIds.put(sceneId, true);
        Logger.log("StickerRepository", "startLoadServerSticker sceneId=" + sceneId);
        stickerServer.requestStickers(scene, new LoadCallback<List<Sticker>>() {
            @Override
            public void onSuccess(List<Sticker> stickers, boolean removeAll) {
                mainHandler.post(() -> onServerStickers(stickers));
            }

            private void onServerStickers(List<Sticker> stickers) {
                // Marked fetched even when the server returns an empty list, so later calls get
                // onStickersCached.
                serverStickersLoaded.put(sceneId, true);
                loadingSceneIds.remove(sceneId);
                Logger.log("StickerRepository", "onServerStickerLoaded,sceneId=" + sceneId);
                if (stickers != null && !stickers.isEmpty()) {
                    // 替换为已初始化的美妆贴纸
                    List<Sticker> converted = convertMakeupStickers(stickers);
                    stickers.clear();
                    stickers.addAll(converted);
                    if ("HOT".equals(sceneName)) {
                        if (hotStickers != null) {
                            stickers.removeAll(hotStickers);
                            stickers.addAll(0, hotStickers);
                        }
                    }
                    if (listener != null) {
                        listener.onStickersLoaded(stickers, scene, false);
                    }
                }
            }

            @Override
            public void onError(String message) {
                // On error the scene is not marked fetched, so a later call may retry it.
                mainHandler.post(this::onServerStickersFailed);
            }

            private void onServerStickersFailed() {
                Logger.log("StickerRepository", "onServerStickerLoadFail,sceneId=" + sceneId);
                loadingSceneIds.remove(sceneId);
                if (listener != null) {
                    listener.onStickersError(scene);
                }
            }
        }, AppConfig.getInstance().displayWidth > 480 ? AppConfig.getInstance().displayWidth : 720);

    }

    /**
     * Returns a new list in the same order. Each makeup sticker whose resId StickerManager already
     * knows is replaced by that held instance, and every other sticker is kept as it is.
     */
    private List<Sticker> convertMakeupStickers(List<Sticker> stickers) {
        if (stickers == null) {
            return null;
        }
        List<Sticker> top = new ArrayList<>();
        for (Sticker sticker : stickers) {
            Sticker initializedSticker = stickerManager.getStickerById(sticker.getResId());
            if (sticker.isMakeupSticker() && initializedSticker != null) {
                top.add(initializedSticker);
            } else {
                top.add(sticker);
            }
        }
        return top;
    }

    /**
     * Reads the sticker_order string array. The text before each entry's first "." is parsed as
     * the id, so "7.name" gives id 7 and path "sticker/7.name". An entry without "." or with a
     * non-numeric prefix throws, and negative ids are skipped.
     */
    private List<Sticker> loadBuiltinStickers() {
        List<Sticker> top = new ArrayList<>();
        String[] stickers = context.getResources().getStringArray(R.array.sticker_order);
        for (int i = 0, length = stickers.length; i < length; i++) {
            int end = stickers[i].indexOf(".");
            int drawableId = Integer.parseInt(stickers[i].substring(0, end).trim());
            if (drawableId >= 0) {
                String path = "sticker/" + stickers[i];
                String iconPath = SceneFileUtils.findThumbPath(context, drawableId, path);
                Sticker sticker = new Sticker(drawableId, iconPath, path, 0, path);
                sticker.setBeautyType(0);
                top.add(sticker);
                stickerManager.putStickerName(drawableId, "2");
            }
        }
        return top;
    }

    public interface SceneListener {
        //本地场景数据返回
        void onLocalScenesLoaded(List<Scene> scenes);

        //服务端场景数据返回
        void onServerScenesLoaded(List<Scene> scenes);

        //服务端场景已经加载过了
        void onServerScenesAlreadyLoaded();

        //场景加载失败
        void onScenesError();

        //贴纸加载失败
        void onStickersError(Scene scene);

        //贴纸加载成功
        void onStickersLoaded(List<Sticker> stickers, Scene scene, boolean isLocal);

        //已经加载过了
        void onStickersCached(Scene scene);
    }

    private void loadLocalDataAsync(SceneLoaderCallback callback) {
        TaskExecutor.getInstance().execute(() -> loadLocalData(callback));
    }

    private void loadLocalData(SceneLoaderCallback callback) {
        // Names are cleared first so only the built-in ids and the downloaded folders found below
        // are registered afterwards.
        stickerManager.clearStickerNames();
        stickerManager.loadStickerLists();
        hotStickers = loadBuiltinStickers();
        stickerManager.setStickerList(hotStickers);
        // 重新检测无效素材并清除
        if (TextUtils.isEmpty(AppConfig.sTempPath)) {
            // When no temp path is set, it defaults to a "Sticker" folder inside the app's files
            // directory.
            String dir = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
            AppConfig.sTempPath = dir + "Sticker";
        }
        File file = new File(AppConfig.sTempPath);
        if (file.exists()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    File child = children[i];
                    // Plain files and entries with empty names are deleted. Directories named by
                    // an integer are registered as sticker ids, and other directories are logged
                    // and left in place.
                    if (TextUtils.isEmpty(child.getName()) || (!child.isDirectory())) {
                        ArchiveUtils.deleteFile(child.getAbsolutePath());
                    } else {
                        try {
                            Integer stickerId = Integer.valueOf(child.getName().trim());
                            stickerManager.putStickerName(stickerId, "2");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Saved stickers are read on this worker thread before the result is posted to the main
        // thread.
        List<Sticker> myStickers = SharedStorage.getDefault(context).get("sticker", Sticker.class);
        mainHandler.post(() -> notifyLocalLoaded(callback, myStickers));
        localReady.set(true);
        // The latch is released only on reaching this line, which is what lets waiting
        // loadLocalScenes tasks go ahead.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Calls onReady first and then hands over the saved sticker list. With a null callback nothing
     * is reported.
     */
    private static void notifyLocalLoaded(SceneLoaderCallback callback, List myStickers) {
        if (callback != null) {
            callback.onReady();
            callback.onStickersLoaded(myStickers);
        }
    }

}
