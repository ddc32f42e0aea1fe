/*
 * Enumerates share targets, each pairing a numeric id with a drawable resource for its icon and a
 * string resource for its label. ShareItemAdapter builds its grid from sortedValues, which fixes
 * the display order and leaves out QQ, FACEBOOK and INSTAGRAM.
 */
package com.cydelor.share.module;

import com.cydelor.share.ShareRes;

public enum ShareItem {
    QQ(0x10001, ShareRes.drawable.share_qq_select, ShareRes.string.qq),
	WECHAT(0x10002, ShareRes.drawable.share_wechat_select,ShareRes.string.sns_wechat),
	WECHATGP(0x10003, ShareRes.drawable.share_quan_select,ShareRes.string.wechatfg),
	OTHER(0x10010, ShareRes.drawable.share_more_select,ShareRes.string.sns_label_more),
    FACEBOOK(0x10008, ShareRes.drawable.share_facebook_select, ShareRes.string.sns_label_facebook),
    TWITTER(0x10009, ShareRes.drawable.share_twitter_select, ShareRes.string.sns_label_twitter),
	INSTAGRAM(0x10012, ShareRes.drawable.share_instagram_select, ShareRes.string.sns_label_instagram),
	FBMESSENGER(0x10014, ShareRes.drawable.share_messenger_select, ShareRes.string.sns_label_fbmessenger),
	WHATSAPP(0x10015, ShareRes.drawable.share_whataapp_normal_new, ShareRes.string.sns_label_whatsapp),;

	private final int mId;
	private final int mIcon;
	private final int mName;

	private ShareItem(int id, int icon, int name) {
		mId = id;
		mIcon = icon;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public int getIcon() {
		return mIcon;
	}

	public int getName() {
		return mName;
	}

	/**
	 * Builds a fresh array on each call, so a caller that changes its copy does not affect other
	 * callers.
	 */
	public static ShareItem[] sortedValues() {
		return buildSortedValues();
	}

	private static ShareItem[] buildSortedValues() {
		// The order here is the order shown on screen: WHATSAPP first, OTHER last.
		return new ShareItem[] { WHATSAPP, TWITTER, FBMESSENGER, WECHAT, WECHATGP, OTHER };
	}
}
