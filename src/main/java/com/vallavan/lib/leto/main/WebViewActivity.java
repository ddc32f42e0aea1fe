/*
 * Hosts a web page or web mini game inside a WebView and links the page's JavaScript to native
 * features such as favorites, recent games, login sync and APK downloads. onCreate reads the
 * launch Intent extras, picks orientation and theme, inflates the layout and registers with
 * EventBus. It then binds the views, which also starts loading game details and sends the start
 * statistic, configures the WebView, and loads the URL by GET or POST. The page calls back through
 * the bridge into the IMgcListener methods, which work on background threads or request callbacks
 * and answer by loading javascript: URLs on the main thread. The flags moreVisible and
 * closeVisible are shared state set by updateGameState and the blacklist check and then drawn by
 * updateButtons; continue, suspend and quit statistics are sent only when an app id exists and
 * started is true.
 */
package com.vallavan.lib.leto.main;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.GameStarter;
import com.vallavan.lib.leto.js.IMgcListener;
import com.vallavan.lib.leto.js.MgcJavascriptBridge;
import com.vallavan.lib.leto.listener.IBlackListListener;
import com.vallavan.lib.leto.report.DownloadReporter;
import com.vallavan.lib.leto.utils.BlackListUtil;
import com.vallavan.lib.leto.utils.DateUtil;
import com.vallavan.lib.leto.utils.WebAssertUtil;
import com.vallavan.lib.leto.widget.RecommendDialog;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.WebLoadAssert;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.event.GameLaunchParam;
import com.pelnefen.game.base.event.StartGameEvent;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.request.CodeRequest;
import com.pelnefen.game.base.http.GameDetailRequest;
import com.pelnefen.game.base.request.SyncUserInfoRequest;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.pelnefen.game.base.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, IMgcListener {
    private static final String TAG2 = "com.vallavan.lib.leto.main.WebViewActivity";
    private String url;
    private String titleName;
    private String orientationType;
    private String appId;    //小游戏应用ID
    private String srcAppId; //源应用ID
    private String gameName;
    private String gameIcon;
    private int windowType;
    private int requestType;
    private String serviceKey;
    private String clientKey;
    private int scene;
    /**
     * Zero means no APK download has been started from this screen; a nonzero id returned by
     * BaseAppUtil.downloadApk stops both download paths in onClick from starting another.
     */
    private long downloadId;

    private int appType = 10;
    boolean moreVisible = true;
    boolean closeVisible = true;
    /**
     * Local asset entries. When a requested URL contains an entry's name, the WebViewClient serves
     * that file from the APK assets instead of the network.
     */
    List<WebLoadAssert> webLoadAssets = WebAssertUtil.getLoadAsserts();
    /**
     * Overwritten from the "is_collect" extra (default 0) and later from game details; only the
     * value 1 makes the close button offer the recommend dialog.
     */
    int isCollect = 2;
    /**
     * 1 allows the "more games" button; updateGameState still hides it when the mini game SDK is
     * absent or the channel is blacklisted.
     */
    int isMore = 0;
    /**
     * Set to true at the end of bindViews; the lifecycle callbacks check it before sending
     * continue, suspend and quit statistics.
     */
    boolean started = false;
    /**
     * When true the close button is hidden and fetched game details are cached as the default
     * detail, instead of being saved as a recent-game record.
     */
    boolean standaloneGame; //是否当做当前APP独立游戏(无需跳转)
    /**
     * Controls whether onPageStarted and onPageFinished show and hide loadingPanel.
     */
    boolean showLoading = true;

    FrameLayout loadingPanel;
    TextView gameVersionText;
    TextView letoVersionText;
    ImageView iconImage;

    RelativeLayout closeLayout;
    RelativeLayout moreLayout;
    TextView moreText;
    TextView moreNumberText;
    View splitView;
    ImageView favoriteImage;

    RelativeLayout functionLayout;
    TextView backText;
    ImageView returnImage;
    ImageView cancelImage;
    TextView titleText;
    View topBar;

    private WebView webView;
    private MgcJavascriptBridge jsBridge;
    HashMap<String, String> commonParams;
    /**
     * JSON form of commonParams, used only in the POST log line.
     */
    StringBuilder requestParams;
    GameModel gameModel;
    String apkUrl;
    String packageName;
    ReportTaskManager reportManager;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Intent intent = getIntent();

        if (intent != null) {
            // All extras are read before setTheme and setContentView, since the theme choice,
            // orientation and view setup depend on them.
            this.url = intent.getStringExtra("url");
            this.titleName = intent.getStringExtra("titleName");
            // Missing window_type defaults to 4 (app theme with visible top bar); missing
            // REQUEST_TYPE defaults to 1 (GET).
            this.windowType = getIntent().getIntExtra("window_type", 4);
            this.requestType = getIntent().getIntExtra("REQUEST_TYPE", 1);
            this.appType = getIntent().getIntExtra("APP_TYPE", 10);
            this.appId = intent.getStringExtra("app_id");
            this.srcAppId = intent.getStringExtra("src_app_id");
            this.orientationType = intent.getStringExtra("ORIENTATION_TYPE");
            this.gameIcon = intent.getStringExtra("game_icon");
            this.standaloneGame = intent.getBooleanExtra("is_standalone_game", false);
            this.showLoading = intent.getBooleanExtra("show_loading", true);
            this.isMore = intent.getIntExtra("IS_MORE", 0);
            // First value only; updateGameState recomputes moreVisible from isMore and SDK
            // presence during bindViews.
            this.moreVisible = this.isMore == 1;
            this.isCollect = intent.getIntExtra("is_collect", 0);
            this.apkUrl = intent.getStringExtra("apk_url");
            this.packageName = intent.getStringExtra("package_name");
            this.scene = intent.getIntExtra("scene", 0);
            this.clientKey = intent.getStringExtra("client_key");

            // Only the exact string "portrait" gives portrait; null, empty, "landscape" or any
            // other value requests landscape.
            if (!TextUtils.isEmpty(this.orientationType) && this.orientationType.equals("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        Log.e("xiaoming", "windowType=" + windowType);
        // Types 1 and 2 get the fullscreen theme, 3 and 4 the app theme, and any other value keeps
        // the manifest theme. setTheme has to run before setContentView to affect the inflated
        // views.
        switch (windowType) {
            case 1:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_FullscreenTheme"));
                break;
            case 2:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_FullscreenTheme"));
                break;
            case 3:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_AppTheme"));
                break;
            case 4:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_AppTheme"));
                break;
            default:
                break;
        }
        // The layout and every view id in this class are resolved by name at runtime through
        // MResource rather than through generated R fields.
        setContentView(MResource.getIdByName(getApplication(), "layout", "mgc_sdk_activity_float_web"));
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Leto.init(this);
        // bindViews must run first: configureWebView uses the webView field and its client
        // callbacks use loadingPanel, both found there.
        bindViews();
        configureWebView();

        commonParams = SdkApi.getCommonHttpParams("");
        requestParams = new StringBuilder(new Gson().toJson(commonParams));
        if (requestType == 1) {
            if (url.contains("?")) {
                String moreParams = "&" + toFormParams(commonParams);
                url += moreParams;
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url);
            }
        } else {
            webView.postUrl(url, toFormParams(commonParams).getBytes());
            Log.e(TAG2, url + requestParams.toString());
        }
        Log.e(TAG2, "request_url=" + url);
    }

    /**
     * Builds a form-encoded string, percent-encoding each key and value with Uri.encode, skipping
     * null values and putting '&' only between pairs. For example {a="1 2", b=null} gives
     * "a=1%202"; an empty map gives "". Pair order follows HashMap iteration and is therefore
     * unspecified.
     */
    private static String toFormParams(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * Besides finding views, this sets their default visibility, refreshes the button state,
     * starts the game detail request and sends the start statistic. It therefore relies on appId,
     * windowType and the other extras already being read.
     */
    private void bindViews() {
        this.webView = findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_wv_content"));
        this.backText = findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_tv_back"));
        this.returnImage = findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_iv_return"));
        this.cancelImage = findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_iv_cancel"));
        this.titleText = findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_tv_charge_title"));
        this.topBar = findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_rl_top"));
        functionLayout = findViewById(MResource.getIdByName(getApplication(), "R.id.ll_function"));
        functionLayout.setVisibility(View.GONE);

        splitView = findViewById(MResource.getIdByName(getApplication(), "R.id.v_split"));
        favoriteImage = findViewById(MResource.getIdByName(this, "R.id.iv_favorite"));
        favoriteImage.setOnClickListener(this);
        favoriteImage.setVisibility(View.GONE);
        closeLayout = findViewById(MResource.getIdByName(getApplication(), "R.id.rl_close"));
        closeLayout.setOnClickListener(this);
        moreLayout = findViewById(MResource.getIdByName(getApplication(), "R.id.rl_more"));
        moreLayout.setOnClickListener(this);
        moreText = findViewById(MResource.getIdByName(this, "R.id.tv_more"));
        moreNumberText = findViewById(MResource.getIdByName(this, "R.id.tv_number"));
        moreNumberText.setVisibility(View.GONE);

        this.backText.setOnClickListener(this);
        this.cancelImage.setOnClickListener(this);
        this.returnImage.setOnClickListener(this);

        // Types 1 and 3 hide the top bar and show the floating function layout with more/close
        // buttons; every other type shows the top bar instead.
        if (windowType == 1 ||
                windowType == 3) {
            topBar.setVisibility(View.GONE);
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(this.titleName)) {
            this.titleText.setText(this.titleName);
        }

        loadingPanel = findViewById(MResource.getIdByName(this, "R.id.loading_panel"));
        // Starts hidden; onPageStarted shows it when showLoading is on.
        loadingPanel.setVisibility(View.GONE);
        gameVersionText = findViewById(MResource.getIdByName(this, "R.id.tv_game_version"));
        letoVersionText = findViewById(MResource.getIdByName(this, "R.id.tv_leto_version"));
        iconImage = findViewById(MResource.getIdByName(this, "R.id.iv_icon"));
        updateGameState();
        loadGameDetail();

        // Statistics are only kept for a game with an app id. A missing client key is replaced by
        // the current time in milliseconds, so the start, continue, suspend and quit logs of this
        // session all share one key.
        if (!TextUtils.isEmpty(appId)) {
            if(TextUtils.isEmpty(clientKey)) {
                clientKey = String.valueOf(System.currentTimeMillis());
            }
            reportManager = new ReportTaskManager(this);
            reportManager.setClientKey(clientKey);
            reportManager.setServiceKey(null);
            reportManager.setPackageType(0);
            reportManager.sendStartLog(this, appId, StatisticEvent.LETO_GAME_START.ordinal(), scene, null);
        }

        // Because onResume always follows onCreate, the first onResume also sends a continue log
        // right after this start log.
        started = true;
    }

    private void configureWebView() {
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // File access is allowed, but scripts in file: pages may not read other file: URLs or
        // other origins.
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        // The bridge gets this activity both as context and as the IMgcListener that page calls
        // are routed to. It receives appId as its user id and srcAppId as its token, and is
        // exposed to page scripts under the name "mgc".
        jsBridge = new MgcJavascriptBridge(this, "", this);
        jsBridge.setUserId(appId);
        jsBridge.setToken(srcAppId);
        this.webView.addJavascriptInterface(jsBridge, "mgc");

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView paramAnonymousWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap) {
                super.onPageStarted(paramAnonymousWebView, paramAnonymousString, paramAnonymousBitmap);
                Log.e("Webview onPageStarted", "url=" + paramAnonymousString);
                // Only switches when the panel is hidden, so a redirect that starts another page
                // load does not redo the change.
                if (showLoading && loadingPanel.getVisibility() == View.GONE) {
                    loadingPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, String paramAnonymousString) {
                Log.e(TAG2, "url=" + paramAnonymousString);
                if (!(paramAnonymousString.startsWith("http") || paramAnonymousString.startsWith("https") || paramAnonymousString.startsWith("ftp"))) {
                    try {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.intent.action.VIEW");
                        localIntent.setData(Uri.parse(paramAnonymousString));
                        paramAnonymousWebView.getContext().startActivity(localIntent);
                    } catch (ActivityNotFoundException localActivityNotFoundException) {
                        ToastUtil.s(paramAnonymousWebView.getContext(), getResources().getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_error_no_application_to_open_url")));
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView paramAnonymousWebView, String paramAnonymousString) {
                super.onPageFinished(paramAnonymousWebView, paramAnonymousString);
                // Cache mode is checked again after each page load, so losing the network during a
                // session switches later loads to cached content.
                applyCacheMode(webView);
                if (showLoading && loadingPanel.getVisibility() == View.VISIBLE) {
                    loadingPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFormResubmission(WebView paramAnonymousWebView, Message paramAnonymousMessage1, Message paramAnonymousMessage2) {
                // The second message is the resend message, so reloading a POSTed page resubmits
                // the form without asking the user.
                paramAnonymousMessage2.sendToTarget();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView paramAnonymousWebView, String paramAnonymousString) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    Iterator localIterator = webLoadAssets.iterator();
                    while (localIterator.hasNext()) {
                        WebLoadAssert localWebLoadAssert = (WebLoadAssert) localIterator.next();
                        if ((!TextUtils.isEmpty(paramAnonymousString)) && (paramAnonymousString.contains(localWebLoadAssert.getName()))) {
                            try {
                                // The asset stream is handed to the WebView with the entry's MIME
                                // type and UTF-8 encoding.
                                WebResourceResponse localWebResourceResponse = new WebResourceResponse(localWebLoadAssert.getMimeType(), "UTF-8", getAssets().open(localWebLoadAssert.getName()));
                                Log.e("xiaoming", "loaded：" + localWebLoadAssert.getName());
                                return localWebResourceResponse;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return super.shouldInterceptRequest(paramAnonymousWebView, paramAnonymousString);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView paramAnonymousWebView, WebResourceRequest paramAnonymousWebResourceRequest) {
                Iterator localIterator = webLoadAssets.iterator();
                while (localIterator.hasNext()) {
                    WebLoadAssert localWebLoadAssert = (WebLoadAssert) localIterator.next();
                    if ((paramAnonymousWebResourceRequest.getUrl() != null) && (!TextUtils.isEmpty(paramAnonymousWebResourceRequest.getUrl().getPath())) && (paramAnonymousWebResourceRequest.getUrl().getPath().contains(localWebLoadAssert.getName()))) {
                        try {
                            WebResourceResponse localWebResourceResponse = new WebResourceResponse(localWebLoadAssert.getMimeType(), "UTF-8", getAssets().open(localWebLoadAssert.getName()));
                            Log.e("xiaoming", "loaded：" + localWebLoadAssert.getName());
                            return localWebResourceResponse;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(paramAnonymousWebView, paramAnonymousWebResourceRequest);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView paramAnonymousWebView, String paramAnonymousString) {
                super.onReceivedTitle(paramAnonymousWebView, paramAnonymousString);
                if (!TextUtils.isEmpty(paramAnonymousString)) {
                    titleText.setText(paramAnonymousString);
                } else {
                    if (!TextUtils.isEmpty(titleName)) {
                        titleText.setText(titleName);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView paramAnonymousWebView, int paramAnonymousInt) {
                super.onProgressChanged(paramAnonymousWebView, paramAnonymousInt);
            }
        });
        // Sets the cache mode for the first load; onPageFinished updates it afterwards.
        applyCacheMode(this.webView);
    }

    /**
     * Draws the four combinations of moreVisible and closeVisible. With both, the buttons use
     * half-width backgrounds with the divider between them; with one, it gets the full background;
     * with neither, all three views are gone. Callers must update the two flags first.
     */
    public void updateButtons() {
        if (this.moreVisible && this.closeVisible) {
            splitView.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.VISIBLE);
            closeLayout.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_close_half_selector"));
            moreLayout.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_more_half_selector"));
        } else if(this.moreVisible && !this.closeVisible) {
            splitView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_more_selector"));
        } else if(!this.moreVisible && this.closeVisible) {
            splitView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            closeLayout.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_close_selector"));
        } else {
            splitView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View paramView) {
        // Back and return first walk the WebView history and finish the activity only when there
        // is no earlier page; cancel always finishes.
        if ((paramView.getId() == this.backText.getId()) || (paramView.getId() == this.returnImage.getId())) {
            String str = this.webView.getUrl();
            Log.e(TAG2, "当前页面的url=" + str);
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                finish();
            }
        } else if (paramView.getId() == this.cancelImage.getId()) {
            finish();
        } else if (paramView.getId() == this.closeLayout.getId()){
            // Close exits at once unless details are loaded, the game is marked collectable
            // (is_collect 1) and its APK package is not installed; only then is the recommend
            // dialog shown.
            if(gameModel == null || gameModel.getIs_collect() != 1 || BaseAppUtil.isInstallApp(this, gameModel.getApkpackagename())) {
                this.finish();
                return;
            }
            RecommendDialog recommendDialog = new RecommendDialog();
            recommendDialog.show(this, gameModel, new RecommendDialog.Listener() {
                @Override
                public void onConfirm() {
                    //添加收藏
                    String userId = LoginManager.getUserId(WebViewActivity.this);
                    GameUtil.saveGameRecord(WebViewActivity.this, userId, 2, gameModel);
                    String apkurl = gameModel.getApkurl();
                    if(!TextUtils.isEmpty(apkurl) && !TextUtils.isEmpty(gameModel.getApkpackagename()) && !BaseAppUtil.isInstallApp(WebViewActivity.this, gameModel.getApkpackagename())) {
                        // A downloaded APK is expected in the app's external downloads folder
                        // under the MD5 of its URL. An existing file is installed directly;
                        // otherwise one download is started and reported.
                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MD5.md5(apkurl));
                        if(!file.exists()) {
                            if(downloadId == 0) {
                                downloadId = BaseAppUtil.downloadApk(WebViewActivity.this, apkurl, gameModel.getName());
                                HashMap<String, String> params = new HashMap<>();
                                params.put("SRC_APP_ID", srcAppId);
                                params.put("APP_ID", appId);
                                params.put("PACKAGE_NAME", getPackageName());
                                DownloadReporter.reportDownload(WebViewActivity.this, params);
                            }
                        } else {
                            BaseAppUtil.installApk(WebViewActivity.this, file);
                        }
                    }
                    // Both dialog choices end by finishing the activity; confirming also saves the
                    // game as a favorite (record type 2) and may start an install or download.
                    Log.d(TAG2, "back exit game：" + appId + " " + gameModel.getName());
                    WebViewActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    Log.d(TAG2, "back exit game：" + appId + " " + gameModel.getName());
                    WebViewActivity.this.finish();
                }
            });
        } else if (paramView.getId() == this.favoriteImage.getId()) {
            // A click here sets a new listener on the favorite image. That listener saves a
            // favorite record and then starts the APK download once.
            favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = LoginManager.getUserId(WebViewActivity.this);
                    GameUtil.saveGameRecord(WebViewActivity.this, userId, 2, gameModel);
                    if(gameModel != null) {
                        String apkurl = gameModel.getApkurl();
                        if(TextUtils.isEmpty(apkurl)) {
                            return;
                        }
                        if(downloadId == 0) {
                            downloadId = BaseAppUtil.downloadApk(WebViewActivity.this, apkurl, gameModel.getName());
                            // downloadApk returning 0 is treated as failure to start, and the
                            // toast points to the storage permission; the download report is sent
                            // either way.
                            if(downloadId == 0) {
                                ToastUtil.s(WebViewActivity.this, getResources().getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_toast_open_file_storage_permission")));
                            } else {
                                ToastUtil.s(WebViewActivity.this, getResources().getString(MResource.getIdByName(WebViewActivity.this, "R.string.loading_download")));
                            }
                            HashMap<String, String> params = new HashMap<>();
                            params.put("SRC_APP_ID", srcAppId);
                            params.put("APP_ID", appId);
                            params.put("PACKAGE_NAME", getPackageName());
                            DownloadReporter.reportDownload(WebViewActivity.this, params);
                        }else {
                            Log.d(TAG2, "downloading ...");
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the network normally when it is available, and otherwise prefers cached responses,
     * using the network only for what is not cached. A null view is ignored.
     */
    private void applyCacheMode(WebView paramWebView) {
        if (paramWebView == null) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(paramWebView.getContext())) {
            paramWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            paramWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Runs on an EventBus background thread and ignores events whose fromAppId differs from this
     * game's appId. If the requested game is this game, the activity finishes, but the restart
     * request below is still sent in every matching case.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRestart(StartGameEvent gameBean) {
        Log.d(TAG2, "rece eventbus: " + new Gson().toJson(gameBean).toString());
        Log.d(TAG2, "current game id:" + appId + "   gameName: " + gameName);
        Log.d(TAG2, "start game id:" + gameBean.getAppId() + "   gameName: " + gameBean.getName());

        if (!gameBean.getFromAppId().equals(appId)) {
            return;
        }

        if (gameBean.getAppId().equals(appId)) {
            finish();
        }

        // Copies the event's caller id, target id, path, source id, extra info, model, scene and
        // client key into launch parameters for the SDK's restart handler.
        GameLaunchParam gameParam = new GameLaunchParam(
                gameBean.getCallerAppId(),
                gameBean.getAppId());
        gameParam.setAppId(gameBean.getAppId());
        gameParam.setLaunchPath(gameBean.getLaunchPath());
        gameParam.setFromAppId(gameBean.getFromAppId());
        gameParam.setExtraInfo(gameBean.getExtraInfo());
        gameParam.setGameModel(gameBean);
        gameParam.setScene(gameBean.getScene());
        gameParam.setClientKey(gameBean.getClientKey());
        Leto.getInstance().onRestartGame(gameParam);
    }

    /**
     * Sends a continue statistic using the same client key as the start log, plus the current
     * serviceKey.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(appId) && started) {
            // 继续
            reportManager.setClientKey(clientKey);
            reportManager.setServiceKey(serviceKey);
            reportManager.sendStartLog(this, appId, StatisticEvent.LETO_GAME_CONTINUE.ordinal(), scene, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A zero/zero transition removes the leave animation when this screen is paused.
        overridePendingTransition(0, 0);
        if (!TextUtils.isEmpty(appId) && started) {
            // 暂停
            reportManager.sendEndLog(this, appId, StatisticEvent.LETO_GAME_SUSPEND.ordinal(), scene);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Results are forwarded so that activities started by the bridge on behalf of the page can
     * deliver their results to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The WebView is torn down: child views removed, cache cleared including disk files,
     * destroyed, and the field set to null. The async callbacks below check webView for null, so
     * replies that arrive after this point are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(jsBridge != null) {
            jsBridge.dismissDialog();
        }
        if (this.webView != null) {
            this.webView.removeAllViews();
            this.webView.clearCache(true);
            this.webView.destroy();
            this.webView = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!TextUtils.isEmpty(appId) && started) {
            // The quit statistic is sent with a duration of 0 and the session's client and service
            // keys.
            GameStatisticManager.statisticGameLog(this, appId, StatisticEvent.LETO_GAME_QUIT.ordinal(), scene, clientKey, serviceKey, 0L, null);
        }
    }

    /**
     * The back key walks WebView history when possible; otherwise the default key handling runs.
     */
    @Override
    public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
        if ((paramInt == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack())) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyUp(paramInt, paramKeyEvent);
    }

    /**
     * Asks for a code for this game's appId and passes a non-empty result to the page's
     * getCodeNotify function, wrapped in single quotes. Failures are only logged.
     */
    @Override
    public void getCode() {
        CodeRequest.getCode(this, appId, new CodeRequest.Callback() {
            @Override
            public void onSuccess(String paramAnonymousString) {
                if ((!TextUtils.isEmpty(paramAnonymousString)) && (WebViewActivity.this.webView != null)) {
                    webView.loadUrl("javascript:getCodeNotify('" + paramAnonymousString + "')");
                }
            }

            @Override
            public void onFail(String paramAnonymousString1, String paramAnonymousString2) {
                Log.d(TAG2, "getCode fail: " + paramAnonymousString2);
            }
        });
    }

    /**
     * The parameter hides the appId field: the requested game opens with this game's srcAppId as
     * source and the GAME scene.
     */
    @Override
    public void startGame(String appId) {
        Leto.getInstance().jumpMiniGameWithAppId(this, srcAppId, appId, LetoScene.GAME);
    }

    /**
     * Fetches the game detail and saves it as a type-2 record, the list that getFavoritesList and
     * cancelFavorites read. The page is then told through syncAddFavorites with JSON {appId,
     * status, msg}, where status 1 means success and 0 means failure. Replies are posted to the
     * main looper because WebView calls must run on the UI thread.
     */
    @Override
    public void addFavorites(final String appId) {
        GameDetailRequest.getGameDetail(this, appId, new GameDetailRequest.Callback() {
            @Override
            public void onSuccess(GameModel paramAnonymousGameModel) {
                String str = LoginManager.getUserId(WebViewActivity.this);
                GameUtil.saveGameRecord(WebViewActivity.this, str, 2, paramAnonymousGameModel);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("appId", appId);
                            result.put("status", 1);
                            result.put("msg", getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_favorite_success")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (webView != null) {
                            webView.loadUrl("javascript:syncAddFavorites('" + result.toString() + "')");
                        }
                    }
                });
            }

            @Override
            public void onFail(String paramAnonymousString1, String paramAnonymousString2) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("appId", appId);
                            result.put("status", 0);
                            result.put("msg", getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_favorite_fail")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (webView != null) {
                            webView.loadUrl("javascript:syncAddFavorites('" + result.toString() + "')");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancelFavorites(final String appId) {
        // Each call uses its own single-thread executor. Calling shutdown right after submitting
        // lets the one task finish, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showDialog(WebViewActivity.this, getString(MResource.getIdByName(WebViewActivity.this, "R.string.loading")));
            }

            @Override
            protected Void doInBackground(String... params) {
                String userId = LoginManager.getUserId(WebViewActivity.this);
                List<GameModel> gameList = GameUtil.loadGameList(WebViewActivity.this, userId, 2);
                int cancelSuccess = 0;
                if (gameList != null && gameList.size() > 0) {
                    for(int i=0;i<gameList.size();i++) {
                        if(String.valueOf(gameList.get(i).getId()).equalsIgnoreCase(appId)) {
                            gameList.remove(i);
                            GameUtil.saveGameList(WebViewActivity.this, userId, 2, new Gson().toJson(gameList));
                            cancelSuccess = 1;
                            break;
                        }
                    }
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("appId", appId);
                    result.put("status", cancelSuccess == 1 ? 1 : 2);
                    result.put("msg", cancelSuccess == 1 ? getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_cancel_success")) : getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_cancel_fail")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply is built on the worker thread but the page is called from the main
                // looper; onPostExecute then closes the loading dialog on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:syncCancelFavorites('" + result.toString() + "')");
                        }
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DialogUtil.dismissDialog();
            }
        }.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * Loads the type-1 (recent) list for the current user off the UI thread and sends it as JSON
     * to syncRecentList. An empty or null list sends nothing, so the page receives no callback in
     * that case.
     */
    @Override
    public void getRecentList() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showDialog(WebViewActivity.this, getResources().getString(MResource.getIdByName(WebViewActivity.this, "R.string.loading")));
            }

            @Override
            protected Void doInBackground(String... params) {
                String userId = LoginManager.getUserId(WebViewActivity.this);
                Log.d(TAG2, "getRecentApps user=" + userId);
                final List<GameModel> gameList = GameUtil.loadGameList(WebViewActivity.this, userId, 1);
                if (gameList != null && gameList.size() > 0) {
                    final String listJson = new Gson().toJson(gameList);
                    Log.d(TAG2, "getRecentApps game List=" + listJson);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:syncRecentList('" + listJson + "')");
                            }
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DialogUtil.dismissDialog();
            }
        }.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * Same flow as getRecentList but for the type-2 (favorites) list and the syncFavoritesList
     * function; an empty list again makes no page call.
     */
    @Override
    public void getFavoritesList() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showDialog(WebViewActivity.this, getResources().getString(MResource.getIdByName(WebViewActivity.this, "R.string.loading")));
            }

            @Override
            protected Void doInBackground(String... params) {
                String userId = LoginManager.getUserId(WebViewActivity.this);
                Log.d(TAG2, "getFavoritesList user=" + userId);
                final List<GameModel> gameList = GameUtil.loadGameList(WebViewActivity.this, userId, 2);
                if (gameList != null && gameList.size() > 0) {
                    final String listJson = new Gson().toJson(gameList);
                    Log.d(TAG2, "getFavoritesList game List=" + listJson);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:syncFavoritesList('" + listJson + "')");
                            }
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DialogUtil.dismissDialog();
            }
        }.executeOnExecutor(executor);
        executor.shutdown();
    }

    @Override
    public void checkUser() {

    }

    /**
     * Refreshes the user's info using the stored user id and token. A non-null result is sent to
     * syncUserNotify as JSON and saved as the new login info; failures are ignored.
     */
    @Override
    public void syncUserInfo() {
        SyncUserInfoRequest.syncUserInfo(this, LoginManager.getUserId(this), LoginManager.getUserToken(this), new SyncUserInfoListener() {
            @Override
            public void onSuccess(LoginResultBean resultBean) {
                if (resultBean != null) {
                    if (webView != null) {
                        webView.loadUrl("javascript:syncUserNotify('" + new Gson().toJson(resultBean) + "')");
                    }
                    LoginManager.saveLoginInfo(WebViewActivity.this, resultBean);
                }
            }

            @Override
            public void onFail(String code, String message) {
            }
        });
    }

    @Override
    public void verificationUser() {

    }

    /**
     * Opens the URL in whatever browsable app handles it rather than downloading it here; a toast
     * is shown if no app can open it.
     */
    @Override
    public void downloadApk(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.s(this, getResources().getString(MResource.getIdByName(this, "R.string.leto_error_no_application_to_open_url")));
        }
    }

    /**
     * Refuses to start without a network connection. NEW_TASK|CLEAR_TASK lets a non-activity
     * context start the screen and clears the task it joins. No app_id is passed, so no game
     * statistics are sent, and every launch gets a fresh time-based client key.
     */
    public static void launch(Context context, String titleName, String url, int windowType, int requestType) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.s(context, context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_connet_network")));
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("titleName", titleName);
        intent.putExtra("url", url);
        intent.putExtra("window_type", windowType);
        intent.putExtra("REQUEST_TYPE", requestType);
        intent.putExtra("scene", LetoScene.DEFAULT.ordinal());
        intent.putExtra("client_key", String.valueOf(System.currentTimeMillis()));

        context.startActivity(intent);
    }

    /**
     * Like launch, but copies display and download fields from gameModel into extras, so gameModel
     * must not be null. The scene travels as its ordinal and is read back in onCreate as an int.
     */
    public static void launchWithGame(Context context, String titleName, String url, int windowType, int requestType, String gameAppId, String srcAppId,
                                      boolean standaloneGame, GameModel gameModel, LetoScene scene, String clientKey) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.s(context, context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_connet_network")));
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("titleName", titleName);
        intent.putExtra("url", url);
        intent.putExtra("window_type", windowType);
        intent.putExtra("REQUEST_TYPE", requestType);
        intent.putExtra("app_id", gameAppId);
        intent.putExtra("src_app_id", srcAppId);
        intent.putExtra("APP_TYPE", gameModel.classify);
        intent.putExtra("ORIENTATION_TYPE", gameModel.getDeviceOrientation());
        intent.putExtra("IS_KP_AD", gameModel.getIs_kp_ad());
        intent.putExtra("IS_MORE", gameModel.getIs_more());
        intent.putExtra("is_collect", gameModel.getIs_collect());
        intent.putExtra("apk_url", gameModel.getApkurl());
        intent.putExtra("package_name", gameModel.getApkpackagename());
        intent.putExtra("is_standalone_game", standaloneGame);
        intent.putExtra("game_name", gameModel.getName());
        intent.putExtra("game_icon", gameModel.getIcon());
        intent.putExtra("scene", scene.ordinal());
        intent.putExtra("client_key", clientKey);

        context.startActivity(intent);
    }

    /**
     * Shows a cached detail at once when its id matches appId, then always requests fresh details.
     */
    public void loadGameDetail() {
        GameModel cacheGameModel = GameUtil.getGameDetail(this);
        if(cacheGameModel != null && String.valueOf(cacheGameModel.getId()).equals(appId)) {
            showGameInfo(cacheGameModel);
        }

        GameDetailRequest.getGameDetail(this, appId, new GameDetailRequest.Callback() {
            @Override
            public void onSuccess(GameModel detail) {
                if (detail != null) {
                    // The fresh detail replaces gameModel, which the close and favorite paths
                    // depend on; before this succeeds, close simply finishes.
                    gameModel = detail;
                    // A standalone game caches the detail as the default detail and refreshes the
                    // button state when there was no cached detail or it was for this game. Any
                    // other game is saved as a type-1 (recent) record for the current user.
                    if(standaloneGame) {
                        GameUtil.saveJson(WebViewActivity.this, new Gson().toJson(detail), "DEFAULT_GAME_DETAIL");
                        if(cacheGameModel == null || appId.equals(String.valueOf(cacheGameModel.getId()))) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    updateGameState();
                                }
                            });
                        }
                    } else {
                        String userId = LoginManager.getUserId(WebViewActivity.this);
                        GameUtil.saveGameRecord(WebViewActivity.this, userId, 1, gameModel);
                    }
                    showGameInfo(detail);
                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                Log.i(TAG2, "get game detail error:" + errMsg);
            }
        });
    }

    /**
     * Loads the rounded icon only while the activity is alive. The more button is shown only when
     * the mini game SDK is present and isMore is 1, and in that case checkBlackList may still hide
     * it later. The close button is hidden only for standalone games.
     */
    private void updateGameState() {
        if (!BaseAppUtil.isDestroy(this) && !TextUtils.isEmpty(gameIcon)) {
            GlideUtil.loadRoundedCorner(this, gameIcon, iconImage, 13);
        }
        if(GameStarter.hasMiniGameSdk()) {
            Log.d(TAG2, "support gamecenter");
            moreVisible = true;
            if(isMore == 1) {
                moreVisible = true;
                checkBlackList();
            } else {
                moreVisible = false;
            }
        } else {
            Log.d(TAG2, "unsupport gamecenter");
            moreVisible = false;
        }

        updateMoreBadge();

        if(standaloneGame) {
            closeVisible = false;
        } else {
            closeVisible = true;
        }

        updateButtons();
    }

    /**
     * Does nothing when no channel name is stored. A cached city id is sent only if it was updated
     * today; otherwise an empty id is sent. The result is applied on the main thread: blacklisted
     * or failed hides more, and not blacklisted shows more and refreshes the badge.
     */
    public void checkBlackList() {
        final String channelName = LoginControl.getChannelName();
        if (TextUtils.isEmpty(channelName)) {
            return;
        }

        // 从缓存中读取cityId
        String cityId = LoginControl.getCityId();
        if (!TextUtils.isEmpty(cityId)) {
            long cacheTime = LoginControl.getCityUpdateTime(this);
            if (cacheTime != 0 && DateUtil.isSameDay(cacheTime, System.currentTimeMillis())) {
            } else {
                cityId = "";
            }
        }
        BlackListUtil.requestBlackList(this, channelName, cityId, new IBlackListListener() {
            @Override
            public void inBlackList(boolean blackList) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(blackList) {
                            //需将更多游戏按钮隐藏
                            moreVisible = false;
                        } else {
                            Log.d(TAG2, "the channel not in black list~");
                            moreVisible = true;
                            updateMoreBadge();
                        }
                        updateButtons();
                    }
                });
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG2, "black list fail: " + errMsg);
                        moreVisible = false;
                        updateButtons();
                    }
                });
            }
        });
    }

    /**
     * Keeps one badge number per day in LoginControl. A stored date of 0 or a date on an earlier
     * day picks a new number with BaseAppUtil.getNum(1, 9), shows it, marks it unseen and stores
     * the current time. On the same day, a seen flag hides the badge and centers the text;
     * otherwise the stored number is shown again.
     */
    private void updateMoreBadge() {
        long moreDate = LoginControl.getMoreGameDate();
        if (moreDate == 0) {
            int number = BaseAppUtil.getNum(1, 9);
            moreNumberText.setText(number + "");
            moreNumberText.setVisibility(View.VISIBLE);
            LoginControl.setMoreGameNumber(number);
            LoginControl.setMoreGameShow(false);
            LoginControl.setMoreGameDate(System.currentTimeMillis());
        } else {
            long currentDate = System.currentTimeMillis();
            boolean isSame = DateUtil.isSameDay(moreDate, currentDate);
            if (isSame) {
                if (LoginControl.getMoreGameShow()) {
                    moreNumberText.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    moreText.setLayoutParams(textParams);
                } else {
                    int number = LoginControl.getMoreGameNumber();
                    moreNumberText.setText(number + "");
                    moreNumberText.setVisibility(View.VISIBLE);
                }
            } else {
                int number = BaseAppUtil.getNum(1, 9);
                moreNumberText.setText(number + "");
                moreNumberText.setVisibility(View.VISIBLE);
                LoginControl.setMoreGameNumber(number);
                LoginControl.setMoreGameShow(false);
                LoginControl.setMoreGameDate(currentDate);
            }
        }
    }

    /**
     * Posts to the main looper because it is called both from onCreate and from request callbacks.
     * It copies download, more and collect settings into the fields, sets the global ad flag when
     * is_open_ad is 1, fills the version texts, and loads the icon only if it is visible and the
     * activity still exists.
     */
    public void showGameInfo(final GameModel detail) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (detail != null) {
                    apkUrl = detail.getApkurl();
                    packageName = detail.getApkpackagename();
                    isMore = detail.getIs_more();
                    isCollect = detail.getIs_collect();
                    Leto.isAdEnabled = (detail.is_open_ad == 1);
                    gameVersionText.setText(detail.getVersion());
                    letoVersionText.setText("2.6.13");

                    if (!BaseAppUtil.isDestroy(WebViewActivity.this)) {
                        if(!TextUtils.isEmpty(detail.getIcon()) && iconImage.getVisibility() == View.VISIBLE) {
                            GlideUtil.load(WebViewActivity.this, detail.getIcon(), iconImage);
                        }
                    }
                }
            }
        });
    }
}
