/*
 * Declares fixed event-name strings for usage statistics, with no methods or state. Most come in
 * pairs whose values end in _show and _click for the same element, so callers pick the matching
 * pair for when an element is displayed and when it is tapped.
 */
package com.melnetor.onevent;

public class OnEvent_2_60 extends OnEventBase {
	
	public static final String BEAUTYEDIT_STICKER_SHOP_CLICK = "beautyEdit_sticker_shop_click";
	public static final String EDIT_STICKER_SHOP_CLICK = "edit_sticker_shop_click";
	public static final String COLLAGE_EDITPAGE_STICKER_SHOP_CLICK = "collage_editpage_sticker_shop_click";
	
	public static final String SHOP_BANNER_SHOW = "shop_top_banner_show";
	public static final String SHOP_BANNER_CLICK = "shop_top_banner_click";
	
	public static final String HOME_VALENTINEDAY_SHOW = "home_valentineday_show";
	public static final String HOME_VALENTINEDAY_CLICK = "home_valentineday_click";
	
	public static final String PREVIEW_VALENTINEDAY_SHOW = "preview_valentineday_show";
	public static final String PREVIEW_VALENTINEDAY_CLICK = "preview_valentineday_click";

	public static final String HOME_PROMPT_JS_SHOW = "home_prompt_js_show";
	public static final String HOME_PROMPT_JS_CLICK = "home_prompt_js_click";

	public static final String HOME_PROMPT_BUY_SHOW = "home_prompt_buy_show";
	public static final String HOME_PROMPT_BUY_CLICK = "home_prompt_buy_click";
	
	/**
	 * The value carries a home_preview_ prefix that the constant name lacks, so a search by value
	 * and a search by name find different text.
	 */
	public static final String VALENTINEDAY_DIALOG_JOIN_CLICK = "home_preview_valentineday_join_click";
	
	public static final String HOME_SOCIAL_BUTTON_SHOW = "home_social_button_show";
	public static final String HOME_SOCIAL_BUTTON_CLICK = "home_social_button_click";
	
	/**
	 * These three names say FIREBASE_PUSH while their values start with social_ and end in
	 * _message_receive, so a text search for these events must use the values.
	 */
	public static final String FIREBASE_PUSH_MATCH = "social_match_message_receive";
	public static final String FIREBASE_PUSH_MESSAGE = "social_chat_message_receive";
	public static final String FIREBASE_PUSH_SUPER_LIKE = "social_superlike_message_receive";
}
