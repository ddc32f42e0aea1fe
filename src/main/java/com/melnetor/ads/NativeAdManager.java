/*
 * Preloads native ads into a static map keyed by unit id and binds each to a NativeAdSlot once
 * both the ad and the slot exist. bind may come before or after the load completes; whichever
 * happens second triggers bindView and then onBound. Load failures only set a flag read by
 * hasFailed, and the shown flag is bookkeeping that the caller sets.
 */
package com.melnetor.ads;

import android.content.Context;

import com.cydelor.ad.AdEvent;
import com.cydelor.ad.AdInfo;
import com.cydelor.ad.SlotAdListener;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.ad.nativead.NativeAdSlot;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生广告管理,注意清理
 * 
 */

public class NativeAdManager {

	private static class NativeAdHolder {
		NativeAd nativeAd;
		NativeAdSlot viewBinder;
		NativeAdCallback callback;
		boolean loaded = false;
		boolean failed = false;
		boolean shown = false;

		NativeAdHolder(Context context, int unitId) {
			nativeAd = new NativeAd(context, unitId);
			nativeAd.setAdListener(new SlotAdListener() {
				@Override
				public void onAdLoaded(AdInfo ad) {
					loaded = true;
					// If no slot has been supplied yet, tryBind does nothing, and bind will do the
					// binding later.
					tryBind();
				}

				@Override
				public void onAdClicked(AdInfo ad) {
					if (callback != null) {
						callback.onClicked();
					}
				}

				@Override
				public void onAdShown(AdInfo ad) {

				}

				@Override
				public void onAdFailed(AdEvent event) {
					// No callback is made on failure; callers poll hasFailed.
					failed = true;
				}
			});
			nativeAd.loadAd();
		}

		public void destroy() {
			if (nativeAd != null) {
				nativeAd.destroy();
				nativeAd = null;
			}
		}

		void setShown(boolean shown) {
			this.shown = shown;
		}

		void unbind() {
			// The ad stays loaded; with the slot cleared, a later load completion binds nothing.
			viewBinder = null;
			callback = null;
		}

		boolean isShown() {
			return shown;
		}

		private void tryBind() {
			if (nativeAd != null && viewBinder != null) {
				nativeAd.bindView(viewBinder);
				if (callback != null) {
					callback.onBound();
				}
			}
		}

		void bind(NativeAdSlot viewBinder, NativeAdCallback callback) {
			this.viewBinder = viewBinder;
			this.callback = callback;
			// Binding right away covers an ad that loaded before the slot was supplied.
			if (loaded) {
				tryBind();
			}
		}
	}

	private static Map<Integer, NativeAdHolder> nativeAds = new HashMap<>();

	public static void load(Context context, int unitId) {
		// Any holder already stored under this id is replaced in the map and destroyed.
		NativeAdHolder old = nativeAds.put(unitId, new NativeAdHolder(context, unitId));
		if (old != null) {
			old.destroy();
		}
	}

	public static void bind(int unitId, NativeAdSlot viewBinder, NativeAdCallback callback) {
		if (nativeAds.containsKey(unitId)) {
			nativeAds.get(unitId).bind(viewBinder, callback);
		}
	}

	public static void unbind(int unitId) {
		if (nativeAds.containsKey(unitId)) {
			nativeAds.get(unitId).unbind();
		}
	}

	public static boolean hasFailed(int unitId) {
		return nativeAds.containsKey(unitId) && nativeAds.get(unitId).failed;
	}

	public static boolean isLoaded(int unitId) {
		return nativeAds.containsKey(unitId) && nativeAds.get(unitId).loaded;
	}

	public static boolean isShown(int unitId) {
		if (nativeAds.containsKey(unitId)) {
			return nativeAds.get(unitId).isShown();
		}
		return false;
	}

	public static void setShown(int unitId) {
		if (nativeAds.containsKey(unitId)) {
			nativeAds.get(unitId).setShown(true);
		}
	}

	public static void destroy(int unitId) {
		if (nativeAds.containsKey(unitId)) {
			nativeAds.get(unitId).destroy();
			// Unlike destroyAll, this does not clear the slot and callback first; the holder is
			// simply dropped from the map.
			nativeAds.remove(unitId);
		}
	}

	public static void destroyAll() {
		for (NativeAdHolder holder : nativeAds.values()) {
			holder.destroy();
			holder.unbind();
		}
		nativeAds.clear();
	}

	public interface NativeAdCallback {
		/**
		 * 广告被绑定的时候回调。
		 */
		void onBound();

		/**
		 * 广告被点击了的回调。
		 */
		void onClicked();
	}
}
