/*
 * Keeps banner ads in a static map keyed by unit id, so a banner can be loaded early and attached
 * to a screen later. createBanner starts loading at once. setCallback may be called before or
 * after the load finishes, and getAdView hands out the view detached from any earlier parent.
 * Entries live until destroy or destroyAll, which also drop the callback, so callers must clear
 * them to release the views and their context.
 */
package com.melnetor.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.cydelor.ad.AdEvent;
import com.cydelor.ad.AdInfo;
import com.cydelor.ad.SlotAdListener;
import com.cydelor.ad.bannerad.BannerSize;
import com.cydelor.ad.bannerad.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner管理,注意清理
 * 
 */

public class BannerAdManager {

	/**
	 * Owns one AdView plus its load state; loaded and failed are only ever set to true, never
	 * reset.
	 */
	private static class BannerAdHolder {
		AdView adView;
		BannerAdCallback callback;
		boolean loaded = false;
		boolean failed = false;
		boolean keepAlive = false;

		BannerAdHolder(Context context, int unitId) {
			adView = new AdView(context, unitId, BannerSize.BANNER);
			adView.setAdListener(new SlotAdListener() {
				@Override
				public void onAdLoaded(AdInfo ad) {
					if (BannerAdHolder.this.callback != null) {
						BannerAdHolder.this.callback.onAdLoaded();
					}
					loaded = true;
				}

				@Override
				public void onAdClicked(AdInfo ad) {

				}

				@Override
				public void onAdShown(AdInfo ad) {

				}

				@Override
				public void onAdFailed(AdEvent event) {
					if (callback != null) {
						callback.onAdFailed();
					}
					failed = true;
				}
			});
			adView.loadAd();
		}

		/**
		 * Replays onAdLoaded for a banner that has already loaded, so registration order doesn't
		 * matter. An earlier failure is not replayed, so callers should check isFailed.
		 */
		void setCallback(BannerAdCallback callback) {
			this.callback = callback;
			if (adView != null && loaded) {
				callback.onAdLoaded();
			}
		}

		void clearCallback() {
			callback = null;
		}

		public void destroy() {
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
		}

		boolean isFailed() {
			return failed;
		}

		void setKeepAlive(boolean keepAlive) {
			this.keepAlive = keepAlive;
		}

		boolean isKeepAlive() {
			return keepAlive;
		}

		/**
		 * Removes the view from its current parent so it can be added to a new container; after
		 * destroy it returns null.
		 */
		AdView detachAdView() {
			if (adView != null) {
				if (adView.getParent() != null) {
					if (adView.getParent() instanceof ViewGroup) {
						((ViewGroup) adView.getParent()).removeView(adView);
						return adView;
					}
				}
			}
			return adView;
		}
	}

	private static Map<Integer, BannerAdHolder> banners = new HashMap<>();

	public static void createBanner(Context context, int unitId) {
		// Any holder already stored under this id is destroyed and replaced in the map.
		destroy(unitId);
		banners.put(unitId, new BannerAdHolder(context, unitId));
	}

	public static void setCallback(int unitId, BannerAdCallback callback) {
		if (banners.containsKey(unitId)) {
			banners.get(unitId).setCallback(callback);
		}
	}

	public static void clearListener(int unitId) {
		if (banners.containsKey(unitId)) {
			banners.get(unitId).clearCallback();
		}
	}

	public static AdView getAdView(int unitId) {
		if (banners.containsKey(unitId)) {
			return banners.get(unitId).detachAdView();
		}
		return null;
	}

	public static boolean contains(int unitId) {
		return banners.containsKey(unitId);
	}

	public static boolean isLoaded(int unitId) {
		return banners.containsKey(unitId) && banners.get(unitId).loaded;
	}

	public static boolean isFailed(int unitId) {
		return banners.containsKey(unitId) && banners.get(unitId).isFailed();
	}

	public static boolean isKeepAlive(int unitId) {
		return banners.containsKey(unitId) && banners.get(unitId).isKeepAlive();
	}

	/**
	 * Only stores the flag for callers to read through isKeepAlive; nothing in this class acts on
	 * it.
	 */
	public static void setKeepAlive(int unitId) {
		if (banners.containsKey(unitId)) {
			banners.get(unitId).setKeepAlive(true);
		}
	}

	public static void destroy(int unitId) {
		if (banners.containsKey(unitId)) {
			banners.get(unitId).destroy();
			banners.get(unitId).clearCallback();
			banners.remove(unitId);
		}
	}

	public static void destroyAll() {
		for (BannerAdHolder holder : banners.values()) {
			holder.destroy();
			holder.clearCallback();
		}
		banners.clear();
	}

	public interface BannerAdCallback {
		/**
		 * 广告加载成功。
		 */
		void onAdLoaded();

		/**
		 * 广告加载失败。
		 */
		void onAdFailed();
	}
}
