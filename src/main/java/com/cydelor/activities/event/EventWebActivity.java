/*
 * Shows an event page from the EXTRA_KEY_WEB_URL intent extra in a WebView behind a loading
 * dialog, and closes with a network-error toast if the page fails or does not finish within 30
 * seconds. onCreate reads the extras and creates the main-thread Handler before setupViews
 * configures the WebView, installs both clients and starts loading. Link taps are intercepted:
 * known social hosts open through ShareUtil and are logged to Analytics, the activities host stays
 * in this WebView, and anything else goes to an external ACTION_VIEW intent. isAlive, cleared in
 * onDestroy, keeps the error path from acting on a destroyed activity.
 */
package com.cydelor.activities.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melnetor.analytics.Analytics;
import com.melnetor.util.ShareUtil;
import com.cydelor.activities.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class EventWebActivity extends Activity {
	private WebView webView = null;
	private String eventUrl;
	private Dialog loadingDialog;
	private String eventName;
	private boolean isAlive = false;
	/**
	 * Created on the main thread in onCreate, so runnables posted to it from the timeout thread
	 * run on the UI thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_model_search);

		eventUrl = getIntent().getStringExtra("EXTRA_KEY_WEB_URL");
		eventName = getIntent().getStringExtra("EXTRA_KEY_EVENT_NAME");

		handler = new Handler();

		// Set before loading starts so showNetworkError can still show the toast and finish;
		// onDestroy clears it.
		isAlive = true;
		setupViews();
	}

	private void setupViews() {

		findViewById(R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog is dismissed before finishing so it does not outlive the activity
				// window.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				finish();
			}
		});

		webView = findViewById(R.id.model_search_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			};

			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reaches 100 when the page has fully loaded; only then is the dialog
				// removed, while errors remove it through showNetworkError.
				if (newProgress == 100 && loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});

		// 30000 ms timeout; both a timeout and a load error end in showNetworkError, which closes
		// the screen.
		webView.setWebViewClient(new TimeoutWebViewClient(30000) {
			@Override
			public void onTimeout() {
				showNetworkError();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showNetworkError();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					String host = new URL(url).getHost();
					if (host.equals("www.instagram.com")) {
						ShareUtil.openInstagram(EventWebActivity.this, url);
						HashMap<String, String> listMap = new HashMap<String, String>();
						listMap.put("event_name", eventName + " click_instagram");
						Analytics.logEventWithParams(EventWebActivity.this.getApplicationContext(), "webview_click_event", listMap);
					} else if (host.equals("www.facebook.com")) {
						ShareUtil.openFacebook(EventWebActivity.this, url);
						HashMap<String, String> listMap = new HashMap<String, String>();
						listMap.put("event_name", eventName + " click_facebook");
						Analytics.logEventWithParams(EventWebActivity.this.getApplicationContext(), "webview_click_event", listMap);
					} else if (host.equals("twitter.com")) {
						ShareUtil.openTwitter(EventWebActivity.this, url);
						HashMap<String, String> listMap = new HashMap<String, String>();
						listMap.put("event_name", eventName + " click_twitter");
						Analytics.logEventWithParams(EventWebActivity.this.getApplicationContext(), "webview_click_event", listMap);
					} else if (host.equals("activities.app.example")) {
						view.loadUrl(url);
					} else {
						// Any other host, including facebook.com without www, leaves the app
						// through ACTION_VIEW, and the Analytics label is eventName, a space and
						// the raw host.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						try {
							HashMap<String, String> listMap = new HashMap<String, String>();
							listMap.put("event_name", eventName + " " + host);
							Analytics.logEventWithParams(EventWebActivity.this.getApplicationContext(), "webview_click_event", listMap);
						} catch (Exception e) {
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// A URL that java.net.URL cannot parse, such as a tel: or mailto: link, is handed
					// to the app that handles its scheme, as the WebView cannot load it.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException ignored) {
					}
				}
				return true;
			}
		});

		// Shown before loadUrl so it covers the page until progress reaches 100 or an error closes
		// the screen.
		loadingDialog = new Dialog(this, R.style.Theme_dialog);
		loadingDialog.setContentView(R.layout.camera_panel_progress);
		loadingDialog.show();

		webView.loadUrl(eventUrl);
	}

	/**
	 * Adds a load timeout to WebViewClient: each onPageStarted starts a thread that sleeps
	 * timeoutMillis and then calls onTimeout if pageLoading is still true, so onTimeout runs on
	 * that background thread, not the UI thread.
	 */
	static class TimeoutWebViewClient extends WebViewClient {
		int timeoutMillis = 1000;
		boolean pageLoading = true;

		public TimeoutWebViewClient(int timeout) {
			timeoutMillis = timeout;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reports a timeout if the page has not finished loading after timeoutMillis
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(timeoutMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (pageLoading) {
						onTimeout();
					}
				}
			}).start();
		};

		public void onPageFinished(WebView view, String url) {
			// Clearing the flag stops any pending timer thread from reporting a timeout when it
			// wakes.
			pageLoading = false;
		};

		/**
		 * Does nothing by default; the activity's subclass overrides it to report the error.
		 */
		public void onTimeout() {

		};

	}

	/**
	 * Can be reached from the timer thread, so the toast is posted to the main-thread handler; the
	 * toast and finish happen only while the activity has not been destroyed.
	 */
	private void showNetworkError() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (isAlive) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), 0).show();
				}
			});
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		isAlive = false;
	}
}
