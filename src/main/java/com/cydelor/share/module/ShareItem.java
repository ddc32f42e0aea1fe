/*
 * Enumerates share targets, each pairing a numeric id with a drawable resource for its icon and a
 * string resource for its label. ShareItemAdapter builds its grid from sortedValues, which fixes
 * the display order and leaves out QQ, FACEBOOK and INSTAGRAM.
 */
package com.cydelor.share.module;

import com.cydelor.share.R;

public enum ShareItem {
    QQ(0x10001, R.drawable.share_qq_select, R.string.qq),
	WECHAT(0x10002, R.drawable.share_wechat_select,R.string.sns_wechat),
	WECHATGP(0x10003, R.drawable.share_quan_select,R.string.wechatfg),
	OTHER(0x10010, R.drawable.share_more_select,R.string.sns_label_more),
    FACEBOOK(0x10008, R.drawable.share_facebook_select, R.string.sns_label_facebook),
    TWITTER(0x10009, R.drawable.share_twitter_select, R.string.sns_label_twitter),
	INSTAGRAM(0x10012, R.drawable.share_instagram_select, R.string.sns_label_instagram),
	FBMESSENGER(0x10014, R.drawable.share_messenger_select, R.string.sns_label_fbmessenger),
	WHATSAPP(0x10015, R.drawable.share_whataapp_normal_new, R.string.sns_label_whatsapp),;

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
