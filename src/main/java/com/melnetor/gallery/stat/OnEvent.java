/*
 * Holds the event names, parameter keys and parameter values for the gallery's in-app analytics,
 * and hands each event to StatOnEvent.Companion.sendEvent. A caller passes one of these constants
 * as the event key and, if needed, parameters as a map or as a single name/value pair. The
 * two-string onEventWithArgs wraps that pair in a new one-entry map before sending. No state is
 * kept between calls, so the methods can be called in any order.
 */
package com.melnetor.gallery.stat;

import android.content.Context;

import com.cydelor.baseevent.StatOnEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内打点数据采集位置
 *
 */

public class OnEvent {

	public static final String EVENT_GALLERYSHOW_ONRSUME = "gallery_show_onresume";
	/**网络状态*/
	public static final String EVENT_KAY_NETWORK_STATE = "ad_network_state";
	/**
	 * These are plain strings; nothing in this class ties them to a key, so each caller decides
	 * which key they go with.
	 */
	public static final String EVENT_VALUE_ON = "on";
	public static final String EVENT_VALUE_OFF = "off";
	/**网络解锁，下载图片成功，弹出解锁提示框*/
	public static final String KEY_EVENT_RESUNLOCKDLG_SHOW = "from";
	public static final String VALUE_EVENT_GALLERYSHOW_THIRDPART = "thirdpart";
	public static final String VALUE_EVENT_GALLERYSHOW_CAMERA = "camera";
	public static final String VALUE_EVENT_GALLERYSHOW_PHOTOBOOTHCAMERA = "photoboothv2";
	public static final String VALUE_EVENT_GALLERYSHOW_HOMEPAGE = "homepage";
	public static final String VALUE_EVENT_GALLERYSHOW_SHOP = "shop";
	public static final String VALUE_EVENT_GALLERYSHOW_SHARE = "share";
	public static final String EVENT_GALLERY_CAMERABTN_CLICK = "gallery_camerabtn_click";
	public static final String EVENT_GALLERY_BROWSEBTN_CLICK = "gallery_browsebtn_click";
	public static final String EVENT_GALLERY_BACKPRESSED = "gallery_backpressed";
	public static final String BROWSE_DELETE_CLICK_KEY = "browseImage_delete_click";
	public static final String BROWSE_SHARE_CLICK_KEY = "browseImage_share_click";
	public static final String BROWSE_EDITOR_CLICK_KEY = "browseImage_edit_click";
	public static final String KEY_GALLERY_ITEM_CLICKTYPE = "type";
	public static final String VALUE_GALLERY_ITEM_CLICKTYPE_EXPAND = "expand";
	public static final String VALUE_GALLERY_ITEM_CLICKTYPE_IMAGE = "image";
	public static final String EVENT_KEY_GALLERYPAGE_ITEM_CLICK = "gallery_item_click";
	
	public static final String EVENT_ID_COLLAGE_GALLERY_PV = "ad_collage_gallery_pv";

	public static final String EVENT_ID_GALLERY_FRAGMENT_CLICK_FOLDER = "collage_selectpage_file_click";
	public static final String EVENT_ID_GALLERYFRAGMENT_RESUME = "collage_onresume";
	public static final String EVENT_ID_GALLERY_FRAGMENT_CLICK_BACK = "collage_selectpage_back_click";
	public static final String EVENT_ID_GALLERY_FRAGMENT_CLICK_COLLAGE = "collage_selectpage_start_click";
	public static final String EVENT_ID_ENTER_EDIT_VALUE_EDIT = "edit";
	public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_FOLDER_CLICK = "edit_selectpage_file_click";
	public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_BACK_CLICK = "edit_selectpage_back_click";
	public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_DEL_CLICK = "edit_selectpage_delete_click";
	
	public static final String EVENT_ID_GALLERY_ONRESUME = "gallery_onresume";
	
	/**
	 * onEvent and onEventWithoutArgs make the same call, so both send the key with no parameters.
	 */
	public static void onEvent(Context context, String key) {
		StatOnEvent.Companion.sendEvent(context, key);
	}
	
	public static void onEventWithoutArgs(Context context, String key){
		StatOnEvent.Companion.sendEvent(context, key);
	}
	
	/**
	 * The caller's map is handed to sendEvent as given, so any entries added before the call are
	 * part of the event.
	 */
	public static void onEventWithArgs(Context context, String key, Map<String, String> values) {
		StatOnEvent.Companion.sendEvent(context, key, values);
	}
	
	/**
	 * For example, passing EVENT_KEY_GALLERYPAGE_ITEM_CLICK, KEY_GALLERY_ITEM_CLICKTYPE and
	 * VALUE_GALLERY_ITEM_CLICKTYPE_IMAGE sends gallery_item_click with {type=image}. HashMap
	 * accepts a null name or value, so either one is stored as it is.
	 */
	public static void onEventWithArgs(Context context, String key, String name, String value) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(name, value);
		StatOnEvent.Companion.sendEvent(context, key, values);
	}

}
