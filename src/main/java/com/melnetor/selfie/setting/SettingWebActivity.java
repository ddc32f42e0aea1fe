/*
 * Shows a web page on a screen with a title, an animated loading image and a retry panel for
 * network errors. onCreate reads the title and URL from the intent extras "text" and "http" and
 * sets up the views. It then inflates the WebView from a ViewStub, configures it and loads the
 * URL. pageLoaded becomes true only when that setup finishes without an exception, and the retry
 * button reloads the page only then and only while the network is up. The WebViewClient hides the
 * loading image when a page finishes, and on a load error it blanks the page and shows the error
 * panel.
 */
package com.melnetor.selfie.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.util.NetworkUtils;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

public class SettingWebActivity extends BaseActivity {

    /**
     * Either may be null if the starting intent lacks the extra; url is loaded at setup and on
     * each allowed retry.
     */
    private String text, url;

    private WebView webView;
    private ImageView loadingImage;
    private LinearLayout networkErrorLayout;
    private ViewStub webStub;

    /**
     * Loaded as HTML in place of a page that failed, so the failed page's content does not stay
     * visible.
     */
    private final String emptyText = "";

    /**
     * Guards retry: webView is assigned only inside the setup that sets this flag to true.
     */
    private boolean pageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_web);

        Intent intent = getIntent();
        text = intent.getStringExtra("text");
        Log.e("jsmith", text + "==mText");
        url = intent.getStringExtra("http");

        // Must run before the try block, which uses webStub and the error and loading views found
        // here.
        initViews();

        try {
            // Reset first so that a throw from inflate or setup leaves retry unable to reach a
            // null webView.
            pageLoaded = false;
            webStub.inflate();
            setupWebView();
            pageLoaded = true;
        } catch (Exception e) {
            String error = e.getMessage();
            // Only exceptions whose message mentions "webview", in any letter case, switch to the
            // error panel; any other exception is swallowed and leaves the views as initViews set
            // them.
            if (!TextUtils.isEmpty(error) && error.toLowerCase().contains("webview")) {
                networkErrorLayout.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        onPageEnter();
        loadingImage = findViewById(R.id.loading_image);
        // The loading image's drawable must be an AnimationDrawable; it is captured so retry can
        // restart the same animation.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        networkErrorLayout = findViewById(R.id.about_network);
        ((TextView) findViewById(R.id.about_network_error_retry)).setOnClickListener(v -> onRetryClicked(loadingAnimation, v));

        // The first state depends on the network: with no network the error panel shows before any
        // load is tried.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // 无网络
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }

        ImageView backBtn = findViewById(R.id.setting_back_btn);
        backBtn.setOnClickListener(v -> onBackClicked(v));
        // The ripple background is set only from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            backBtn.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        TextView txt = findViewById(R.id.web_txt);
        // With no title extra, the text from the layout stays as it is.
        if (!TextUtils.isEmpty(text)) {
            txt.setText(text);
        }

        // Only looked up here; onCreate inflates it afterwards.
        webStub = findViewById(R.id.setting_web_stub);
    }

    private void onRetryClicked(AnimationDrawable loadingAnimation, View v) {
        findViewById(R.id.about_network_error_retry_press).setVisibility(View.VISIBLE);
        // Shows the pressed overlay briefly; hideRetryPress hides it again after 100 ms.
        messageHandler.postDelayed(() -> hideRetryPress(), 100);

        // A reload needs both a working network and a successful WebView setup; otherwise the
        // error panel stays up.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())
                && pageLoaded) {
            networkErrorLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            webView.loadUrl(url);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        }

    }

    private void hideRetryPress() {
        findViewById(R.id.about_network_error_retry_press).setVisibility(View.INVISIBLE);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void setupWebView() {
        webView = findViewById(R.id.setting_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        //设置焦点
        webView.requestFocus();
        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置自动加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("jsmith", "start");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                Log.e("jsmith", "onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true marks the navigation
                // as handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                // Blanks the failed page so that only the error panel and its retry button remain
                // useful.
                view.loadData(emptyText, "text/html", "UTF-8");
                networkErrorLayout.setVisibility(View.VISIBLE);
                Log.e("jsmith", "error");
            }
        });
    }

    protected boolean useExtendedBehavior() {
        return false;
    }

    public boolean useDefaultBehavior() {
        return true;
    }

}
