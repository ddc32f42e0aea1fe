/*
 * Maps numeric shop category codes to places on disk for downloaded packages and to folders inside
 * the app's assets. It also checks whether a package ships in the assets and computes whether a
 * package counts as added. initDirs must run before any path method, because every directory field
 * stays null until it does. The getPackageStatus method reads the resource order through
 * ResourceOrderUtil and may delete leftover package directories as a side effect. All state is
 * static and shared: the directory strings, plus asset listings that are read once and then
 * cached.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.R;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.filter.FilterCategory;
import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.stamp.StampCategoryFactory;
import com.cydelor.advanceditor.editbase.util.ResourceUtil;
import com.cydelor.common.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ShopResourcePaths {
    /**
     * Absolute directories under the app files dir, assigned only by initDirs. Until it runs,
     * concatenating one of them yields a path that starts with the text "null".
     */
    public static String rootDir = null;
    public static String makeupDir = null;
    public static String filtersDir = null;
    public static String fontDir = null;
    public static String particleDir = null;
    public static String graffitiDir = null;
    public static String styleDir = null;
    public static String lipsDir = null;
    public static String eyebrowDir = null;
    public static String eyeshadowDir = null;
    public static String blushDir = null;
    public static String trimmingDir = null;

    /**
     * Lazily filled listings of asset folders. Both isInAssets overloads share them, and once a
     * listing is stored it is never re-read.
     */
    private static List<String> makeupAssets = null;
    private static List<String> particleAssets = null;
    private static List<String> fontAssets = null;
    private static List<String> graffitiAssets = null;
    private static List<String> styleAssets = null;
    private static List<String> lipsAssets = null;
    private static List<String> eyebrowAssets = null;
    private static List<String> eyeshadowAssets = null;
    private static List<String> blushAssets = null;
    private static List<String> trimmingAssets = null;

    /**
     * 初始化
     *
     * @param context
     */
    public static void initDirs(Context context) {
        // Each directory ends with a separator, so the getters can append a package name directly,
        // for example filtersDir + "abc".
        rootDir = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie" + File.separator;
        makeupDir = context.getFilesDir().getAbsolutePath() + File.separator + "makeup_v2" + File.separator;
        filtersDir = context.getFilesDir().getAbsolutePath() + File.separator + "filters" + File.separator;
        particleDir = context.getFilesDir().getAbsolutePath() + File.separator + "particle" + File.separator;
        fontDir = context.getFilesDir().getAbsolutePath() + File.separator + "font" + File.separator;
        graffitiDir = context.getFilesDir().getAbsolutePath() + File.separator + "graffiti" + File.separator;
        styleDir = context.getFilesDir().getAbsolutePath() + File.separator + "style" + File.separator;
        lipsDir = context.getFilesDir().getAbsolutePath() + File.separator + "lips" + File.separator;
        eyebrowDir = context.getFilesDir().getAbsolutePath() + File.separator + "eyebrow" + File.separator;
        eyeshadowDir = context.getFilesDir().getAbsolutePath() + File.separator + "eyeshadow" + File.separator;
        blushDir = context.getFilesDir().getAbsolutePath() + File.separator + "blush" + File.separator;
        trimmingDir = context.getFilesDir().getAbsolutePath() + File.separator + "trimming" + File.separator;
        // Run last so ResourceUtil is set up after the shop directories are assigned.
        ResourceUtil.initPaths(context);
    }

    /**
     * 通过资源包获取资源包所在路径
     *
     * @param shopRes
     * @return
     */
    public static String getPackagePath(ShopResourcePackageV2 shopRes) {
        // Builds the absolute download path from the category and the package's event name. Each
        // category matches at most one branch, so an unknown code such as 9 leaves the result as
        // "".
        String pkgPath = "";
        if (shopRes.getCategory() == 17) {
            pkgPath = ShopResourcePaths.particleDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 12) {
            pkgPath = ShopResourcePaths.fontDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 14) {
            pkgPath = ShopResourcePaths.graffitiDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 4) {
            pkgPath = ShopResourcePaths.filtersDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 7) {
            // Stamps are not in their own folder: they sit directly in rootDir with a "stamp_"
            // prefix, so event name "x" gives rootDir + "stamp_x".
            pkgPath = ShopResourcePaths.rootDir + "stamp_" + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 16) {
            pkgPath = ShopResourcePaths.makeupDir + shopRes.getEventname();
        }
        // The beauty-makeup categories 20 to 25 each map to their own directory.
        switch (shopRes.getCategory()) {
            case 20:
                pkgPath = ShopResourcePaths.styleDir + shopRes.getEventname();
                break;
            case 21:
                pkgPath = ShopResourcePaths.eyeshadowDir + shopRes.getEventname();
                break;
            case 22:
                pkgPath = ShopResourcePaths.eyebrowDir + shopRes.getEventname();
                break;
            case 23:
                pkgPath = ShopResourcePaths.lipsDir + shopRes.getEventname();
                break;
            case 24:
                pkgPath = ShopResourcePaths.trimmingDir + shopRes.getEventname();
                break;
            case 25:
                pkgPath = ShopResourcePaths.blushDir + shopRes.getEventname();
                break;
            default:
                break;
        }
        return pkgPath;
    }

    /**
     * 获取资源包所在路径
     *
     * @param res
     * @return
     */
    public static String getResourcePath(ResourceInfo res) {
        // Same category mapping as getPackagePath, but for a ResourceInfo, keyed by its resource
        // name instead of its event name.
        String pkgPath = "";
        if (res.getCategory() == 17) {
            pkgPath = ShopResourcePaths.particleDir + res.getResourceName();
        }
        if (res.getCategory() == 12) {
            pkgPath = ShopResourcePaths.fontDir + res.getResourceName();
        }
        if (res.getCategory() == 14) {
            pkgPath = ShopResourcePaths.graffitiDir + res.getResourceName();
        }
        if (res.getCategory() == 4) {
            pkgPath = ShopResourcePaths.filtersDir + res.getResourceName();
        }
        if (res.getCategory() == 7) {
            pkgPath = ShopResourcePaths.rootDir + "stamp_" + res.getResourceName();
        }
        if (res.getCategory() == 16) {
            pkgPath = ShopResourcePaths.makeupDir + res.getResourceName();
        }
        switch (res.getCategory()) {
            case 20:
                pkgPath = ShopResourcePaths.styleDir + res.getResourceName();
                break;
            case 21:
                pkgPath = ShopResourcePaths.eyeshadowDir + res.getResourceName();
                break;
            case 22:
                pkgPath = ShopResourcePaths.eyebrowDir + res.getResourceName();
                break;
            case 23:
                pkgPath = ShopResourcePaths.lipsDir + res.getResourceName();
                break;
            case 24:
                pkgPath = ShopResourcePaths.trimmingDir + res.getResourceName();
                break;
            case 25:
                pkgPath = ShopResourcePaths.blushDir + res.getResourceName();
                break;
            default:
                break;
        }
        return pkgPath;
    }

    /**
     * 获取资源包所在路径
     *
     * @param shopRes
     * @return
     */
    public static String getEventPath(ResourceInfo shopRes) {
        // Same mapping again for a ResourceInfo, but it appends the event name. Use it where the
        // on-disk folder is named after the event rather than the resource.
        String pkgPath = "";
        if (shopRes.getCategory() == 17) {
            pkgPath = ShopResourcePaths.particleDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 12) {
            pkgPath = ShopResourcePaths.fontDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 14) {
            pkgPath = ShopResourcePaths.graffitiDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 4) {
            pkgPath = ShopResourcePaths.filtersDir + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 7) {
            pkgPath = ShopResourcePaths.rootDir + "stamp_" + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 16) {
            pkgPath = ShopResourcePaths.makeupDir + shopRes.getEventname();
        }
        switch (shopRes.getCategory()) {
            case 20:
                pkgPath = ShopResourcePaths.styleDir + shopRes.getEventname();
                break;
            case 21:
                pkgPath = ShopResourcePaths.eyeshadowDir + shopRes.getEventname();
                break;
            case 22:
                pkgPath = ShopResourcePaths.eyebrowDir + shopRes.getEventname();
                break;
            case 23:
                pkgPath = ShopResourcePaths.lipsDir + shopRes.getEventname();
                break;
            case 24:
                pkgPath = ShopResourcePaths.trimmingDir + shopRes.getEventname();
                break;
            case 25:
                pkgPath = ShopResourcePaths.blushDir + shopRes.getEventname();
                break;
            default:
                break;
        }
        return pkgPath;
    }

    /**
     * 通过资源包获取 assets 内的相对路径
     *
     * @param shopRes
     * @return
     */
    public static String getRelativePath(ShopResourcePackageV2 shopRes) {
        // Returns a path relative to the assets root, not the files dir. Stamps use a "stamps"
        // folder here instead of the "stamp_" prefix used on disk. An unknown category returns "".
        String pkgPath = "";

        if (shopRes.getCategory() == 17) {
            pkgPath = "particle" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 12) {
            pkgPath = "font" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 14) {
            pkgPath = "graffiti" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 4) {
            pkgPath = "filters" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 7) {
            pkgPath = "stamps" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 16) {
            pkgPath = "makeup_v2" + File.separator + shopRes.getEventname();
        }
        switch (shopRes.getCategory()) {
            case 20:
                // The folder literal already ends in "/", and File.separator is appended after it,
                // so the result holds two separators before the name.
                pkgPath = "beautyMakeup/style/" + File.separator + shopRes.getEventname();
                break;
            case 21:
                pkgPath = "beautyMakeup/eyeshadow/" + File.separator + shopRes.getEventname();
                break;
            case 22:
                pkgPath = "beautyMakeup/eyebrow/" + File.separator + shopRes.getEventname();
                break;
            case 23:
                pkgPath = "beautyMakeup/lips/" + File.separator + shopRes.getEventname();
                break;
            case 24:
                pkgPath = "beautyMakeup/trimming/" + File.separator + shopRes.getEventname();
                break;
            case 25:
                pkgPath = "beautyMakeup/blush/" + File.separator + shopRes.getEventname();
                break;
            default:
                break;
        }
        return pkgPath;
    }

    public static String getRelativeEventPath(ResourceInfo shopRes) {
        // Relative asset path for a ResourceInfo. Categories 4, 7 and 16 append the resource name.
        // Categories 17, 12, 14 and 20 to 25 append the event name.
        String pkgPath = "";
        if (shopRes.getCategory() == 17) {
            pkgPath = "particle" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 12) {
            pkgPath = "font" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 14) {
            pkgPath = "graffiti" + File.separator + shopRes.getEventname();
        }
        if (shopRes.getCategory() == 4) {
            pkgPath = "filters" + File.separator + shopRes.getResourceName();
        }
        if (shopRes.getCategory() == 7) {
            pkgPath = "stamps" + File.separator + shopRes.getResourceName();
        }
        if (shopRes.getCategory() == 16) {
            pkgPath = "makeup_v2" + File.separator + shopRes.getResourceName();
        }

        switch (shopRes.getCategory()) {
            case 20:
                pkgPath = "beautyMakeup/style/" + File.separator + shopRes.getEventname();
                break;
            case 21:
                pkgPath = "beautyMakeup/eyeshadow/" + File.separator + shopRes.getEventname();
                break;
            case 22:
                pkgPath = "beautyMakeup/eyebrow/" + File.separator + shopRes.getEventname();
                break;
            case 23:
                pkgPath = "beautyMakeup/lips/" + File.separator + shopRes.getEventname();
                break;
            case 24:
                pkgPath = "beautyMakeup/trimming/" + File.separator + shopRes.getEventname();
                break;
            case 25:
                pkgPath = "beautyMakeup/blush/" + File.separator + shopRes.getEventname();
                break;
            default:
                break;
        }
        return pkgPath;
    }


    /**
     * 判断 shopRes 是否在 asset 文件
     *
     * @param context 上下文
     * @param shopRes 判断项
     * @return true 如果是
     */
    public static boolean isInAssets(Context context, ShopResourcePackageV2 shopRes) {
        // Each category is tested in turn against its own cached asset listing. Filters and stamps
        // are delegated to their factories instead. A match returns at once.
        if (shopRes.getCategory() == 17) {
            try {
                // The folder is listed only on the first call. After that, the cached list answers
                // every lookup.
                if (particleAssets == null) {
                    particleAssets = Arrays.asList(context.getAssets().list("particle"));
                }
                return particleAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 12) {
            try {
                if (fontAssets == null) {
                    fontAssets = Arrays.asList(context.getAssets().list("font"));
                }
                return fontAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 14) {
            try {
                if (graffitiAssets == null) {
                    graffitiAssets = Arrays.asList(context.getAssets().list("graffiti"));
                }
                return graffitiAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 4) {
            // Filters are not listed from assets. FilterFactory decides from the event name
            // whether the filter is built in.
            return FilterFactory.isBuiltinStyle(shopRes.getEventname());
        }
        if (shopRes.getCategory() == 7) {
            return StampCategoryFactory.containsInAssets(shopRes.getEventname());
        }

        // Reached for every category not returned above, except the beauty-makeup categories 20
        // to 25. Its result is returned unless listing makeup_v2 throws.
        if (shopRes.getCategory() < 20 || shopRes.getCategory() > 25) {
            try {
                if (makeupAssets == null) {
                    makeupAssets = Arrays.asList(context.getAssets().list("makeup_v2"));
                }
                return makeupAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only categories 20 to 25 get here without returning, unless listing makeup_v2 threw.
        if (shopRes.getCategory() == 20) {
            try {
                if (styleAssets == null) {
                    styleAssets = Arrays.asList(context.getAssets().list("beautyMakeup/style/"));
                }
                return styleAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 23) {
            try {
                if (lipsAssets == null) {
                    lipsAssets = Arrays.asList(context.getAssets().list("beautyMakeup/lips/"));
                }
                return lipsAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 22) {
            try {
                if (eyebrowAssets == null) {
                    eyebrowAssets = Arrays.asList(context.getAssets().list("beautyMakeup/eyebrow/"));
                }
                return eyebrowAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 21) {
            try {
                if (eyeshadowAssets == null) {
                    eyeshadowAssets = Arrays.asList(context.getAssets().list("beautyMakeup/eyeshadow/"));
                }
                return eyeshadowAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 25) {
            try {
                if (blushAssets == null) {
                    blushAssets = Arrays.asList(context.getAssets().list("beautyMakeup/blush/"));
                }
                return blushAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (shopRes.getCategory() == 24) {
            try {
                if (trimmingAssets == null) {
                    trimmingAssets = Arrays.asList(context.getAssets().list("beautyMakeup/trimming/"));
                }
                return trimmingAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Reached for categories 20 to 25 only when their own listing threw, or when listing
        // makeup_v2 threw.
        return false;
    }

    /**
     * 判断 shopRes 是否在 asset 文件
     *
     * @param context 上下文
     * @param shopRes 判断项
     * @return true 如果是
     */
    public static boolean isInAssets(Context context, ResourceInfo shopRes) {
        // Works like the ShopResourcePackageV2 overload and shares the same caches. The difference
        // is that filters, stamps and the makeup_v2 lookup match on the resource name instead of
        // the event name.
        if (shopRes.getCategory() == 17) {
            try {
                if (particleAssets == null) {
                    particleAssets = Arrays.asList(context.getAssets().list("particle"));
                }
                return particleAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 12) {
            try {
                if (fontAssets == null) {
                    fontAssets = Arrays.asList(context.getAssets().list("font"));
                }
                return fontAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 14) {
            try {
                if (graffitiAssets == null) {
                    graffitiAssets = Arrays.asList(context.getAssets().list("graffiti"));
                }
                return graffitiAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 4) {
            return FilterFactory.isBuiltinStyle(shopRes.getResourceName());
        }
        if (shopRes.getCategory() == 7) {
            return StampCategoryFactory.containsInAssets(shopRes.getResourceName());
        }

        // Catches every category not returned above except 20 to 25, and checks it against the
        // makeup_v2 listing by resource name.
        if (shopRes.getCategory() < 20 || shopRes.getCategory() > 25) {
            try {
                if (makeupAssets == null) {
                    makeupAssets = Arrays.asList(context.getAssets().list("makeup_v2"));
                }
                return makeupAssets.contains(shopRes.getResourceName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 20) {
            try {
                if (styleAssets == null) {
                    styleAssets = Arrays.asList(context.getAssets().list("beautyMakeup/style/"));
                }
                return styleAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 23) {
            try {
                if (lipsAssets == null) {
                    lipsAssets = Arrays.asList(context.getAssets().list("beautyMakeup/lips/"));
                }
                return lipsAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 22) {
            try {
                if (eyebrowAssets == null) {
                    eyebrowAssets = Arrays.asList(context.getAssets().list("beautyMakeup/eyebrow/"));
                }
                return eyebrowAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 21) {
            try {
                if (eyeshadowAssets == null) {
                    eyeshadowAssets = Arrays.asList(context.getAssets().list("beautyMakeup/eyeshadow/"));
                }
                return eyeshadowAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopRes.getCategory() == 25) {
            try {
                if (blushAssets == null) {
                    blushAssets = Arrays.asList(context.getAssets().list("beautyMakeup/blush/"));
                }
                return blushAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (shopRes.getCategory() == 24) {
            try {
                if (trimmingAssets == null) {
                    trimmingAssets = Arrays.asList(context.getAssets().list("beautyMakeup/trimming/"));
                }
                return trimmingAssets.contains(shopRes.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return false;
    }

    /**
     * 获取资源包当前状态
     *
     * @param context
     * @return 资源包状态，2 为已添加，0 为未添加
     */
    public static int getPackageStatus(Context context, ShopResourcePackageV2 shopRes) {
        // The result depends on whether the package appears in ResourceOrderUtil's order, under a
        // key built per category. When it is absent, leftover files for that package may be
        // deleted first. Because of that, this call is not read-only.
        boolean isOrdered = false;
        switch (shopRes.getCategory()) {
            case 17:
            case 14: {
                // The key is event name + "_" + package URL md5, so a package with a new URL md5
                // counts as not added.
                boolean isInOrderList = ResourceOrderUtil.containsResource(
                        shopRes.getCategory(), shopRes.getEventname() + "_" + shopRes.getPackageUrlMd5());
                if (!isInOrderList) {
                    String path = getPackagePath(shopRes);
                    // An unlisted particle or graffiti package whose directory still has a
                    // config.json is removed from disk.
                    if (FileUtil.isFileExist(path + File.separator + "config.json")) {
                        FileUtil.deleteDirectory(path);
                    }
                }
                isOrdered = isInOrderList;
                break;
            }
            // Filters are not checked against the order list. A package counts as added when a
            // FilterCategory built from its path is among FilterFactory's loaded categories, and
            // List.contains compares them with equals.
            case 4: {
                // lookup 特殊处理
                boolean inAssets = isInAssets(context, shopRes);

                String path;
                if (inAssets) {
                    // A built-in filter uses its asset-relative path, and a downloaded one its
                    // absolute path, so the FilterCategory compared here is built from the
                    // matching form.
                    path = getRelativePath(shopRes);
                } else {
                    path = getPackagePath(shopRes);
                }
                FilterCategory category = new FilterCategory(context, path);
                List<FilterCategory> categories = FilterFactory.loadCategories();
                boolean contains = categories.contains(category);
                if (!inAssets) {
                    // 已下载的滤镜还需目录存在
                    isOrdered = contains && FileUtil.isDirectory(path);
                } else {
                    isOrdered = contains;
                }
                break;
            }
            case 7: {
                // Stamps are keyed by event name alone, without the md5 suffix.
                boolean isInOrderList = ResourceOrderUtil.containsResource(shopRes.getCategory(), shopRes.getEventname());
                if (!isInOrderList) {
                    String path = getPackagePath(shopRes);
                    if (FileUtil.isFileExist(path + File.separator + "config.json")) {
                        FileUtil.deleteDirectory(path);
                    }
                }
                isOrdered = isInOrderList;
                break;
            }
            case 12: {
                boolean isInOrderList = ResourceOrderUtil.containsResource(
                        shopRes.getCategory(), shopRes.getEventname() + "_" + shopRes.getPackageUrlMd5());
                if (!isInOrderList) {
                    String path = getPackagePath(shopRes);
                    // For fonts, leftover files are detected by a typeface.ttf file instead of
                    // config.json.
                    if (FileUtil.isFileExist(path + File.separator + "typeface.ttf")) {
                        FileUtil.deleteDirectory(path);
                    }
                }
                isOrdered = isInOrderList;
                break;
            }

            case 9: {
                // Category 9 keys by title instead of event name. Its files live under
                // new_collage_list in the files dir rather than under any directory in this class.
                boolean isInOrderList = ResourceOrderUtil.containsResource(
                        shopRes.getCategory(), shopRes.getTitle() + "_" + shopRes.getPackageUrlMd5());
                if (!isInOrderList) {
                    String path = context.getFilesDir().getAbsolutePath() + "/new_collage_list/" + shopRes.getTitle();
                    if (FileUtil.isFileExist(path)) {
                        FileUtil.deleteDirectory(path);
                    }
                }
                isOrdered = isInOrderList;
                break;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                boolean isInOrderList = ResourceOrderUtil.containsResource(
                        shopRes.getCategory(), shopRes.getEventname() + "_" + shopRes.getPackageUrlMd5());
                if (!isInOrderList) {
                    String path = getPackagePath(shopRes);
                    File file = new File(path);
                    String[] childList = file.list();
                    // A leftover directory is deleted only when it has more than 3 entries. For
                    // example, 4 entries are removed, while 3 or fewer, or a missing directory
                    // (list() returns null), are left alone.
                    if (childList != null && childList.length > 3) {
                        FileUtil.deleteDirectory(path);
                    }
                }
                isOrdered = isInOrderList;
                break;
            }
            case 16: {
                boolean isInOrderList = ResourceOrderUtil.containsResource(shopRes.getCategory(), shopRes.getEventname() + "_" + shopRes.getPackageUrlMd5());
                if (!isInOrderList) {
                    String path = getPackagePath(shopRes);
                    File file = new File(path);
                    String[] childList = file.list();
                    // Makeup uses a threshold of 5: a directory with 6 entries is deleted and one
                    // with 5 is kept. This happens before the default-list check below.
                    if (childList != null && childList.length > 5) {
                        FileUtil.deleteDirectory(path);
                    }
                    // 在默认顺序列表内的美妆包直接记为已添加
                    String[] arr = context.getResources().getStringArray(R.array.adedit_makeup_order);
                    // A match is written into the order with addResourceOrder, so later calls find
                    // it through containsResource. The match ignores case, so "Abc" matches "abc".
                    if (arr != null) {
                        for (String item : arr) {
                            if (item.equalsIgnoreCase(shopRes.getEventname())) {
                                isInOrderList = true;
                                ResourceOrderUtil.addResourceOrder(shopRes.getShoptype(), shopRes.getCategory(), shopRes.getEventname() + "_" + shopRes.getPackageUrlMd5());
                                break;
                            }
                        }
                    }
                }
                isOrdered = isInOrderList;
                break;
            }

            default: {
                isOrdered = false;
                break;
            }
        }
        // Maps the boolean to the codes in the method's doc: 2 for added and 0 for not added.
        return isOrdered ? 2 : 0;
    }
}
