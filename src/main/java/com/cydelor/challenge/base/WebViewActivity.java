/*
 * Reads the ActivityBundleInfo that ActivityLauncher put in the intent, appends its parameters to
 * its url and loads the result in a WebView that fills the screen; going back reports RESULT_OK.
 */
package com.cydelor.challenge.base;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.Map;

/** A community web page: its url with the parameters of its bundle info, under its title. */
public class WebViewActivity extends AppCompatActivity {

    public static class ActivityBundleInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String url;
        public String title;
        public Map<String, String> paramMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBundleInfo info = (ActivityBundleInfo) getIntent().getSerializableExtra(ActivityLauncher.EXTRA_BUNDLE_INFO);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links the page follows open in this WebView rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (info == null) {
            finish();
            return;
        }
        setTitle(info.title);
        Uri.Builder url = Uri.parse(info.url).buildUpon();
        if (info.paramMap != null) {
            for (Map.Entry<String, String> param : info.paramMap.entrySet()) {
                // Each pair is encoded and added after any query already in the url, e.g. a url
                // ending in ?a=1 with b mapped to "2 3" ends in ?a=1&b=2%203.
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        webView.loadUrl(url.build().toString());
    }

    @Override
    public void onBackPressed() {
        // The caller sees RESULT_OK instead of the RESULT_CANCELED a plain back press would give.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
