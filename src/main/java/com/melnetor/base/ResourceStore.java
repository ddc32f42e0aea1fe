/*
 * Keeps ordered lists of resource names in shared preferences as semicolon-joined strings. Each
 * category has one list, plus separate typed lists picked by a type number. addResource and
 * removeResource edit the category list and, for a nonzero type, the typed list through addToStore
 * and removeFromStore. getResourceType probes the typed lists in a fixed order. New names are
 * prepended, so the newest comes first, and duplicates are found by a loose prefix match. Every
 * method takes its context from AppConfig.
 */
package com.melnetor.base;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.SharedPrefsUtil;

/**
 * 资源分类存储
 */
public class ResourceStore {

	private static String categoryKey(int category){
		return "sp_resourceorder_180320_category_" + category;
	}

	/**
	 * Returns the first index whose non-empty item starts with name (case-sensitive) or equals it
	 * ignoring case; for items {"", "sun_01"} and name "sun" the result is 1, and a null name
	 * gives -1.
	 */
	private static int indexOf(String[] items, String name) {
		if (name == null){
			return -1;
		}
		int index = 0;
		for (String item : items){
			if (!TextUtils.isEmpty(item) && (item.startsWith(name) || item.equalsIgnoreCase(name))){
				return index;
			}
			++index;
		}
		return -1;
	}

	/**
	 * Types 1 and 3 have their own share lists; any other type, including 2, maps to the purchase
	 * list.
	 */
	private static String listKey(int type, int category) {
		if (1 == type) {
			return "sp_resourcesharelist_180630_category_" + category;
		}
		if (3 == type) {
			return "sp_resourcesharelist_180827_category_" + category;
		}
		return "sp_resourcepurchaselist_180423_category_" + category;
	}

	public static void addToStore(int type, int category, String name){
		Context context = AppConfig.getInstance().appContext;
		String key = listKey(type, category);
		String items = (String) SharedPrefsUtil.getValue(context, key, "");

		if (!TextUtils.isEmpty(items)){
			String[] itemArray = items.split(";");
			if (itemArray != null && 0 != itemArray.length){
				// A name that already matches is left where it is, so adding it again never moves
				// it to the front.
				int idx = indexOf(itemArray, name);
				if (idx == -1){
					items =  name + ";" + items;
				}
			}else{
				items = name;
			}
		}else{
			items = name;
		}

		SharedPrefsUtil.putValue(context, key, (Object) items);
	}

	public static void removeFromStore(int type, int category, String name){
		Context context = AppConfig.getInstance().appContext;
		String key = listKey(type, category);
		String items = (String) SharedPrefsUtil.getValue(context, key, "");

		if (!TextUtils.isEmpty(items)){
			items = items.replace(name, ";");
			if(TextUtils.isEmpty(items)){
				SharedPrefsUtil.removeValue(context, key);
			}else{
				SharedPrefsUtil.putValue(context, key, (Object) items);
			}
		}
	}

	/**
	 * Unlike indexOf, this needs a whole-string case-insensitive match, so "sun" is not found in a
	 * list holding "sun_01".
	 */
	public static boolean containsItem(int category, String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		String[] itemArray = getCategoryItems(category);
		if (itemArray == null || 0 == itemArray.length) {
			return false;
		}
		for (String item : itemArray) {
			if (item.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public static String[] getCategoryNames(int category){
		String[] itemArray = getCategoryItems(category);

		if (itemArray == null || 0 == itemArray.length ){
			return null;
		}

		// Items longer than 32 characters that contain an underscore are cut at their last
		// underscore; shorter items are kept whole.
		for (int i = 0; i < itemArray.length; ++i) {
			String item = itemArray[i];
			if (item.length() > 32 && item.contains("_")) {
				item = item.substring(0, item.lastIndexOf("_"));
				itemArray[i] = item;
			}
		}
		return itemArray;
	}

	public static String[] getCategoryItems(int category){
		String key = categoryKey(category);
		Context context = AppConfig.getInstance().appContext;
		if (null == context) {
			return null;
		}
		// After adding "a" and then "b", the stored value is "b;a"; a missing key yields the empty
		// default and so returns null.
		String items = (String) SharedPrefsUtil.getValue(context, key, "");

		if (TextUtils.isEmpty(items)){
			return null;
		}else{
			String[] itemArray = items.split(";");

			if (null == itemArray || 0 == itemArray.length){
				return null;
			}

			return itemArray;
		}
	}

	public static boolean isSharedResource(String name) {
		//查看是否已经分享解锁
		return (getResourceType(4, name) == 3);
	}

	/**
	 * Checks the type 1 list, then type 3, then type 2, and returns the first type whose list
	 * holds the name, or 0. An empty stored string splits into one empty item, which indexOf
	 * skips.
	 */
	public static int getResourceType(int category, String name) {
		Context context = AppConfig.getInstance().appContext;
		String key = listKey(1, category);
		String items = (String) SharedPrefsUtil.getValue(context, key, "");
		int idx = indexOf(items.split(";"), name);
		if (-1 != idx) {
			return 1;
		}

		key = listKey(3, category);
		items = (String) SharedPrefsUtil.getValue(context, key, "");
		idx = indexOf(items.split(";"), name);
		if (-1 != idx) {
			return 3;
		}

		key = listKey(2, category);
		items = (String) SharedPrefsUtil.getValue(context, key, "");
		idx = indexOf(items.split(";"), name);
		if (-1 != idx) {
			return 2;
		}

		return 0;
	}

	public static void addResource(int type, int category, String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		Context context = AppConfig.getInstance().appContext;
		if(null == context){
			return;
		}

		String key = categoryKey(category);
		String items = (String) SharedPrefsUtil.getValue(context, key, "");

		if (!TextUtils.isEmpty(items)){
			String[] itemArray = items.split(";");
			if (itemArray != null && 0 != itemArray.length){
				int idx = indexOf(itemArray, name);
				if (idx == -1){
					items = name + ";" + items;
				}
			}else{
				items = name;
			}
		}else{
			items = name;
		}

		SharedPrefsUtil.putValue(context, key, (Object) items);
		// Type 0 puts the name into the category list only.
		if (type != 0){
			addToStore(type, category, name);
		}
	}

	public static void removeResource(int type, int category, String name) {
		Context context = AppConfig.getInstance().appContext;
		String key = categoryKey(category);
		String items = (String) SharedPrefsUtil.getValue(context, key, "");

		if (!TextUtils.isEmpty(items)){
			String[] itemArray = items.split(";");
			if (itemArray != null && 0 != itemArray.length){
				int idx = indexOf(itemArray, name);
				if (idx != -1){
					String newStr = null;
					// Rebuilds the list without the matched entry, so "a;b;c" minus "b" becomes
					// "a;c"; removing the only entry deletes the key.
					for (int i = 0; i < itemArray.length; ++i){
						if (i != idx){
							newStr = (newStr == null) ? itemArray[i] : newStr + ";" + itemArray[i];
						}
					}

					if(TextUtils.isEmpty(newStr)){
						SharedPrefsUtil.removeValue(context, key);
					}else{
						SharedPrefsUtil.putValue(context, key, (Object) newStr);
					}
				}
			}
		}

		if (type != 0){
			removeFromStore(type, category, name);
		}
	}
}
