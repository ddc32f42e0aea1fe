/*
 * Hosts a game page in a WebView and routes the page's native calls to a ModuleDispatcher. Each
 * invokeHandler call from script is moved to the main thread and dispatched with a ValueStore
 * whose setValue writes the result back into the page under the caller's callback id.
 * subscribeHandler pushes events the other way, and loadJavascript runs raw script in the page.
 */
package com.vallavan.lib.leto.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ModuleDispatcher;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.interfaces.ValueStore;

/**
 * The game's page: a WebView that loads the game and joins it to the JS modules. The page calls
 * ServiceJSBridge.invokeHandler(name, params, callbackId); the answer comes back through
 * ServiceJSBridge.invokeCallbackHandler(callbackId, result), and events through subscribeHandler.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class AppService extends WebView {
    // JavascriptInterface methods run on a WebView background thread, while dispatching and
    // evaluateJavascript belong on the main thread, so calls are posted here.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ModuleDispatcher dispatcher;

    public AppService(Context context, GameInfo appConfig, ModuleDispatcher dispatcher) {
        super(context);
        this.dispatcher = dispatcher;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient());
        // Script reaches Bridge under this name, and only its @JavascriptInterface methods are
        // callable from the page.
        addJavascriptInterface(new Bridge(), "ServiceJSBridgeNative");
    }

    // Null and the URL already shown are skipped, so repeating the call does not reload the page.
    public void setCustomUrl(String url) {
        if (url != null && !url.equals(getUrl())) loadUrl(url);
    }

    public String getFrameworkVersion() {
        return Leto.getFrameworkVersion();
    }

    public void loadJavascript(String script) {
        // The 11-character "javascript:" prefix is stripped because evaluateJavascript takes bare
        // script, e.g. "javascript:f()" runs as "f()".
        evaluateJavascript(script.startsWith("javascript:") ? script.substring(11) : script, null);
    }

    public void subscribeHandler(String event, String args, int callbackId, ValueCallback<String> callback) {
        // args is spliced in unquoted, so it must already be a JS expression such as a JSON
        // object, while event is wrapped in single quotes; the guard skips the call when
        // ServiceJSBridge is falsy.
        evaluateJavascript(String.format("ServiceJSBridge && ServiceJSBridge.subscribeHandler('%s',%s,%d)", event, args, callbackId), callback);
    }

    private class Bridge {
        @JavascriptInterface
        public void invokeHandler(final String name, final String params, final int callbackId) {
            mainHandler.post(() -> dispatcher.dispatch(name, params, new ValueStore() {
                private String value;

                @Override
                public String getValue() { return value; }

                @Override
                public void setValue(String v) {
                    value = v;
                    // Each setValue sends that value, unquoted, to the page as the result for this
                    // callbackId; the field keeps the last one for getValue.
                    evaluateJavascript(String.format("ServiceJSBridge && ServiceJSBridge.invokeCallbackHandler(%d,%s)", callbackId, v), null);
                }

                // The default value handed to the dispatcher is an empty JSON object.
                @Override
                public String getDefaultValue() { return "{}"; }
            }));
        }
    }
}
