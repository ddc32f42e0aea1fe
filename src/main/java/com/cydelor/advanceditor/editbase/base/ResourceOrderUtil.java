/*
 * Stores, in preferences through PrefsUtil, a per-category list of resource names as one
 * semicolon-joined string with the newest first. Separate lists per shop type are kept for
 * resources that are not NORMAL. Adding or removing a name updates the category order and, for
 * other types, the matching purchase list. getResourceType probes the SHARE, VIP and PAY lists in
 * that order. Every method takes its context from EditConfig's singleton.
 */
package com.cydelor.advanceditor.editbase.base;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.util.PrefsUtil;

public class ResourceOrderUtil {

    private static String buildCategoryKey(int category) {
        return "sp_resourceorder_180320_category_" + category;
    }

    /**
     * 移除资源顺序
     */
    public static void removeResourceOrder(int resourceType, int category, String resourceName) {
        final Context context = EditConfig.getInstance().context;
        final String key = buildCategoryKey(category);
        String savedOrder = (String) PrefsUtil.getPref(context, key, "");
        if (!TextUtils.isEmpty(savedOrder)) {
            // String.split drops trailing empty strings, so the trailing ";" written below adds no
            // blank entry; "a;b;" splits to {a, b}.
            final String[] split = savedOrder.split(";");
            if (null != split && split.length != 0) {
                final int index = indexOfResource(split, resourceName);
                if (index != -1) {
                    String newOrder = "";
                    for (int i = 0; i < split.length; i++) {
                        if (i != index) {
                            // Each kept entry is appended in its original order, so the result
                            // keeps a trailing ";".
                            newOrder = newOrder + split[i] + ";";
                        }
                    }

                    // The result is empty only when the removed name was the sole entry; the key
                    // is then deleted rather than stored as an empty string.
                    if (TextUtils.isEmpty(newOrder)) {
                        PrefsUtil.removePref(context, key);
                    } else {
                        PrefsUtil.putPref(context, key, newOrder);
                    }
                }
            }
        }
        // The purchase list is updated whenever the type is not NORMAL, even if the name was never
        // in the category order.
        if (resourceType != ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL) {
            removeFromPurchaseList(resourceType, category, resourceName);
        }
    }

    /**
     * 添加到顺序
     */
    public static void addResourceOrder(int resourceType, int category, String resourceName) {
        // Empty or null names are ignored, so no blank entry is ever stored.
        if (TextUtils.isEmpty(resourceName)) {
            return;
        }
        final Context context = EditConfig.getInstance().context;
        final String key = buildCategoryKey(category);
        String savedOrder = (String) PrefsUtil.getPref(context, key, "");
        String[] split;
        // New names are prepended, keeping the newest first: saved "b;c" plus a gives "a;b;c". A
        // name already present, even with a 32-character suffix, leaves the string unchanged, but
        // it is still written back.
        if (!TextUtils.isEmpty(savedOrder) && null != (split = savedOrder.split(";")) && split.length != 0) {
            if (indexOfResource(split, resourceName) == -1) {
                savedOrder = resourceName + ";" + savedOrder;
            }
        } else {
            // With nothing saved, the name alone becomes the list, with no separator.
            savedOrder = resourceName;
        }
        PrefsUtil.putPref(context, key, savedOrder);
        if (resourceType != ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL) {
            addToPurchaseList(resourceType, category, resourceName);
        }
    }

    /**
     * 获取资源名称(去掉后缀)
     */
    public static String[] getCategoryResourceNames(int category) {
        final String[] categoryOrder = getCategoryOrder(category);
        if (null == categoryOrder || categoryOrder.length == 0) {
            return null;
        }
        // Entries longer than 32 characters that contain "_" are cut at the last underscore, so
        // "star_" followed by a 32-character tail yields "star". Every other entry becomes "". The
        // array is changed in place and returned with its original length.
        for (int i = 0; i < categoryOrder.length; i++) {
            String item = categoryOrder[i];
            if (item.length() > 32 && item.contains("_")) {
                item = item.substring(0, item.lastIndexOf("_"));
                categoryOrder[i] = item;
            } else {
                categoryOrder[i] = "";
            }
        }
        return categoryOrder;
    }

    /**
     * Get the saved category order
     */
    public static String[] getCategoryOrder(int category) {
        final String key = buildCategoryKey(category);
        final Context context = EditConfig.getInstance().context;
        // A null context or an empty stored string both give null, never an empty array; a stored
        // ";" splits to an empty array and also gives null.
        if (context != null) {
            final String order = (String) PrefsUtil.getPref(context, key, "");
            if (!TextUtils.isEmpty(order)) {
                final String[] split = order.split(";");
                if (null != split && split.length != 0) {
                    return split;
                }
            }
        }
        return null;
    }

