/*
 * Serves as the process-wide entry point of the game SDK. init builds a single lazily created
 * instance, and that instance sets up storage, login, native, core, share and ad subsystems and
 * registers itself with the default EventBus for restart events. Launch calls either go straight
 * to LetoService or LetoWebContainerActivity, or record the request in mLastLaunchReq before
 * delegating to GameJumper, so retryLastLaunch can replay it. The instance also holds the host's
 * listeners and callbacks in plain fields that other code reads through getters. init must run
 * before getInstance returns anything but null.
 */
package com.vallavan.lib.leto;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.vallavan.lib.leto.api.mgc.IMGCMessageListener;
import com.vallavan.lib.leto.core.CoreInitializer;
import com.vallavan.lib.leto.listener.IBlackListListener;
import com.vallavan.lib.leto.listener.IExitCallBack;
import com.vallavan.lib.leto.listener.IExitListener;
import com.vallavan.lib.leto.listener.ILetoAdListener;
import com.vallavan.lib.leto.listener.ILetoFavoriteListener;
import com.vallavan.lib.leto.listener.ILetoLifecycleListener;
import com.vallavan.lib.leto.listener.ILetoMenuListener;
import com.vallavan.lib.leto.listener.ILetoShortCutListener;
import com.vallavan.lib.leto.main.LetoService;
import com.vallavan.lib.leto.main.LetoWebContainerActivity;
import com.vallavan.lib.leto.utils.BlackListChecker;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.event.CloseTopAppEvent;
import com.pelnefen.game.base.event.RestartGameEvent;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.so.SdkNative;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.statistic.StatisticReporter;
import com.pelnefen.game.base.task.GameInfoTask;
import com.pelnefen.game.base.task.UserInfoTask;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DataCleanManager;
import com.pelnefen.game.base.util.FileIoUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.StorageUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * sdk
 */
@Keep
public class Leto {
    static final String TAG = "Leto";
    /**
     * Static, so whatever context first reaches initSDK is held for the life of the process;
     * getFavorites and getRecentApps pass the application context for this reason.
     */
    private static Context mContext;
    public static String _reportKey;//online game report key
    public static boolean isAdEnabled = true;//global ad config
    public static LetoConst.SyncAccount mSyncAccountType;//sync account type
    public IExitCallBack mExitCallBack;
    public IExitListener mExitListener;

    private static Leto mInstance;
    private boolean isSdk = true;
    public boolean isPreLoad = false;
    /**
     * setAdConfig replaces this default with its timeout in seconds multiplied by 1000.
     */
    public int mTimeouts = 10 * 1000;// milliseconds

    private String mAppId;
    private String mUserId;

    private IMGCMessageListener _mgcMsgListener;
    private ILetoLifecycleListener _lifecycleListener;
    private ILetoAdListener _adListener;
    private ILetoFavoriteListener _favoriteListener;
    private ILetoShortCutListener _shortcutListener;
    private ILetoMenuListener _menuListener;

    /**
     * Only the most recent jump request is kept: every jumpMiniGameWithAppId or
     * jumpGameWithGameInfo call that passes its checks replaces it.
     */
    private LaunchRequest mLastLaunchReq;

    /**
     * Context and listener are held weakly. A replay is therefore skipped once the context has
     * been collected, and a collected listener sends the retry down the channel-based path.
     */
    private class LaunchRequest {
        public WeakReference<Context> contextRef = new WeakReference<>(null);
        public String channelId;
        public String appId;
        public boolean preload;
        public WeakReference<IJumpListener> listenerRef = new WeakReference<>(null);
        public GameModel gameModel;
        public LetoScene scene;
        public String launchTime;
    }

    private Leto(Context context) {
        Log.d(TAG, "Leto construct start...., ");
        initSDK(context, false);
    }


    private Leto(Context context, boolean isSdk) {
        Log.d(TAG, "Leto construct start...., ");
        initSDK(context, isSdk);
    }


    @Keep
    public static boolean init(Context context) {
        Log.d(TAG, "SDK init...");
        if (context == null) {
            Log.e(TAG, "SDK init fail：context is null.");
            return false;
        }

        // Double-checked creation: the first call with a non-null context builds the instance and
        // logs an init statistic. Later calls only log, even with a different context, and still
        // return true, so false means only that the context was null.
        if (mInstance == null) {
            synchronized (Leto.class) {
                if (mInstance == null) {
                    mInstance = new Leto(context);
                    GameStatisticManager.statisticGameLog(context, "",
                            StatisticEvent.LETO_SDK_INIT.ordinal(), 0,
                            String.valueOf(System.currentTimeMillis()),
                            null, 0, null);
                }
            }
        } else {
            Log.d(TAG, "Leto had been init");
        }
        return true;
    }

