package com.melnetor.base;

import android.text.TextUtils;

/**
 * Tells the resources that need a subscription.
 */
public class VipChecker {

	/**
	 * A filter folder (category 4) that the shop recorded as a subscription pack (shop type 3, the
	 * type whose badge the shop shows and ResourceInfo2 counts as premium).
	 */
	public static boolean isVipResource(String filterDirectory) {
		return !TextUtils.isEmpty(filterDirectory) && ResourceStore.getResourceType(4, filterDirectory) == 3;
	}
}