    /**
     * Matches ignoring case, or case-sensitively on the part before a 32-character suffix, so
     * "heart" matches an entry of 37 characters that starts with heart. The returned index counts
     * only non-empty entries: searching b in {"a", "", "b"} gives 1.
     */
    private static int indexOfResource(String[] resources, String resourceName) {
        int validIndex = 0;
        for (String res : resources) {
            if (TextUtils.isEmpty(res)) {
                continue;
            }
            if (res.equalsIgnoreCase(resourceName)) {
                return validIndex;
            }
            if (res.length() > 32
                    && TextUtils.equals(res.substring(0, res.length() - 32),
                    resourceName)) {
                return validIndex;
            }
            validIndex++;
        }
        return -1;
    }

    /**
     * 获取资源类型
     */
    public static int getResourceType(int category, String resourceName) {
        final Context context = EditConfig.getInstance().context;

        // When a key is missing, "".split(";") gives {""}, which indexOfResource skips, so an
        // absent list simply does not match; a name found in none of the three lists is NORMAL.
        final String key = buildPurchaseKey(ResourceInfo.SHOP_RESOURCE_TYPE_SHARE, category);
        final String order = (String) PrefsUtil.getPref(context, key, "");
        String[] resources = order.split(";");
        if (indexOfResource(resources, resourceName) != -1) {
            return ResourceInfo.SHOP_RESOURCE_TYPE_SHARE;
        }

        final String keyVIP = buildPurchaseKey(ResourceInfo.SHOP_RESOURCE_TYPE_VIP, category);
        final String orderVIP = (String) PrefsUtil.getPref(context, keyVIP, "");
        String[] resourcesVIP = orderVIP.split(";");
        if (indexOfResource(resourcesVIP, resourceName) != -1) {
            return ResourceInfo.SHOP_RESOURCE_TYPE_VIP;
        }

        final String keyPay = buildPurchaseKey(ResourceInfo.SHOP_RESOURCE_TYPE_PAY, category);
        final String orderPay = (String) PrefsUtil.getPref(context, keyPay, "");
        String[] resourcesPay = orderPay.split(";");
        if (indexOfResource(resourcesPay, resourceName) != -1) {
            return ResourceInfo.SHOP_RESOURCE_TYPE_PAY;
        }

        return ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL;
    }

    private static String buildPurchaseKey(int type, int category) {
        final String key;
        // SHARE, and every other type except VIP, resolves to the same key, so those types read
        // and write one shared list; only VIP has a separate key.
        if (type == ResourceInfo.SHOP_RESOURCE_TYPE_SHARE) {
            key = "sp_resourcepurchaselist_180423_category_" + category;
        } else if (type == ResourceInfo.SHOP_RESOURCE_TYPE_VIP) {
            key = "sp_resourcesharelist_180827_category_" + category;
        } else {
            key = "sp_resourcepurchaselist_180423_category_" + category;
        }
        return key;
    }

    /**
     * 移除收费
     *
     * @param resourceType 资源类型
     * @param category     分类.
     * @param resourceName 资源名称.
     */
    public static void removeFromPurchaseList(int resourceType, int category, String resourceName) {
        final Context context = EditConfig.getInstance().context;
        final String key = buildPurchaseKey(resourceType, category);
        String savedOrder = (String) PrefsUtil.getPref(context, key, "");
        if (!TextUtils.isEmpty(savedOrder)) {
            // Every occurrence of the name text is replaced with ";" instead of removing an entry,
            // so "a;b" with a removed becomes ";;b"; indexOfResource skips the blank entries this
            // leaves.
            savedOrder = savedOrder.replace(resourceName, ";");
            if (TextUtils.isEmpty(savedOrder)) {
                PrefsUtil.removePref(context, key);
            } else {
                PrefsUtil.putPref(context, key, savedOrder);
            }
        }
    }

    /**
     * 添加到购买
     */
    public static void addToPurchaseList(int resourceType, int category, String resourceName) {
        final Context context = EditConfig.getInstance().context;
        final String key = buildPurchaseKey(resourceType, category);
        String savedOrder = (String) PrefsUtil.getPref(context, key, "");
        // Same prepend rule as the category order: a name not yet matched goes in front, so "b"
        // becomes "a;b", and a name already matched leaves the string as it was.
        if (!TextUtils.isEmpty(savedOrder)) {
            String[] resources = savedOrder.split(";");
            if (null != resources && resources.length != 0) {
                if (indexOfResource(resources, resourceName) == -1) {
                    savedOrder = resourceName + ";" + savedOrder;
                }
            } else {
                savedOrder = resourceName;
            }
        } else {
            savedOrder = resourceName;
        }
        PrefsUtil.putPref(context, key, savedOrder);
    }

    public static boolean containsResource(int category, String resourceName) {
        if (TextUtils.isEmpty(resourceName)) {
            return false;
        }
        final String[] categoryOrder = getCategoryOrder(category);
        if (null != categoryOrder && categoryOrder.length != 0) {
            for (String item : categoryOrder) {
                // This is an exact match ignoring case only; unlike indexOfResource, it does not
                // accept an entry that carries a 32-character suffix.
                if (item.equalsIgnoreCase(resourceName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
