/*
 * Maps downloadable resources to storage locations by their numeric category, tells built-in
 * assets apart from downloads, and keeps FilterFactory's filter lists in sync when filter packs
 * are added or removed. initPaths must run first, because the directory fields used by
 * getResourcePath are set only there. Built-in resources are addressed by asset-relative paths
 * from getResourceRelativePath and downloads by absolute paths under the app files directory.
 * removeResource undoes both the list entries and the downloaded files.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.filter.FilterCategory;
import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资源管理
 * 
 */

public class ResourceUtil {
    /**
     * 美妆目录
     */

    public static String makeupDir;

    public static String selfieDir;
    /**
     * 下载的拼图（镜像）目录
     */
    public static String collageDir;
    /**
     * 下载的滤镜目录
     */
    public static String filterDir;
    /**
     * 特效目录
     */
    public static String particleDir;
    /**
     * 字体目录
     */
    public static String fontDir;
    /**
     * 涂鸦目录
     */
    public static String graffitiDir;

    /**
     * Each directory sits under getFilesDir() and ends with a separator, so callers append a bare
     * name.
     */
    public static void initPaths(Context context)
    {
        selfieDir = context.getFilesDir().getAbsolutePath()+ File.separator+".CandySelfie"+File.separator;
        makeupDir = context.getFilesDir().getAbsolutePath()+ File.separator+"makeup_v2"+File.separator;
        collageDir = context.getFilesDir().getAbsolutePath()+ File.separator+"new_collage_list"+File.separator;
        filterDir = context.getFilesDir().getAbsolutePath()+ File.separator+"filters"+File.separator;
        particleDir = context.getFilesDir().getAbsolutePath()+ File.separator+"particle"+File.separator;
        fontDir = context.getFilesDir().getAbsolutePath()+ File.separator+"font"+File.separator;
        graffitiDir = context.getFilesDir().getAbsolutePath()+ File.separator+"graffiti"+File.separator;
    }

    /**
     * Returns the absolute location of a downloaded resource; stickers get a stamp_ prefix inside
     * selfieDir instead of a folder of their own.
     */
    public static String getResourcePath(ResourceInfo info) {
        String eventName = info.getResourceName();

        // APP专有根目录
        String resPath = "";
        // Every branch appends the resource name; a category not listed here leaves the empty
        // string, which removeResource treats as nothing to delete.
        switch (info.getCategory()) {
        case 4: // 滤镜
            resPath = filterDir + eventName;
            break;
        case 9: // 拼图
            resPath = collageDir + eventName;
            break;
        case 16: // 美妆
            resPath = makeupDir + eventName;
            break;
        case 7: // 贴纸
            resPath = selfieDir + "stamp_" + eventName;
            break;
        case 12: // 字体
            resPath = fontDir + eventName;
            break;
        case 14: // 涂鸦
            resPath = graffitiDir + eventName;
            break;
        case 17: // 特效
            resPath = particleDir + eventName;
            break;
        }

        return resPath;
    }

    public static String getResourceRelativePath(ResourceInfo info) {
        String resourceName = info.getResourceName();
        String eventName = info.getEventname();

        String relativePath = "";
        // Fonts, graffiti and particle effects use the event name, matching how isBuiltIn looks
        // them up in the same asset folders; the other categories use the resource name.
        switch (info.getCategory()) {
        case 4: // 滤镜
            relativePath = "filters" + File.separator + resourceName;
            break;
        case 9: // 拼图
            relativePath = "collage" + File.separator + resourceName;
            break;
        case 16: // 美妆
            relativePath = "makeup_v2" + File.separator + resourceName;
            break;
        case 7: // 贴纸
            relativePath = "stamps" + File.separator + resourceName;
            break;
        case 12: // 字体
            relativePath = "font" + File.separator + eventName;
            break;
        case 14: // 涂鸦
            relativePath = "graffiti" + File.separator + eventName;
            break;
        case 17: // 特效
            relativePath = "particle" + File.separator + eventName;
            break;
        }

        return relativePath;
    }

