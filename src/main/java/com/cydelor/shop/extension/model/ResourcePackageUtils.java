/*
 * Maps shop resource packages to where their files live, and reports, registers and removes them
 * on the device. Each integer category selects a directory under the app's files dir, a path
 * relative to the assets root, and the checks that decide whether a package is present.
 * initDirectories must run before any path method, because the directory fields start as null.
 * Presence checks combine ResourceStore entries, files on disk, bundled asset listings cached in
 * static lists, and FilterFactory's category list. deletePackage undoes those same records.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.base.ResourceStore;
import com.melnetor.util.AppHelper2;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.filter.FilterCategory;
import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.collage2.CollageTemplateLoader;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.stamp.StampCategories;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static, so the directory roots and asset caches are shared by the whole process.
 */
public class ResourcePackageUtils {
    /**
     * Absolute directory roots, each ending in File.separator so that a package name can be
     * appended directly. They stay null until initDirectories runs, and being public they can be
     * read by any caller.
     */
    public static String cacheBaseDir = null, filtersDir = null, trimmingDir = null, makeupDir = null, collageDir = null,
            particleDir = null, fontDir = null, graffitiDir = null, styleDir = null, lipsDir = null,
            eyebrowDir = null, eyeshadowDir = null, blushDir = null;
    /**
     * Names listed in the app's asset folders, one list per category group. isAssetPackage fills
     * each list on first use, and this class never clears them, so later lookups skip the
     * AssetManager.
     */
    private static List<String> particleAssetList = null, fontAssetList = null, graffitiAssetList = null,
            styleAssetList = null, lipsAssetList = null, eyebrowAssetList = null, eyeshadowAssetList = null,
            blushAssetList = null, trimmingAssetList = null, makeupAssetList = null;

    /**
     * Builds every root from context.getFilesDir(); for example, filtersDir becomes "<files
     * dir>/filters/". cacheBaseDir also holds stamp packages and the Filters folder that
     * loadLocalPackage creates.
     */
    public static void initDirectories(Context context) {
        cacheBaseDir = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie" + File.separator;
        makeupDir = context.getFilesDir().getAbsolutePath() + File.separator + "makeup_v2" + File.separator;
        collageDir = context.getFilesDir().getAbsolutePath() + File.separator + "new_collage_list" + File.separator;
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
    }

    /**
     * Appends the suffix with no separator, so the temp location sits beside the package dir:
     * filter package "a" gives "<files dir>/filters/a_tempv0403". For a category getPackageDir
     * does not know, the result is only the suffix. getLocalStatus probes for files inside this
     * location.
     */
    public static String getTempPackageDir(ShopResourcePackageV2 resourcePackage) {
        String packageDir = getPackageDir(resourcePackage);
        packageDir += "_tempv0403";
        return packageDir;
    }

    /**
     * Picks the root by category and appends the event name. Collage (9) appends the title
     * instead, and stamp (7) goes under cacheBaseDir with a "stamp_" prefix. Unknown categories
     * return the empty string. If initDirectories has not run, string concatenation turns the null
     * root into the text "null", so event "a" gives "nulla".
     */
    public static String getPackageDir(ShopResourcePackageV2 resourcePackage) {
        String packageDir = "";
        String eventName = resourcePackage.getEventname();

        switch (resourcePackage.getCategory()) {
            case 4: // filter
                packageDir = filtersDir + eventName;
                break;
            case 7: // stamp
                // Example: stamp event "a" gives "<cacheBaseDir>stamp_a", a sibling of the other
                // folders kept in cacheBaseDir.
                packageDir = cacheBaseDir + "stamp_" + eventName;
                break;
            case 9: // collage
                // Collage is located by title, which matches checkPackageState and deletePackage,
                // since both also key collage packages by title.
                packageDir = collageDir + resourcePackage.getTitle();
                break;
            case 16: // makeup
                packageDir = makeupDir + eventName;
                break;
            case 20: // style
                packageDir = styleDir + eventName;
                break;
            case 23: // lips
                packageDir = lipsDir + eventName;
                break;
            case 22: // eyebrow
                packageDir = eyebrowDir + eventName;
                break;
            case 21: // eyeshadow
                packageDir = eyeshadowDir + eventName;
                break;
            case 25: // blush
                packageDir = blushDir + eventName;
                break;
            case 24: // trimming
                packageDir = trimmingDir + eventName;
                break;
            case 17: // particle
                packageDir = particleDir + eventName;
                break;
            case 12: // font
                packageDir = fontDir + eventName;
                break;
            case 14: // graffiti
                packageDir = graffitiDir + eventName;
                break;
            default:
                break;
        }
        return packageDir;
    }

