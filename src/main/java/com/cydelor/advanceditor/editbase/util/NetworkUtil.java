/*
 * Checks connectivity and performs a blocking HTTP request that returns the response body as a
 * string. request sets up the connection, sends a POST body only when postData is given, reports
 * the connect time to analytics, and reads the body only for 2xx codes. Any other code or an
 * IOException yields null, and the finally block closes every stream and disconnects.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 提供网路状态检测和网络请求
 */

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// Having no active network counts as unavailable.
		if (activeNetInfo != null)
			return activeNetInfo.isAvailable();
		return false;
	}

	public static String request(Context context, String url, String postData, Map<String, String> header) {
		URL connectURL;
		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStreamReader isr = null;
		OutputStreamWriter osw = null;
		InputStream is = null;

		try {
			connectURL = new URL(url);
			// Wrapped for Firebase performance monitoring; connect and read timeouts are both set.
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connectURL.openConnection());
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (header != null) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// The method and output flag must be set before connect(); without postData the
			// default GET is used.
			if (postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
			}
			long timeTick = System.currentTimeMillis();
			conn.connect();
			// add event
			Map<String, String> timeParam = new HashMap<>();
			// Reported in units of 100 ms, so a 350 ms connect is sent as "3".
			timeParam.put("time", "" + (System.currentTimeMillis() - timeTick) / 100);
			EditEventTracker.reportEventWithParams(context, "http_connect_time", timeParam);
			if (postData != null) {
				os = conn.getOutputStream();
				osw = new OutputStreamWriter(os);
				osw.write(postData);
				osw.flush();
				osw.close();
			}
			int respCode = conn.getResponseCode();
			LogUtil.logVerbose("NetworkUtil", "ResponseCode = %d", respCode);
			// Integer division accepts the whole 200–299 range; for example, 204 / 100 == 2.
			if (respCode / 100 == 2) {
				is = conn.getInputStream();
				isr = new InputStreamReader(is);
				char[] buffer = new char[512];
				int length = 0;
				StringBuilder sb = new StringBuilder();
				// read returns -1 at end of stream, which ends the loop.
				while ((length = isr.read(buffer)) > 0) {
					sb.append(buffer, 0, length);
				}
				return sb.toString();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			CommonUtil.closeSilently(isr);
			CommonUtil.closeSilently(is);
			CommonUtil.closeSilently(osw);
			CommonUtil.closeSilently(os);

			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached both for non-2xx responses and for caught errors, so the null result does not
		// tell the caller which one happened.
		return null;
	}

}