    /**
     * 更新支持滤镜列表
     *
     * @param info
     * @return 加载结果
     */
    public static boolean loadFilterResource(Context context, ResourceInfo info) {
        if (info.getCategory() == 4) {
            // Built-in filter packs are read from assets by relative path, and downloaded ones
            // from the files directory.
            String path = isBuiltIn(context,info)?getResourceRelativePath(info):getResourcePath(info);

            FilterCategory category = new FilterCategory(context,path);

            // 更新支持的filter category
            if (!FilterFactory.loadCategories().contains(category)) {
                // Inserts at the front, so the newest category comes first; the contains check
                // above relies on FilterCategory equality to avoid duplicates.
                FilterFactory.loadCategories().add(0, category);
            }

            // 更新支持的滤镜
            List<Filter> filterList = category.getFilters();
            if (filterList != null) {
                // A Filters folder under selfieDir is created if it is missing, before the lists
                // are merged.
                String filterDir = selfieDir+"Filters/";

                try {
                    File dir = new File(filterDir);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // Filters are added only when at least one is not already present; a partial
                    // overlap adds only the filters that are missing.
                    if (!FilterFactory.getFilters().containsAll(filterList)) {
                        // Only filters not yet known are inserted at the front, in their pack
                        // order; for example, known [A, B] with pack [B, C] becomes [C, A, B].
                        List<Filter> missing = new ArrayList<Filter>(filterList);
                        missing.removeAll(FilterFactory.getFilters());
                        FilterFactory.getFilters().addAll(0, missing);
                    }
                } catch (NullPointerException e) {
                } finally {
                    CommonUtil.closeSilently((Closeable) null);
                }
                // Persists the updated category and filter lists.
                FilterFactory.saveState();

                // A pack whose filter list is empty reports failure.
                return filterList.size() > 0;
            }
        }

        // Non-filter categories, and filter packs whose list is null, count as loaded.
        return true;
    }



    /**
     * Lazily filled caches of asset folder listings, shared by every isBuiltIn call.
     */
    private static List<String> particleAssets;
    private static List<String> fontAssets;
    private static List<String> graffitiAssets;
    private static List<String> defaultAssets;

    /**
     * Asset folder listings are read once per category and cached in static lists; if listing
     * throws, nothing is cached and the method ends up returning false. Filters defer to
     * FilterFactory by resource name, and every other category is not built-in.
     */
    public static boolean isBuiltIn(Context context,ResourceInfo info) {
        if (info.getCategory() == 17) {
            try {
                if (particleAssets == null) {
                    particleAssets = Arrays.asList(context.getAssets().list("particle"));
                }
                return particleAssets.contains(info.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (info.getCategory() == 12) {
            try {
                if (fontAssets == null) {
                    fontAssets = Arrays.asList(context.getAssets().list("font"));
                }
                return fontAssets.contains(info.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (info.getCategory() == 14) {
            try {
                if (graffitiAssets == null) {
                    graffitiAssets = Arrays.asList(context.getAssets().list("graffiti"));
                }
                return graffitiAssets.contains(info.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (info.getCategory() == 4) {
            return FilterFactory.isBuiltinStyle(info.getResourceName());
        }
        return false;
    }

    /**
     * 删除资源，包括并同时删除：Resource, Order, downloaded Files
     * @param context
     * @param info
     */
    public static void removeResource(Context context, ResourceInfo info) {

        // Category 9 and any unlisted category fall through with no action.
        switch (info.getCategory()) {
            case 12://字体
            case 14://涂鸦
            case 17://特效
            case 16://美妆
            case 7://贴纸
                // The order entry is keyed by shop type, category and event name.
                ResourceOrderUtil.removeResourceOrder(info.getShoptype(),info.getCategory(),info.getEventname());
                String path =  getResourcePath(info);
                if (!TextUtils.isEmpty(path)) {
                    ArchiveUtils.deleteFile(path);
                }

                break;
            case 4://滤镜
                boolean isBuiltIn = isBuiltIn(context, info);
                // Uses the same path choice as loadFilterResource, so the category built here
                // matches the one built there.
                String relativePath = isBuiltIn ?getResourceRelativePath(info):getResourcePath(info);
                FilterCategory category = new FilterCategory(context, relativePath);
                ArrayList<Filter> filters = category.getFilters();
                if (filters != null) {
                    FilterFactory.getFilters().removeAll(filters);
                    // Also removed from favorites, so no favorite points at a filter that is gone.
                    FilterFactory.getFavoriteFilters().removeAll(filters);
                    FilterFactory.loadCategories().remove(category);
                    FilterFactory.saveState();
                }
                // Built-in packs live in assets, so only downloaded packs have files to delete.
                if (!isBuiltIn) {
                    path =  getResourcePath(info);
                    if (!TextUtils.isEmpty(path)) {
                        ArchiveUtils.deleteFile(path);
                    }
                }
                break;
        }
    }
}