    /**
     * Same mapping as getPackageDir, but driven by a ResourceInfo, and its resource name is used
     * in every category. Collage therefore also uses the resource name here, not a title.
     */
    public static String getPackageDirFromInfo(ResourceInfo resourceInfo) {
        String packageDir = "";
        String eventName = resourceInfo.getResourceName();
        switch (resourceInfo.getCategory()) {
            case 4: // filter
                packageDir = filtersDir + eventName;
                break;
            case 7: // stamp
                packageDir = cacheBaseDir + "stamp_" + eventName;
                break;
            case 9: // collage
                packageDir = collageDir + resourceInfo.getResourceName();
                break;
            case 16: // makeup
                packageDir = makeupDir + eventName;
                break;
            case 20: // style
                packageDir = styleDir + eventName;
                break;
            case 23: // lips
                packageDir = lipsDir + eventName;
                break;
            case 22: // eyebrow
                packageDir = eyebrowDir + eventName;
                break;
            case 21: // eyeshadow
                packageDir = eyeshadowDir + eventName;
                break;
            case 25: // blush
                packageDir = blushDir + eventName;
                break;
            case 24: // trimming
                packageDir = trimmingDir + eventName;
                break;
            case 17: // particle
                packageDir = particleDir + eventName;
                break;
            case 12: // font
                packageDir = fontDir + eventName;
                break;
            case 14: // graffiti
                packageDir = graffitiDir + eventName;
                break;
            default:
                break;
        }
        return packageDir;
    }

    /**
     * Builds the path the same package would have inside the app's assets. The filter branches in
     * this class use it in place of getPackageDir when isAssetPackage is true. Folder names differ
     * from the on-device roots: stamp uses "stamps" and collage uses "collage". Beauty prefixes
     * already end in a slash, so lips event "a" yields "beautyMakeup/lips//a". Unknown categories
     * yield the empty string.
     */
    public static String getRelativePath(ShopResourcePackageV2 resourcePackage) {
        String packageDir = "";
        String eventName = resourcePackage.getEventname();
        switch (resourcePackage.getCategory()) {
            case 4: // filter
                packageDir = "filters" + File.separator + eventName;
                break;
            case 7: // stamp
                packageDir = "stamps" + File.separator + eventName;
                break;
            case 9: // collage
                packageDir = "collage" + File.separator + resourcePackage.getTitle();
                break;
            case 16: // makeup
                packageDir = "makeup_v2" + File.separator + eventName;
                break;
            case 20: // style
                packageDir = "beautyMakeup/style/" + File.separator + eventName;
                break;
            case 23: // lips
                packageDir = "beautyMakeup/lips/" + File.separator + eventName;
                break;
            case 22: // eyebrow
                packageDir = "beautyMakeup/eyebrow/" + File.separator + eventName;
                break;
            case 21: // eyeshadow
                packageDir = "beautyMakeup/eyeshadow/" + File.separator + eventName;
                break;
            case 25: // blush
                packageDir = "beautyMakeup/blush/" + File.separator + eventName;
                break;
            case 24: // trimming
                packageDir = "beautyMakeup/trimming/" + File.separator + eventName;
                break;
            case 17: // particle
                packageDir = "particle" + File.separator + eventName;
                break;
            case 12: // font
                packageDir = "font" + File.separator + eventName;
                break;
            case 14: // graffiti
                packageDir = "graffiti" + File.separator + eventName;
                break;
            default:
                break;
        }
        return packageDir;
    }

