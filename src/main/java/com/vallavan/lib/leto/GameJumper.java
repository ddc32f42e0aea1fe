package com.vallavan.lib.leto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.task.GameInfoTask;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ZipUtils;

/**
 * Opens a game by its id: its details from the game server, its package downloaded and unpacked
 * under the game's folder when it is not there yet, then its page in the game container.
 */
public class GameJumper {

    public static void launchGame(Context context, String channelId, String appId, LetoScene scene, String launchTime) {
        launchGame(context, channelId, appId, false, scene, launchTime, true, null);
    }

    public static void downloadGame(Context context, String channelId, String appId, boolean preload, LetoScene scene,
                                    String launchTime, IJumpListener listener) {
        launchGame(context, channelId, appId, preload, scene, launchTime, true, listener);
    }

    public static void launchGame(final Context context, final String channelId, final String appId, final boolean preload,
                                  final LetoScene scene, final String launchTime, boolean showLoading,
                                  final IJumpListener listener) {
        GameInfoTask.load(context, appId, new GameInfoTask.Callback() {
            @Override
            public void onSuccess(final GameModel model) {
                new Handler(Looper.getMainLooper()).post(() ->
                        launchWithModel(context, channelId, appId, preload, model, scene, launchTime, listener));
            }

            @Override
            public void onFail(String id, String msg) {
                if (listener != null) listener.onError(id, JumpError.CANNOT_GET_INFO, msg);
            }
        });
    }

    public static void launchWithModel(Context context, String channelId, String appId, GameModel model, LetoScene scene,
                                       String launchTime, IJumpListener listener) {
        launchWithModel(context, channelId, appId, false, model, scene, launchTime, listener);
    }

    public static void launchWithModel(final Context context, String channelId, final String appId, final boolean preload,
                                       final GameModel model, LetoScene scene, String launchTime,
                                       final IJumpListener listener) {
        if (GameStarter.isGameReady(context, appId)) {
            start(context, appId, preload, model, LetoConst.PACKAGE_TYPE_CACHE, listener);
            return;
        }
        GamePackageDownloader.download(context, model, new IDownloadListener() {
            @Override
            public void onProgressUpdate(int progress, long receivedSize) {
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onError(appId, JumpError.DOWNLOAD_CANCEL, "");
            }

            @Override
            public void onComplete(String filePath) {
                String root = StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath();
                if (!ZipUtils.unzipFile(filePath, root)) {
                    if (listener != null) listener.onError(appId, JumpError.BAD_ZIP, filePath);
                    return;
                }
                if (listener != null) listener.onDownloaded(appId);
                new Handler(Looper.getMainLooper()).post(() ->
                        start(context, appId, preload, model, LetoConst.PACKAGE_TYPE_DNOWLOAD, listener));
            }

            @Override
            public void onError(JumpError error, String message) {
                if (listener != null) listener.onError(appId, error, message);
            }
        });
    }

    private static void start(Context context, String appId, boolean preload, GameModel model, int packageType,
                              IJumpListener listener) {
        if (!preload) {
            GameUtil.saveGameRecord(context, LoginManager.getUserId(context), GameUtil.USER_GAME_TYPE_PLAY, model);
            GameStarter.startGameActivity(context, appId, null, false, model, packageType);
        }
        if (listener != null) listener.onLaunched(model);
    }
}
