/*
 * Preloads interstitial ads into a static map keyed by unit id, so an ad can be requested on one
 * screen and shown later. load starts the request immediately. setCallback can come before or
 * after the request finishes, and show displays the ad if an entry exists. Entries hold an
 * Activity until destroy or destroyAll, which also clear the callback.
 */
package com.melnetor.ads;

import android.app.Activity;

import com.cydelor.ad.interstitial.InterstitialAd;
import com.cydelor.ad.interstitial.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏管理,注意清理
 * 
 */

public class InterstitialAdManager {

	/**
	 * Wraps one InterstitialAd; failed is set once and never reset.
	 */
	private static class InterstitialHolder {
		InterstitialAd interstitial;
		InterstitialCallback callback;
		final long createdTime = System.currentTimeMillis();
		long unusedTime = -1;
		boolean failed = false;

		InterstitialHolder(Activity activity, int unitId) {
			interstitial = new InterstitialAd(activity, unitId);
			interstitial.setAdListener(new InterstitialAdListener() {
				@Override
				public void onAdShown() {

				}

				@Override
				public void onAdLoaded() {
					if (callback != null) {
						callback.onAdLoaded();
					}
				}

				@Override
				public void onAdFailed(String error) {
					if (callback != null) {
						callback.onAdFailed();
					}
					failed = true;
				}

				@Override
				public void onAdClicked() {

				}

				@Override
				public void onAdClosed() {
					// Forwarded only while a callback is set; clearListener stops it without
					// affecting the ad.
					if (callback != null) {
						callback.onAdClosed();
					}
				}

				@Override
				public void onAdImpression() {

				}
			});
			interstitial.loadAd();
		}

		void setCallback(InterstitialCallback callback) {
			this.callback = callback;
			// Asks the ad itself whether it has loaded and, if so, replays onAdLoaded at once. A
			// past failure is not replayed, so callers should check hasFailed.
			if (interstitial != null && interstitial.isLoaded()) {
				callback.onAdLoaded();
			}
		}

		void clearCallback() {
			callback = null;
		}

		void destroy() {
			if (interstitial != null) {
				interstitial.destroy();
				interstitial = null;
			}
		}

		void show() {
			if (interstitial != null) {
				try {
					// An IllegalStateException from showing is logged and swallowed rather than
					// passed to the caller.
					interstitial.show();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}

		boolean hasFailed() {
			return failed;
		}
	}

	private static Map<Integer, InterstitialHolder> holders = new HashMap<>();

	public static void load(Activity activity, int unitId) {
		// Replaces and destroys any holder already stored under the same id.
		InterstitialHolder old = holders.put(unitId, new InterstitialHolder(activity, unitId));
		if (old != null) {
			old.destroy();
			old.clearCallback();
		}
	}

	public static void setCallback(int unitId, InterstitialCallback callback) {
		if (holders.containsKey(unitId)) {
			holders.get(unitId).setCallback(callback);
		}
	}

	public static void clearListener(int unitId) {
		if (holders.containsKey(unitId)) {
			holders.get(unitId).clearCallback();
		}
	}

	public static void show(int unitId) {
		// Unknown ids are ignored, as in the other lookups here.
		if (holders.containsKey(unitId)) {
			holders.get(unitId).show();
		}
	}

	public static boolean contains(int unitId) {
		return holders.containsKey(unitId);
	}

	public static boolean hasFailed(int unitId) {
		return holders.containsKey(unitId) && holders.get(unitId).hasFailed();
	}

	public static void destroy(int unitId) {
		if (holders.containsKey(unitId)) {
			holders.get(unitId).destroy();
			holders.get(unitId).clearCallback();
			holders.remove(unitId);
		}
	}

	public static void destroyAll() {
		for (InterstitialHolder holder : holders.values()) {
			holder.destroy();
			holder.clearCallback();
		}
		holders.clear();
	}

	public interface InterstitialCallback {
		/**
		 * 广告加载成功。
		 */
		void onAdLoaded();

		/**
		 * 广告加载失败。
		 */
		void onAdFailed();

		/**
		 * 广告被关闭。
		 */
		void onAdClosed();
	}
}
