/*
 * Tells the hosting BaseActivity whether any network is connected each time a broadcast arrives;
 * isNetworkAvailable is static so other code can query it directly.
 */
package com.zalteto.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.zalteto.base.BaseActivity;

/**
 * 网络状态变更接收器，监听网络连接的变化事件。
 */
@SuppressLint("MissingPermission")
public class NetStateChangeReceiver extends BroadcastReceiver {

	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			long s_mills = System.currentTimeMillis();
			Logger.d("isNetworkAvailable:" + s_mills);
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true at the first network whose NetworkInfo reports connected; the
			// elapsed-time log below runs only when none is.
			Network[] networks = manager.getAllNetworks();
			for (int i = 0; i < networks.length; i++) {
				NetworkInfo net_inifo = manager.getNetworkInfo(networks[i]);
				if (net_inifo != null && net_inifo.isConnected()) {
					return true;
				}
			}
			Logger.d("isNetworkAvailable:"
					+ (System.currentTimeMillis() - s_mills));
		} catch (Exception e) {
			// Any exception is treated as no network.
			Logger.d(e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Runs the check on every broadcast whatever its action, casting the context to BaseActivity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		((BaseActivity) context).onNetworkStateChanged(isNetworkAvailable(context));
	}
}