    /**
     * Registers a freshly installed package with the in-memory filter registry. Only filters
     * (category 4) need this; every other category returns true at once. ShopResourceManager calls
     * it after a download finishes, and a false result turns that finish into a failure.
     */
    public static boolean loadLocalPackage(Context context, ShopResourcePackageV2 resourcePackage) {
        if (resourcePackage.getCategory() == 4) {
            String pkgPath;
            // Bundled filters are read through their asset-relative path and downloaded ones from
            // their files dir; FilterCategory receives whichever path applies.
            if (isAssetPackage(context, resourcePackage)) {
                pkgPath = getRelativePath(resourcePackage);
            } else {
                pkgPath = getPackageDir(resourcePackage);
            }
            FilterCategory category = new FilterCategory(context, pkgPath);
            List<Filter> filters = category.getFilters();
            if (filters != null) {
                String filterName = cacheBaseDir + "Filters/";
                Closeable stream = null;
                try {
                    File file = new File(filterName);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Inserting at index 0 places the new package's filters ahead of the existing
                    // ones in FilterFactory's list.
                    FilterFactory.getFilters().addAll(0, filters);
                } catch (NullPointerException e) {
                } finally {
                    AppHelper2.closeQuietly(stream);
                }
                // Because a new FilterCategory is built on every call, this contains check depends
                // on FilterCategory equality. It keeps a reloaded package's category from being
                // added twice.
                if (!FilterFactory.loadCategories().contains(category)) {
                    FilterFactory.loadCategories().add(0, category);
                }
                FilterFactory.saveState();
                // A non-null but empty filter list counts as failure, while a null list goes to
                // the else branch and counts as success.
                return filters.size() > 0;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Tells whether a package ships inside the app's assets rather than being downloaded, checking
     * each category against its own source. Particle, font, graffiti, makeup and the six beauty
     * categories use asset folder listings; filters use FilterFactory.isBuiltinStyle and stamps
     * use StampCategories.isKnownCategory. Listings are compared with List.contains, so names must
     * match exactly, including case.
     */
    public static boolean isAssetPackage(Context context, ShopResourcePackageV2 resourcePackage) {
        if (resourcePackage.getCategory() == 17) {
            try {
                // Lazy fill: the first call lists the folder through the AssetManager, and later
                // calls reuse the cached list, even when they pass a different context.
                if (particleAssetList == null) {
                    particleAssetList = Arrays.asList(context.getAssets().list("particle"));
                }
                return particleAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e) {
                // The IOException is only printed. Control then falls through to the later checks
                // instead of returning from this branch.
                e.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 12) {
            try {
                if (fontAssetList == null) {
                    fontAssetList = Arrays.asList(context.getAssets().list("font"));
                }
                return fontAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 14) {
            try {
                if (graffitiAssetList == null) {
                    graffitiAssetList = Arrays.asList(context.getAssets().list("graffiti"));
                }
                return graffitiAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 4) {
            return FilterFactory.isBuiltinStyle(resourcePackage.getEventname());
        }

        if (resourcePackage.getCategory() == 7) {
            return StampCategories.isKnownCategory(resourcePackage.getEventname());
        }

        // Every category outside 20–25 that reaches this point is matched against the makeup_v2
        // listing. That includes makeup (16), collage (9), any other number below 20 or above 25,
        // and particle, font or graffiti whose own listing threw.
        if (resourcePackage.getCategory() < 20 || resourcePackage.getCategory() > 25) {
            try {
                if (makeupAssetList == null) {
                    makeupAssetList = Arrays.asList(context.getAssets().list("makeup_v2"));
                }
                return makeupAssetList.contains(resourcePackage.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // In normal flow only categories 20 to 25 reach these checks, each against its own
        // beautyMakeup subfolder. For example, lips "a" counts as bundled when
        // "beautyMakeup/lips/" lists an entry named "a".
        if (resourcePackage.getCategory() == 20) {
            try {
                if (styleAssetList == null) {
                    styleAssetList = Arrays.asList(context.getAssets().list("beautyMakeup/style/"));
                }
                return styleAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 23) {
            try {
                if (lipsAssetList == null) {
                    lipsAssetList = Arrays.asList(context.getAssets().list("beautyMakeup/lips/"));
                }
                return lipsAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 22) {
            try {
                if (eyebrowAssetList == null) {
                    eyebrowAssetList = Arrays.asList(context.getAssets().list("beautyMakeup/eyebrow/"));
                }
                return eyebrowAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 21) {
            try {
                if (eyeshadowAssetList == null) {
                    eyeshadowAssetList = Arrays.asList(context.getAssets().list("beautyMakeup/eyeshadow/"));
                }
                return eyeshadowAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 25) {
            try {
                if (blushAssetList == null) {
                    blushAssetList = Arrays.asList(context.getAssets().list("beautyMakeup/blush/"));
                }
                return blushAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (resourcePackage.getCategory() == 24) {
            try {
                if (trimmingAssetList == null) {
                    trimmingAssetList = Arrays.asList(context.getAssets().list("beautyMakeup/trimming/"));
                }
                return trimmingAssetList.contains(resourcePackage.getEventname());

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Every category either matches a branch above or falls within 20–25, so this line is
        // reached only after an asset listing threw an IOException.
        return false;
    }

    /**
     * Checks for the marker file each category leaves in its temp directory (config.json,
     * typeface.ttf or string.json), or for the collage temp directory itself. Returns 2 when found
     * and 0 otherwise. Categories 20 to 25 and unknown categories take the default branch and
     * always get 0.
     */
    public static int getLocalStatus(ShopResourcePackageV2 resourcePackage) {
        boolean downloaded = true;
        switch (resourcePackage.getCategory()) {
            case 17: // particle
                downloaded = ArchiveUtils.fileExists(getTempPackageDir(resourcePackage) + File.separator + "config.json");
                break;
            case 4: // filter
                downloaded = ArchiveUtils.fileExists(getTempPackageDir(resourcePackage) + File.separator + "config.json");
                break;
            case 7: // stamp
                downloaded = ArchiveUtils.fileExists(getTempPackageDir(resourcePackage) + File.separator + "config.json");
                break;
            case 9: // collage
                downloaded = ArchiveUtils.directoryExists(getTempPackageDir(resourcePackage));
                break;
            case 12: // font
                downloaded = ArchiveUtils.fileExists(getTempPackageDir(resourcePackage) + File.separator + "typeface.ttf");
                break;
            case 14: // graffiti
                downloaded = ArchiveUtils.fileExists(getTempPackageDir(resourcePackage) + File.separator + "config.json");
                break;
            case 16: // makeup
                downloaded = ArchiveUtils.fileExists(getTempPackageDir(resourcePackage) + File.separator + "string.json");
                break;
            default:
                return 0;
        }


        if (downloaded) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Decides whether a package counts as installed (2) or not (0), and tidies up as a side
     * effect. Most categories look up a ResourceStore key and, when it is absent, delete leftover
     * files; makeup can also record the package as downloaded. Keys are the event name, "_" and
     * the package URL MD5. Stamp uses the event name alone and collage uses the title plus MD5;
     * deletePackage removes the same keys.
     */
    public static int checkPackageState(Context context, ShopResourcePackageV2 resourcePackage) {
        int state = 0;
        boolean downloaded = true;
        switch (resourcePackage.getCategory()) {
            case 23: // lips
            case 22: // eyebrow
            case 21: // eyeshadow
            case 25: // blush
            case 20: // style
            case 24: // trimming
                String pkgDir = getPackageDir(resourcePackage);
                // Beauty categories need a key such as "a_<md5>" under their category. Without it,
                // a package dir holding more than 3 entries is deleted. Nothing is removed when it
                // holds 3 or fewer, or when the dir is missing and list() returns null.
                downloaded = ResourceStore.containsItem(resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                if (!downloaded) {
                    File file = new File(pkgDir);
                    String[] tempList = file.list();
                    if (tempList != null && tempList.length > 3) {
                        ArchiveUtils.deleteFile(pkgDir);
                    }
                }
                break;
            case 16: // makeup
                downloaded = ResourceStore.containsItem(resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                String cachePath = getPackageDir(resourcePackage);
                if (!downloaded) {
                    File file = new File(cachePath);
                    String[] tempList = file.list();
                    // Makeup uses a threshold of more than 5 entries. This deletion runs before
                    // the makeup_order lookup below, so it applies to packages named in that array
                    // as well.
                    if (tempList != null && tempList.length > 5) {
                        ArchiveUtils.deleteFile(cachePath);
                    }
                    // packages listed in makeup_order are recorded as downloaded
                    String[] categoryList = context.getResources().getStringArray(R.array.adedit_makeup_order);
                    if (categoryList != null) {
                        for (String s : categoryList) {
                            // The comparison ignores case, so event "Pink" matches an entry
                            // "pink". The key is stored with the package's shop type, and the loop
                            // stops at the first match.
                            if (s.equalsIgnoreCase(resourcePackage.getEventname())) {
                                ResourceStore.addResource(resourcePackage.getShoptype(), resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                                downloaded = true;
                                break;
                            }
                        }
                    }
                }
                break;
            case 17: // particle
                downloaded = ResourceStore.containsItem(resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                if (!downloaded) {
                    String particleCachePath = getPackageDir(resourcePackage);
                    // Particle, stamp and graffiti leftovers are recognised by config.json, and
                    // font leftovers by typeface.ttf. Only a dir containing that file is deleted.
                    if (ArchiveUtils.fileExists(particleCachePath + File.separator + "config.json")) {
                        ArchiveUtils.deleteFile(particleCachePath);
                    }
                }
                break;
            case 4: // filter
                boolean isAsset = isAssetPackage(context, resourcePackage);
                String cacheDir;
                if (isAsset) {
                    cacheDir = getRelativePath(resourcePackage);
                } else {
                    cacheDir = getPackageDir(resourcePackage);
                }
                FilterCategory category = new FilterCategory(context, cacheDir);
                // Filters are not looked up in ResourceStore: a filter counts as present when
                // FilterFactory already holds an equal FilterCategory. A downloaded, non-asset
                // filter also needs its directory on disk.
                downloaded = FilterFactory.loadCategories().contains(category);
                if (!isAsset) {
                    downloaded = downloaded && ArchiveUtils.directoryExists(cacheDir);
                }
                break;
            case 7: // stamp
                // Stamp keys have no MD5 part, which matches the key that deletePackage removes.
                downloaded = ResourceStore.containsItem(resourcePackage.getCategory(), resourcePackage.getEventname());
                if (!downloaded) {
                    String stampCachePath = getPackageDir(resourcePackage);
                    if (ArchiveUtils.fileExists(stampCachePath + File.separator + "config.json")) {
                        ArchiveUtils.deleteFile(stampCachePath);
                    }
                }
                break;
            case 9: // collage
                downloaded = ResourceStore.containsItem(resourcePackage.getCategory(), resourcePackage.getTitle() + "_" + resourcePackage.getPackageUrlMd5());

                if (!downloaded) {
                    // Collage data is found and removed through CollageTemplateLoader by title,
                    // not through a package directory.
                    if (CollageTemplateLoader.hasUserTemplates(context, resourcePackage.getTitle())) {
                        CollageTemplateLoader.deleteUserTemplates(context, resourcePackage.getTitle());
                    }
                }
                break;
            case 12: // font
                downloaded = ResourceStore.containsItem(resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                if (!downloaded) {
                    String fontCachePath = getPackageDir(resourcePackage);
                    if (ArchiveUtils.fileExists(fontCachePath + File.separator + "typeface.ttf")) {
                        ArchiveUtils.deleteFile(fontCachePath);
                    }
                }
                break;
            case 14: // graffiti
                downloaded = ResourceStore.containsItem(resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                if (!downloaded) {
                    String graffitiCachePath = getPackageDir(resourcePackage);
                    if (ArchiveUtils.fileExists(graffitiCachePath + File.separator + "config.json")) {
                        ArchiveUtils.deleteFile(graffitiCachePath);
                    }
                }
                break;
            default:
                // Unknown categories count as not installed, so the method returns 0.
                downloaded = false;
                break;
        }

        if (downloaded) {
            state = 2;
        }
        return state;
    }

    /**
     * Undoes an installation by removing the ResourceStore key that checkPackageState looks up,
     * using the package's shop type, and deleting the data on disk. After that, a later state
     * check returns 0. Unknown categories are left untouched.
     */
    public static void deletePackage(Context context, ShopResourcePackageV2 resourcePackage) {
        switch (resourcePackage.getCategory()) {
            case 20: // style
            case 23: // lips
            case 22: // eyebrow
            case 21: // eyeshadow
            case 25: // blush
            case 24: // trimming
            case 12: // font
            case 14: // graffiti
            case 17: { // particle
                ResourceStore.removeResource(resourcePackage.getShoptype(), resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                String packageDir = getPackageDir(resourcePackage);
                if (!TextUtils.isEmpty(packageDir)) {
                    ArchiveUtils.deleteFile(packageDir);
                }
                break;
            }
            case 16: { // makeup
                ResourceStore.removeResource(resourcePackage.getShoptype(), resourcePackage.getCategory(), resourcePackage.getEventname() + "_" + resourcePackage.getPackageUrlMd5());
                String packageDir = getPackageDir(resourcePackage);
                if (!TextUtils.isEmpty(packageDir)) {
                    ArchiveUtils.deleteFile(packageDir);
                }
                break;
            }
            case 4: { // filter
                // Filters are removed from FilterFactory's filter list, favourites and category
                // list before any file work. removeAll and remove match by equality, so the
                // filters read from the package must compare equal to those loaded earlier.
                boolean isAsset = ResourcePackageUtils.isAssetPackage(context, resourcePackage);
                String cacheDir;
                if (isAsset) {
                    cacheDir = ResourcePackageUtils.getRelativePath(resourcePackage);
                } else {
                    cacheDir = ResourcePackageUtils.getPackageDir(resourcePackage);
                }
                FilterCategory category = new FilterCategory(context, cacheDir);
                ArrayList<Filter> filters = category.getFilters();
                if (filters != null) {
                    FilterFactory.getFilters().removeAll(filters);
                    FilterFactory.getFavoriteFilters().removeAll(filters);
                    FilterFactory.loadCategories().remove(category);
                    FilterFactory.saveState();
                }
                // Bundled filters live in the app's assets, so only downloaded ones have a
                // directory to delete.
                if (!isAsset) {
                    String fileName = getPackageDir(resourcePackage);
                    if (!TextUtils.isEmpty(fileName)) {
                        ArchiveUtils.deleteFile(fileName);
                    }
                }
                break;
            }
            case 7: { // stamp
                ResourceStore.removeResource(resourcePackage.getShoptype(), resourcePackage.getCategory(), resourcePackage.getEventname());
                String packageDir = getPackageDir(resourcePackage);
                if (!TextUtils.isEmpty(packageDir)) {
                    ArchiveUtils.deleteFile(packageDir);
                }
                break;
            }
            case 9: { // collage
                ResourceStore.removeResource(resourcePackage.getShoptype(), resourcePackage.getCategory(), resourcePackage.getTitle() + "_" + resourcePackage.getPackageUrlMd5());
                // Collage files go through CollageTemplateLoader by title, and no package
                // directory is deleted for them.
                CollageTemplateLoader.deleteUserTemplates(context, resourcePackage.getTitle());
                break;
            }
            default:
                break;

        }
    }

    /**
     * Builds a ShopResourcePackageV2 from a ResourceInfo by copying fields one by one, so the
     * methods here that take a package can be used with an info object. The title is read from the
     * public field, not through a getter.
     */
    public static ShopResourcePackageV2 toResourcePackage(ResourceInfo resourceInfo) {

        ShopResourcePackageV2 resourcePackage = new ShopResourcePackageV2();
        resourcePackage.setCategory(resourceInfo.getCategory());
        resourcePackage.setId(resourceInfo.getId());
        resourcePackage.setShopType(resourceInfo.getShoptype());
        resourcePackage.setProductId(resourceInfo.getProductId());
        resourcePackage.setEventName(resourceInfo.getEventname());
        resourcePackage.setTitle(resourceInfo.title);
        resourcePackage.setDescription(resourceInfo.getDescription());
        resourcePackage.setShopTipType(resourceInfo.getShopTipType());
        resourcePackage.setTipType(resourceInfo.getTipType());
        resourcePackage.setIndexImgUrl(resourceInfo.getIndexImgUrl());
        resourcePackage.setImgUrl(resourceInfo.getImgurl());
        resourcePackage.setThumbUrl(resourceInfo.getThumburl());
        resourcePackage.setPackageUrl(resourceInfo.getPackageurl());
        resourcePackage.setDetailImgUrl(resourceInfo.getDetailImgUrl());
        resourcePackage.setIsRecommend(resourceInfo.getIsRecommended());

        return resourcePackage;
    }
}
