package com.vallavan.lib.leto.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiRequest;
import com.vallavan.lib.leto.api.ModuleDispatcher;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.interfaces.LetoContainer;
import com.vallavan.lib.leto.interfaces.ValueStore;
import com.vallavan.lib.leto.listener.ILetoLifecycleListener;
import com.vallavan.lib.leto.log.LetoLog;
import com.vallavan.lib.leto.service.AppService;
import com.vallavan.lib.leto.utils.StringUtil;
import com.vallavan.lib.leto.widget.GameFunctionView;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.http.GameDetailRequest;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DrawableSaver;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ZipUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LetoWebContainerFragment extends Fragment implements LetoContainer {
    private static final String TAG = LetoWebContainerFragment.class.getSimpleName();
    private FrameLayout rootLayout;

    private FrameLayout gameContainer;
    private FrameLayout adContainer;
    GameFunctionView functionView;
    GameModel gameModel;

    private GameInfo appConfig;
    String appId;
    String cUrl;
    int scene;

    private AppService appService;
    private ModuleDispatcher apiHandler;
    private String serviceKey;

    private boolean serviceStarted;
    private Map<String, ApiRequest> pendingPermissionCallbacks = new HashMap<>();

    ReportTaskManager reportTaskManager;
    int packageType;
    private String clientKey;
    boolean started = false;

    @Keep
    public static LetoWebContainerFragment create(String cUrl) {
        LetoWebContainerFragment f = new LetoWebContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("c_url", cUrl);
        f.setArguments(bundle);
        return f;
    }

    @Keep
    public static LetoWebContainerFragment create(String cUrl,
                                                  String appId,
                                                  String icon,
                                                  String appOrientation,
                                                  boolean isGame,
                                                  int scene,
                                                  String clientKey,
                                                  int packageType) {
        LetoWebContainerFragment f = new LetoWebContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("c_url", cUrl);
        bundle.putString("app_orientation", appOrientation);
        bundle.putSerializable("app_id", appId);
        bundle.putInt("package_type", packageType);
        bundle.putInt("scene", scene);
        bundle.putString("game_icon", icon);
        bundle.putString("client_key", clientKey);
        bundle.putBoolean("is_standalone_game", isGame);
        f.setArguments(bundle);
        return f;
    }

    public LetoWebContainerFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootLayout = (FrameLayout) inflater.inflate(MResource.getIdByName(getActivity(), "R.layout.leto_web_container_fragment"), container, false);

        gameContainer = rootLayout.findViewById(MResource.getIdByName(getActivity(), "R.id.container"));
        adContainer = rootLayout.findViewById(MResource.getIdByName(getActivity(), "R.id.ad_container"));
        functionView = rootLayout.findViewById(MResource.getIdByName(getActivity(), "R.id.ll_function"));

        return rootLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Bundle bundle = getArguments();

        cUrl = bundle.getString("c_url");

        String appId = bundle.getString("app_id");
        String icon = bundle.getString("game_icon");
        clientKey = bundle.getString("client_key");

        scene = bundle.getInt("scene");
        packageType = bundle.getInt("package_type");

        if (TextUtils.isEmpty(appId)) {
            appId = BaseAppUtil.getChannelID(getActivity());
            functionView.setVisibility(View.GONE);
        } else {
            this.appId = appId;
        }
        String userId = LoginManager.getUserId(getContext());

        appConfig = new GameInfo(appId, userId);

        appConfig.setStandaloneGame(bundle.getBoolean("is_standalone_game", false));
        appConfig.setIconUrl(icon);
        appConfig.setScene(scene);
        appConfig.setClientKey(clientKey);
        appConfig.setContainerType(12);

        apiHandler = new ModuleDispatcher(getActivity(), appConfig);

        appService = new AppService(getContext(), appConfig, apiHandler);
        appService.setCustomUrl(cUrl);
        gameContainer.addView(appService, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        functionView.setAppConfig(appConfig);
        functionView.setLetoContainer(this);

        if (!TextUtils.isEmpty(this.appId)) {
            if (appConfig.isStandaloneGame()) {
                functionView.setRightImageView(MResource.getIdByName(getActivity(), "R.drawable.leto_menu_gamecenter"));
            }
            loadGameDetail(this.appId);
            AdManager.getInstance().loadAdConfig(getActivity(), true);
        }

        reportTaskManager = new ReportTaskManager(getActivity());
        reportTaskManager.setClientKey(clientKey);
        reportTaskManager.setServiceKey(null);
        reportTaskManager.setPackageType(packageType);

        final boolean isSyncStoreGame = appConfig.isStandaloneGame();

        if (isSyncStoreGame) {

            //unzip file if in assets folder
            syncMiniApp(getActivity(), appId, "", new Leto.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    Log.d(TAG, "syncMiniApp result =" + result);
                    if (!result) {
                        Log.e(TAG, "game package exception: dismis file service.html");
                        getActivity().finish();
                    } else {
                        if (!StorageUtil.isFrameworkExists(getActivity().getApplicationContext())) {
                            Log.e(TAG, "framework dismiss....");
                            getActivity().finish();
                        } else {
                            Log.d(TAG, "load Page starting....");
                            appService.setCustomUrl(cUrl);
                            Log.d(TAG, "load Page end");
                        }
                    }
                }
            });
        }

        if (Leto.getInstance().getLetoLifecycleListener() != null && !TextUtils.isEmpty(this.appId)) {
            Leto.getInstance().getLetoLifecycleListener().onLetoAppLaunched(appId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        apiHandler.onResume();

        if (appService != null && serviceStarted) {
            callJsWithInt("onAppEnterForeground", "{}", 0);
            callJsWithInt("onAppShow", appConfig.getLaunchOptions().toString(), 0);
        }

        if (!TextUtils.isEmpty(this.appId) && started && reportTaskManager != null) {
            reportTaskManager.sendStartLog(getActivity(), this.appId, StatisticEvent.LETO_GAME_CONTINUE.ordinal(), this.scene, null);
        }

        if (Leto.getInstance().getLetoLifecycleListener() != null && !TextUtils.isEmpty(this.appId)) {
            Leto.getInstance().getLetoLifecycleListener().onLetoAppResumed(appId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (appService != null && serviceStarted) {
            callJsWithInt("onAppEnterBackground", "{\"mode\":\"hang\"}", 0);
            callJsWithInt("onAppHide", "{}", 0);
        }
        apiHandler.onPause();

        if (!TextUtils.isEmpty(this.appId) && started && reportTaskManager != null) {
            reportTaskManager.sendEndLog(getActivity(), this.appId, StatisticEvent.LETO_GAME_SUSPEND.ordinal(), this.scene);
        }

        if (Leto.getInstance().getLetoLifecycleListener() != null && !TextUtils.isEmpty(this.appId)) {
            Leto.getInstance().getLetoLifecycleListener().onLetoAppPaused(appId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!TextUtils.isEmpty(this.appId) && started) {
            GameStatisticManager.statisticGameLog(getActivity(), this.appId, StatisticEvent.LETO_GAME_QUIT.ordinal(), this.scene, clientKey, this.serviceKey, 0L, null);
        }

        if (Leto.getInstance().getLetoLifecycleListener() != null && !TextUtils.isEmpty(appConfig.getAppId())) {
            Leto.getInstance().getLetoLifecycleListener().onLetoAppExit(appConfig.getAppId());
        }
    }

    public void callHandler(String handler, String data, ValueStore callback) {
        if (apiHandler != null) apiHandler.dispatch(handler, data, callback);
    }

    @Override
    public void refresh() {
        getActivity().finish();
    }

    @Override
    public ViewGroup getContainerView() {
        return adContainer;
    }

    @Override
    public Rect getContainerBounds() {
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public String getContainerId() {
        if (appService != null && !TextUtils.isEmpty(appService.getFrameworkVersion()))
            return appService.getFrameworkVersion();
        return "2.6.13";
    }

    @Override
    public void close() {

        serviceStarted = true;

        if (!TextUtils.isEmpty(this.appId) && appConfig != null && !TextUtils.isEmpty(appConfig.getAppId()) && reportTaskManager != null) {
            reportTaskManager.sendStartLog(getActivity(), appConfig.getAppId(), StatisticEvent.LETO_GAME_START.ordinal(), this.scene, null);
            started = true;
        }

        if (Leto.getInstance().getLetoLifecycleListener() != null && !TextUtils.isEmpty(this.appId)) {
            Leto.getInstance().getLetoLifecycleListener().onLetoAppLoaded(this.appId);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (appService != null) appService.setCustomUrl(url);
    }

    @Override
    public void close(String serviceKey) {

    }

    @Override
    public boolean hasPermission(String name, String event) {
        return false;
    }

    @Override
    public void callJsWithIntArray(String event, String args, int[] callbackIds) {
        String script = String.format("javascript:ViewJSBridge && ViewJSBridge.subscribeHandler('%s',%s)", event, args);
        appService.loadJavascript(script);
    }

    @Override
    public void callJsWithInt(String event, String args, int callbackId) {
        dispatchToService(event, args, callbackId, null);
    }

    public void dispatchToService(String event, String args, int callbackId, ValueCallback<String> callback) {
        if (appService != null) {
            appService.subscribeHandler(event, args, callbackId, callback);
        }
    }

    @Override
    public void callJsWithCallback(String event, String args, ValueStore callback) {
        apiHandler.dispatch(event, args, callback);
    }

    @Override
    public void requestPermissions2(String[] permissions, ApiRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String key = StringUtil.join(",", Arrays.asList(permissions), true);
            pendingPermissionCallbacks.put(key, request);
            requestPermissions(permissions, 10000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10000) {
            boolean granted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            String key = StringUtil.join(",", Arrays.asList(permissions), true);
            ApiRequest request = pendingPermissionCallbacks.remove(key);
            if (granted) {
                if (request != null)
                    callHandler(request.apiName, request.params, request.callback);
            } else if (request != null) {
                request.callback.setValue(AbsModule.buildResultWithCode(1, null));
            }
        } else if (requestCode == 10003) {


            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                functionView.addShortcut();
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                builder.setTitle(MResource.getIdByName(getActivity(), "R.string.leto_dialog_title_hint"));
                builder.setMessage(getResources().getString(MResource.getIdByName(getActivity(), "R.string.leto_add_shortcut_permission")));
                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                if (Leto.getInstance().getShortCutListener() != null) {
                    Leto.getInstance().getShortCutListener().onFail(appConfig.getAppId(),
                            getResources().getString(MResource.getIdByName(getActivity(), "R.string.leto_error_shortcut_dismiss_icon")));
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void loadGameDetail(final String appId) {

        GameModel detail = GameUtil.getGameDetail(getActivity());
        if (detail != null && appId.equals(String.valueOf(detail.getId()))) {
            applyGameModel(detail);
        }

        GameDetailRequest.GameDetailListener listener = new GameDetailRequest.GameDetailListener() {
            @Override
            public void onSuccess(final GameModel data) {
                if (BaseAppUtil.isDestroy(getActivity())) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            appConfig.getIconUrl();
                            //refresh base info
                            gameModel = data;
                            applyGameModel(gameModel);

                            if (!TextUtils.isEmpty(appConfig.getIconUrl())) {
                                int imageSize = 128;
                                GlideUtil.load(getActivity(), data.getIcon(), imageSize, imageSize, MResource.getIdByName(getActivity(), "R.drawable.leto_game_default"), new SimpleTarget() {
                                    @Override
                                    public void onResourceReady(Object resource, Transition transition) {
                                        saveIcon((Drawable) resource, transition);
                                    }

                                    public void saveIcon(Drawable resource, Transition<? super Drawable> glideAnimation) {
                                        DrawableSaver.saveDrawable(resource, appConfig.getMiniAppDir(getActivity()) + "icon.png", Bitmap.CompressFormat.PNG);
                                    }
                                });
                            }
                            if (appConfig.isStandaloneGame()) {
                                GameUtil.saveJson(getActivity(), new Gson().toJson(data), "DEFAULT_GAME_DETAIL");
                                if (detail == null || appConfig.getAppId().equals(String.valueOf(detail.getId()))) {
                                    refreshMenu();
                                }
                            } else {
                                String userId = LoginManager.getUserId(getActivity());
                                GameUtil.saveGameRecord(getActivity(), userId, 1, gameModel);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {

                Log.i(TAG, "get game detail error:" + msg);
            }
        };

        GameDetailRequest.getGameDetail(getActivity(), appId, listener);

    }

    public void applyGameModel(GameModel gameModel) {
        if (gameModel != null) {
            appConfig.setApkUrl(gameModel.getApkurl());
            appConfig.setApkPackageName(gameModel.getApkpackagename());
            appConfig.setAppName(gameModel.getName());
            appConfig.setCps(gameModel.getIs_cps());
            appConfig.setSplashPic(gameModel.getSplash_pic());
            appConfig.setKpAd(gameModel.getIs_kp_ad());
            appConfig.setCps(gameModel.getIs_cps());
            appConfig.setMore(gameModel.getIs_more());
            appConfig.setIconUrl(gameModel.getIcon());
            appConfig.setShareUrl(gameModel.getShare_url());
            appConfig.setShareMsg(gameModel.getShare_msg());
            appConfig.setShareTitle(gameModel.getShare_title());
            appConfig.setShareType(gameModel.getShare_type());
            appConfig.setCollect(gameModel.getIs_collect());
            appConfig.setLiked(gameModel.getIs_like() == 1);

            Leto.isAdEnabled = (gameModel.is_open_ad == 1);

            appConfig.update();

        }

        functionView.setGameModel(gameModel);
        functionView.setAppConfig(appConfig);
    }

    private void refreshMenu() {
        boolean enableCollect = appConfig.isCollected();
        functionView.updateMenu(enableCollect, true);
    }

    public void syncMiniApp(Context context, String appId, String urlOrFile, Leto.ResultCallback resultCallback) {
        ZipSyncTask task = new ZipSyncTask(context, resultCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{appId, urlOrFile});
    }

    private class ZipSyncTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        private Leto.ResultCallback callback;

        protected Boolean doInBackground(String... params) {
            return syncGameZip(params);
        }

        protected void onPostExecute(Boolean result) {
            onSyncFinished(result);
        }

        ZipSyncTask(Context context, Leto.ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            LetoLog.debug(TAG, "Sync zip game start....");
        }

        protected Boolean syncGameZip(String... params) {

            if (params == null || params.length < 2) {
                return false;
            }
            String appId = params[0];
            String urlOrFile = params[1];
            String gameRoot = StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath();

            boolean result = false;
            if (!BaseAppUtil.isApkInDebug(context) && new File(gameRoot).exists() && new File(gameRoot, "service.html").exists()) {
                return true;
            }

            if (!TextUtils.isEmpty(urlOrFile)) {
                result = ZipUtils.unzipFile(urlOrFile, gameRoot);
            }

            // fall back to the zip bundled in the assets
            if (!result) {
                try {
                    result = ZipUtils.unzipStream(context.getAssets().open(appId + ".zip"), gameRoot);
                    if (!result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result = ZipUtils.unzipStreamWithCharset(context.getAssets().open(appId + ".zip"), gameRoot, "");
                    }
                } catch (Throwable e) {
                    LetoLog.error(TAG, e.getMessage());
                }
            }

            if (!result && new File(gameRoot, "index.html").exists()) {
                return true;
            } else if (result && new File(gameRoot, "index.html").exists()) {
                return true;
            }

            return false;
        }

        protected void onSyncFinished(final Boolean result) {
            LetoLog.debug(TAG, "Sync zip game end.");
            // the screen may have been left while the package was unpacked
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }

    }
}