    @Keep
    public static boolean init(Context context, boolean isSdk) {
        Log.d(TAG, "SDK init...");
        if (context == null) {
            Log.e(TAG, "SDK init fail：context is null.");
            return false;
        }

        // Works like init(Context) but passes isSdk on. If an instance already exists the flag is
        // ignored, so the first init call alone decides whether LetoService is started.
        if (mInstance == null) {
            synchronized (Leto.class) {
                if (mInstance == null) {
                    mInstance = new Leto(context, isSdk);
                    GameStatisticManager.statisticGameLog(context, "",
                            StatisticEvent.LETO_SDK_INIT.ordinal(), 0,
                            String.valueOf(System.currentTimeMillis()),
                            null, 0, null);
                }
            }
        } else {
            Log.d(TAG, "Leto had been init");
        }
        return true;
    }

    @Keep
    public static Leto getInstance() {
        return mInstance;
    }

    public static String getProcessName(Context context) {
        // Scans the running processes for the entry whose pid matches this process. The result is
        // an empty string when the service or its list is unavailable, or when no entry matches.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes =
                    manager.getRunningAppProcesses();
            if (processes != null && processes.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null && process.pid == pid) {
                        processName = process.processName;
                    }
                }
            }
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        String currentProcess = getProcessName(context);
        // The main process is the one named exactly after the package. An empty name from
        // getProcessName compares unequal, so it counts as not main.
        return currentProcess != null ? currentProcess.equals(context.getPackageName()) : true;
    }

    private void initSDK(Context context, boolean isSdk) {
        if (context == null) {
            Log.e(TAG, "Leto init fail：context is null！");
            return;
        }
        mContext = context;
        SdkApi.init(context);

        // onRestartGame carries the @Subscribe annotation, so it receives events only while this
        // instance is registered; the isRegistered check keeps the registration step from
        // repeating for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // set default file save root path
        FileConfig.setDefaultSaveRootPath(context.getCacheDir().getPath());

        LoginControl.init(context);
        SdkNative.soInit(context);

        CoreInitializer.init(context);

        GameStarter.initShareSdk(context);
        // the service is only started in the main process and when not running as sdk
        if (isMainProcess(context)) {
            if (!isSdk) {
                LetoService.init(context);
                LetoService.getInstance().setActive(true);
            }
            // Remote WebView debugging is enabled only for debuggable builds on API 19 or later.
            // Exceptions are printed and ignored so that initialization still reaches AdManager.
            if (Build.VERSION.SDK_INT >= 19
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                try {
                    WebView.setWebContentsDebuggingEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Ad setup runs last and in every process, unlike LetoService, which runs only in the main
        // process.
        AdManager.init(context);
    }

    public void setChannel(String channel) {
        LoginControl.setChannelName(channel);
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserId(Context context){
        return LoginManager.getUserId(context);
    }

    @Keep
    public void startStandaloneGame(Context context, String appId, String param, boolean screenOrientation) {
        // Passes appId and param in both id/param argument pairs of LetoService.launch, together
        // with the application context, the LoginManager user id and mode -1. The overload below
        // forwards a caller-chosen mode instead.
        this.mAppId = appId;
        LetoService.launch(context.getApplicationContext(), getUserId(context), appId, param,
                appId, param, true, screenOrientation, -1);
    }

    @Keep
    public void startStandaloneGame(Context context, String appId, String param, boolean screenOrientation, int mode) {
        this.mAppId = appId;
        LetoService.launch(context.getApplicationContext(), getUserId(context), appId, param,
                appId, param, true, screenOrientation, mode);
    }


    /**
     * opens the locally stored h5 game in a web container
     */
    @Keep
    public void startStandaloneH5Game(Context context, String appId) {
        startStandaloneH5Game(context, appId, "");
        this.mAppId = appId;
    }

    @Keep
    public void startStandaloneH5Game(Context context, String appId, String param) {
        this.mAppId = appId;
        // Points the web container at a file URL for index.html inside the source directory that
        // StorageUtil gives for appId. The file's presence is not checked before the activity
        // starts.
        LetoWebContainerActivity.start(context,
                FileIoUtil.toFileUrl(StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath()
                        + File.separator + "index.html"), appId,
                true, param, "", 0);
    }

    @Keep
    public void startGame(Context context, String appId, String screenOrientation, boolean fullscreenMode, int mode) {
        Log.d(TAG, "start game:" + appId);
        // Unlike the standalone launches, this call leaves the first id/param pair empty, puts
        // screenOrientation in the param slot and passes false for the flag after it.
        LetoService.launch(context.getApplicationContext(), getUserId(context), "", "",
                appId, screenOrientation, false, fullscreenMode, mode);
    }

    @Keep
    public void forceCloseTopApp() {
        // Hands a new CloseTopAppEvent to the default EventBus; no method in this class handles
        // that event.
        EventBus.getDefault().post(new CloseTopAppEvent());

    }

    @Keep
    @Deprecated
    public void syncAccount(Context context, String guid, String mobile, SyncUserInfoListener listener) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (TextUtils.isEmpty(guid)) {
            Log.e(TAG, "guid is null");
            return;
        }
        // A stored user whose guid differs, compared ignoring case, gets the new guid, an empty
        // token and the caller's mobile. With the same guid, only a non-empty, different mobile
        // replaces the stored one; for example, stored guid "A" and call guid "a" keep both token
        // and mobile.
        ThirdUser user = GameUtil.getThirdUserInfo(context);
        if (user == null) {
            Log.d(TAG, "ThirdUser is null");
            user = new ThirdUser();
            user.setGuid(guid);
            user.setToken("");
            user.setMobile(mobile);
        } else {
            if (!guid.equalsIgnoreCase(user.getGuid())) {
                Log.d(TAG, "new guid");
                user.setGuid(guid);
                user.setToken("");
                user.setMobile(mobile);
            } else if (!TextUtils.isEmpty(mobile) && !mobile.equalsIgnoreCase(user.getMobile())) {
                user.setMobile(mobile);
            }
        }

        // Makes sure a mobile is always saved and sent, generating one when neither the caller nor
        // the stored user supplied it.
        if (TextUtils.isEmpty(user.getMobile())) {
            user.setMobile(LoginManager.generateMgcMobile(context));
        }
        GameUtil.setThirdUserInfo(context, user);

        UserInfoTask.syncAccount(context, guid, user.getMobile(), listener);
    }

    /**
     * jump game with appId
     */
    @Keep
    public void jumpMiniGameWithAppId(Context context, String appId) {
        jumpMiniGameWithAppId(context, BaseAppUtil.getChannelID(context), appId, LetoScene.DEFAULT);
    }

    @Keep
    public void jumpMiniGameWithAppId(Context context, String channelId, String appId, LetoScene scene) {
        if (context == null || TextUtils.isEmpty(appId)) {
            Log.w(TAG, "context, appId are not null");
            return;
        }
        // One timestamp string is both stored in the request and passed on, so each replay gets a
        // fresh one.
        String launchTime = String.valueOf(System.currentTimeMillis());
        // preload and listenerRef stay at their defaults here, which later steers retryLastLaunch
        // to the channel-based overload.
        mLastLaunchReq = new LaunchRequest();
        mLastLaunchReq.contextRef = new WeakReference<>(context);
        mLastLaunchReq.channelId = channelId;
        mLastLaunchReq.appId = appId;
        mLastLaunchReq.scene = scene;
        mLastLaunchReq.launchTime = launchTime;

        GameJumper.launchGame(context, channelId, appId, scene, launchTime);
    }

    @Keep
    public void jumpMiniGameWithAppId(Context context, String channelId, String appId) {
        jumpMiniGameWithAppId(context, channelId, appId, LetoScene.DEFAULT);
    }

    /**
     * jump game with appId
     */
    @Keep
    public void jumpMiniGameWithAppId(Context context, String appId, IJumpListener listener) {
        jumpMiniGameWithAppId(context, appId, LetoScene.DEFAULT, listener);
    }

    @Keep
    public void jumpMiniGameWithAppId(Context context, String appId, LetoScene scene, IJumpListener listener) {
        jumpMiniGameWithAppId(context, appId, false, scene, listener);
    }

    @Keep
    public void jumpMiniGameWithAppId(Context context, String appId, boolean preload, IJumpListener listener) {
        jumpMiniGameWithAppId(context, appId, preload, LetoScene.DEFAULT, listener);
    }

    @Keep
    public void jumpMiniGameWithAppId(Context context, String appId, boolean preload, LetoScene scene, IJumpListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            Log.w(TAG, "context, appId are not null");
            return;
        }

        // This overload takes no channel argument; it reads the channel from BaseAppUtil and goes
        // through GameJumper.downloadGame rather than launchGame.
        String channelId = BaseAppUtil.getChannelID(context);
        String launchTime = String.valueOf(System.currentTimeMillis());

        mLastLaunchReq = new LaunchRequest();
        mLastLaunchReq.contextRef = new WeakReference<>(context);
        mLastLaunchReq.channelId = channelId;
        mLastLaunchReq.appId = appId;
        mLastLaunchReq.preload = preload;
        mLastLaunchReq.listenerRef = new WeakReference<>(listener);
        mLastLaunchReq.scene = scene;
        mLastLaunchReq.launchTime = launchTime;

        GameJumper.downloadGame(context, channelId, appId, preload, scene, launchTime, listener);
    }

    /**
     * jump game with gameModel
     */
    @Keep
    public void jumpGameWithGameInfo(Context context, String channelId,  String appId, GameModel model, LetoScene scene, IJumpListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            Log.w(TAG, "context, appId are not null");
            return;
        }
        String launchTime = String.valueOf(System.currentTimeMillis());
        // Storing gameModel makes retryLastLaunch replay through the preload overload below.
        // preload is not stored here and stays false.
        mLastLaunchReq = new LaunchRequest();
        mLastLaunchReq.contextRef = new WeakReference<>(context);
        mLastLaunchReq.channelId = channelId;
        mLastLaunchReq.appId = appId;
        mLastLaunchReq.gameModel = model;
        mLastLaunchReq.listenerRef = new WeakReference<>(listener);
        mLastLaunchReq.scene = scene;
        mLastLaunchReq.launchTime = launchTime;
        GameJumper.launchWithModel(context, channelId, appId, model, scene, launchTime, listener);
    }

    @Keep
    public void jumpGameWithGameInfo(Context context, String channelId,  String appId, boolean preload, GameModel model, LetoScene scene, IJumpListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            Log.w(TAG, "context, appId are not null");
            return;
        }
        String launchTime = String.valueOf(System.currentTimeMillis());
        // Same as the overload above, except that preload is also stored and passed to
        // GameJumper.launchWithModel.
        mLastLaunchReq = new LaunchRequest();
        mLastLaunchReq.contextRef = new WeakReference<>(context);
        mLastLaunchReq.channelId = channelId;
        mLastLaunchReq.appId = appId;
        mLastLaunchReq.gameModel = model;
        mLastLaunchReq.listenerRef = new WeakReference<>(listener);
        mLastLaunchReq.scene = scene;
        mLastLaunchReq.launchTime = launchTime;
        mLastLaunchReq.preload = preload;
        GameJumper.launchWithModel(context,channelId, appId, preload, model, scene, launchTime, listener);
    }

    @Keep
    public void retryLastLaunch() {
        // Does nothing if there is no prior request or its context has been collected. A stored
        // model takes priority. Otherwise a live listener selects the download path with the
        // stored preload, and without a listener the launchGame path with the stored channel. Each
        // replay records a new request with a new timestamp.
        if (mLastLaunchReq != null && mLastLaunchReq.contextRef.get() != null) {
            if (mLastLaunchReq.gameModel != null) {
                jumpGameWithGameInfo(mLastLaunchReq.contextRef.get(),
                        mLastLaunchReq.channelId,
                        mLastLaunchReq.appId,
                        mLastLaunchReq.preload,
                        mLastLaunchReq.gameModel,
                        mLastLaunchReq.scene,
                        mLastLaunchReq.listenerRef.get());
            } else if (mLastLaunchReq.listenerRef.get() != null) {
                jumpMiniGameWithAppId(mLastLaunchReq.contextRef.get(),
                        mLastLaunchReq.appId,
                        mLastLaunchReq.preload,
                        mLastLaunchReq.scene,
                        mLastLaunchReq.listenerRef.get());
            } else {
                jumpMiniGameWithAppId(mLastLaunchReq.contextRef.get(),
                        mLastLaunchReq.channelId, mLastLaunchReq.appId, mLastLaunchReq.scene);
            }
        }
    }

    public boolean lastLaunchIsRootApp() {
        if (mLastLaunchReq != null) {
            // Compares the last requested appId with the MGC_GAMEID value that BaseAppUtil reads
            // through mContext. The appId was checked non-empty when it was stored, and if there
            // has been no launch the result is false.
            String rootAppID = BaseAppUtil.getMetaStringValue(mContext, "MGC_GAMEID");
            return mLastLaunchReq.appId.equals(rootAppID);
        }
        return false;
    }

    //游戏跳转
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRestartGame(RestartGameEvent event) {
        Log.d(TAG, "eventbus: restart game: " + event.getAppId());
        // Runs on an EventBus background thread. Events without an app id are dropped; otherwise
        // the event itself and its fields go to GameStarter with mContext and false.
        if (TextUtils.isEmpty(event.getAppId())) {
            return;
        }
        GameStarter.startGameActivity(mContext, event.getChannelId(),
                event.getSrcAppId(), event.getAppId(), event.getAppPath(), false, event, event.getScene(), event.getClientKey(), event.getExtraData());
    }

    @Keep
    public void isShow(Context context, String appId, IBlackListListener listener) {
        // Requires a context and a non-empty appId; if either is missing it returns without
        // reaching BlackListChecker, so the listener is never called.
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "channel is null");
            return;
        }
        BlackListChecker.check(context, appId, listener);
    }

    @Keep
    public void setExitCallBack(Context context, IExitCallBack exitCallBack) {
        this.mExitCallBack = exitCallBack;
    }

    @Keep
    public IExitCallBack getExitCallBack() {
        return mExitCallBack;
    }

    @Keep
    public void setExitListener(Context context, IExitListener exitListener) {
        this.mExitListener = exitListener;
    }

    @Keep
    public IExitListener getExitListener() {
        return mExitListener;
    }

    @Keep
    public void showExit(Context context) {
        // Nothing is shown when no IExitCallBack has been set.
        if (mExitCallBack != null) {
            mExitCallBack.show(context);
        }
    }

    @Keep
    public List<GameModel> getFavorites(Context context) {
        // Runs init with the application context when no instance exists yet, then reads the
        // favorites from GameUtil.
        if (getInstance() == null) {
            Log.d(TAG, "Leto init");
            Leto.init(context.getApplicationContext());
        }
        return GameUtil.getFavorites(context);
    }

    @Keep
    public List<GameModel> getRecentApps(Context context) {
        if (Leto.getInstance() == null) {
            Log.d(TAG, "Leto init");
            Leto.init(context.getApplicationContext());
        }
        return GameUtil.getRecentApps(context);
    }

    @Keep
    public void setFavoriteGame(final Context context, String appId) {
        // Loads the game info asynchronously and, only on success, saves it as record type 2 under
        // the current user id; a failure leaves no trace. Type 2 is the record type that
        // unFavoriteGame removes.
        GameInfoTask.load(context, appId, new GameInfoTask.Callback() {

            @Override
            public void onSuccess(GameModel model) {
                String userId = LoginManager.getUserId(context);
                GameUtil.saveGameRecord(context, userId, 2, model);
            }

            @Override
            public void onFail(String appId, String msg) {

            }
        });
    }

    @Keep
    public void setSyncAccountType(LetoConst.SyncAccount type) {
        this.mSyncAccountType = type;
    }

    @Keep
    public LetoConst.SyncAccount getSyncAccountType(LetoConst.SyncAccount accountType) {
        return mSyncAccountType;
    }

    @Keep
    public void unFavoriteGame(final Context context, String appId) {
        GameUtil.removeGame(context, 2, appId);
    }

    @Keep
    public void clearCache(final Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        // Wipes the internal and external caches, WebView data, the directory
        // StorageUtil.getLetoAppDir returns, and then GameUtil's files. That directory is the same
        // one getCacheGameList scans.
        DataCleanManager.cleanInternalCache(context);
        DataCleanManager.cleanExternalCache(context);
        DataCleanManager.cleanWebview(context);
        DataCleanManager.cleanCustomCache(StorageUtil.getLetoAppDir(context).getAbsolutePath());
        GameUtil.clearAllFiles(context);
    }

    /**
     * store user info for application
     */
    @Keep
    public void setPrivateUserInfo(Context context, String key, String value) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        GameUtil.setThirdUserInfo(context, key, value);
    }

    /**
     * clear mini app user info
     */
    @Keep
    public void clearPrivateUserInfo(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        // Removes the file named THIRD_USER_INFO through GameUtil.
        GameUtil.deleteFile(context, "THIRD_USER_INFO");
    }

    @Keep
    public void setUserNickName(Context context, String nickName, SyncUserInfoListener listener) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        Log.i(TAG, "set nickname: " + nickName);
        UserInfoTask.setNickname(context, nickName, listener);
    }

    @Keep
    public void setUserPortrait(Context context, String iconUrl, SyncUserInfoListener listener) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        Log.i(TAG, "set portrait: " + iconUrl);
        UserInfoTask.setPortrait(context, iconUrl, listener);
    }

    /**
     * sdk version
     */
    @Keep
    public static String getVersion() {
        return "3.3.7";//sdk version
    }

    @Keep
    public static String getFrameworkVersion() {
        return "2.6.13";
    }


    // register listener for MGC messages
    @Keep
    public void onMGCMessage(IMGCMessageListener listener) {
        // Only one MGC listener is held: a new registration replaces the previous one, and
        // offMGCMessage clears it.
        _mgcMsgListener = listener;
    }

    @Keep
    public void offMGCMessage() {
        _mgcMsgListener = null;
    }

    public void dispatchMGCMessage(String msg_key, Object data) {
        // Messages dispatched while no listener is set are dropped.
        if (_mgcMsgListener != null) {
            _mgcMsgListener.onMGCMessageReceived(msg_key, data);
        }
    }


    @Keep
    public void setLetoLifecycleListener(ILetoLifecycleListener listener) {
        _lifecycleListener = listener;
    }

    @Keep
    public ILetoLifecycleListener getLetoLifecycleListener() {
        return _lifecycleListener;
    }

    @Keep
    public void setAdListener(ILetoAdListener listener) {
        _adListener = listener;
    }

    @Keep
    public ILetoAdListener getAdListener() {
        return _adListener;
    }

    @Keep
    public void setFavoriteListener(ILetoFavoriteListener listener) {
        _favoriteListener = listener;
    }

    @Keep
    public ILetoFavoriteListener getFavoriteListener() {
        return _favoriteListener;
    }

    @Keep
    public void setShortCutListener(ILetoShortCutListener listener) {
        _shortcutListener = listener;
    }

    @Keep
    public ILetoShortCutListener getShortCutListener() {
        return _shortcutListener;
    }

    @Keep
    public void setLetoMenuListener(ILetoMenuListener listener) {
        _menuListener = listener;
    }

    @Keep
    public ILetoMenuListener getLetoMenuListener() {
        return _menuListener;
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    @Keep
    public List<String> getCacheGameList(Context context) {
        // Collects the names of direct subdirectories of the Leto app directory that contain
        // source/game.json. For example, a folder abc holding abc/source/game.json yields "abc". A
        // missing directory, an empty one or a null listFiles result gives an empty list.
        List<String> list = new ArrayList<>();
        File letoRootDir = StorageUtil.getLetoAppDir(context);
        if (!letoRootDir.exists()) return list;
        File[] fileList = letoRootDir.listFiles();
        if (fileList == null || fileList.length == 0) return list;
        for (int i = 0; i < fileList.length; i++) {
            File rootFile = fileList[i];
            if (rootFile.isDirectory()) {
                File sourceFile = new File(rootFile, "source");
                if (sourceFile.exists()) {
                    File configFile = new File(sourceFile, "game.json");
                    if (configFile.exists()) {
                        list.add(rootFile.getName());
                    }
                }
            }
        }
        return list;
    }

    private void initWebViewDataDirectory(Context context) {
        try {
            // On API 28 and later, each non-main process gets a WebView data directory suffix
            // equal to its process name, because WebView data directories cannot be shared between
            // processes. Any exception is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(context);
                if (!isMainProcess(context)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {

        }
    }


    @Keep
    public void setAdConfig(Activity activity, boolean render, int loadtimeout) {
        // Marks ads as preloaded and starts loading the ad config. A loadtimeout of 5 sets
        // mTimeouts to 5000 ms, while zero or a negative value keeps the previous timeout.
        isPreLoad = true;
        AdManager.getInstance().loadAdConfig(activity, render);
        if (loadtimeout > 0) {
            mTimeouts = loadtimeout * 1000;
        }
    }

    @Keep
    public static String getReportKey() {
        return _reportKey;
    }

    @Keep
    public static void setReportKey(String key) {
        // Static, so one key applies to the whole process and the last call wins.
        _reportKey = key;
    }

    @Keep
    public static void setReportParms(String trackID, String distinctID, String realName, HashMap<String, String> parmsMap) {
        // Forwards the tracking ids and the extra parameters to StatisticReporter as given.
        StatisticReporter.setTrackingInfo(trackID, distinctID, realName, parmsMap);
    }
}
