/*
 * Keeps the app-wide ordered filter list, the favourites and the filter categories in static
 * fields. Each is persisted as a count plus indexed path strings in the FilterFactory
 * SharedPreferences file. initialize migrates the older category_list key: it rebuilds the filter
 * list from that key with the default, bling and particle filters in fixed places, saves state
 * under the current keys and clears the old key. getFilters builds the list lazily from
 * loadCategories, which reads saved categories or creates the built-in set. Every method is static
 * and none is synchronized, and appContext is assigned only in initialize, so the
 * preference-backed methods return early or give null until it has run.
 */
package com.cydelor.advanceditor.editbase.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterFactory {
    /**
     * Shared category list. initialize and loadCategories replace it, and findCategory searches
     * it.
     */
    private static List<FilterCategory> categories;
    /**
     * Opened by whichever read or save method needs it first, always as the FilterFactory file
     * with mode 0 (private).
     */
    private static SharedPreferences preferences;

    /**
     * Names that isBuiltinStyle matches exactly.
     */
    private static final String[] styleNames = {"art", "film", "time", "leica", "color", "old", "lomo", "fresh", "shine", "bling",};
    public static Filter filterOne = null;
    public static Filter filterTwo = null;
    public static Filter filterThree = null;
    public static Filter filterFour = null;
    public static Filter filterFive = null;
    public static Filter filterSix = null;
    public static Filter filterSeven = null;
    public static Filter filterEight = null;

    private static Context appContext = null;

    /**
     * Order in which prependFilters places the bling filters at the head of the bling block.
     */
    private static String[] blingFilterPaths = {
            "filters/bling/Origin",
            "filters/bling/Multi",
            "filters/bling/Gold"
    };

    // 精灵特效
    private static String[] particleFilterPaths = {
            "filters/particle/star",
            "filters/particle/snow",
            "filters/particle/flower",
            "filters/particle/music",
            "filters/particle/Ariel",
            "filters/particle/Elsa",
            "filters/particle/Aurora",
            "filters/particle/Belle"
    };

    /**
     * Fixed order that initialize gives to the default category's filters; any other default
     * filters follow these.
     */
    private static String[] defaultFilterPaths = {
            "filters/default/Girly",
            "filters/default/new001",
            "filters/default/miracle",
            "filters/default/new002",
            "filters/default/Glimmer",
            "filters/default/new2",
            "filters/default/purity",
            "filters/default/violet"
    };

    /**
     * Set when initialize finishes or finds no old categories, so later calls return at once.
     */
    private static boolean initialized = false;
    static boolean ready = false;
    private static FilterCategory[] categoryArray = null;

    private static FilterCategory defaultCategory = null;
    private static FilterCategory flowerCategory = null;
    private static FilterCategory sexCategory = null;
    private static FilterCategory smileCategory = null;
    private static FilterCategory sunCategory = null;
    private static FilterCategory particleCategory = null;
    private static FilterCategory originCategory = null;
    private static FilterCategory multiExpoCategory = null;
    private static FilterCategory videoMagicCategory = null;
    private static FilterCategory classicCategory = null;

    /**
     * Flat ordered list that getFilters builds and saveState writes. A null or empty list makes
     * getFilters rebuild it.
     */
    private static List<Filter> filters = null;
    /**
     * Loaded on first use by getFavoriteFilters and pruned there against filters.
     */
    private static List<Filter> favoriteFilters = null;

    private static boolean busy = false;

    /**
     * Must run before createCategories or loadCategories for the classic category to be included
     * in their results. The category object is created only once.
     */
    public static void initClassicCategory(Context context) {
        if (classicCategory == null) {
            classicCategory = new FilterCategory(context, "filters/classic");
        }
    }

    public static void initialize(final Context context) {
        if (initialized) {
            return;
        }

        appContext = context;


        // Reads only the legacy category_list key. A list saved under the current key is not read
        // here.
        categories = readCategoryList("category_list");
        if (categories == null || categories.size() == 0) {
            initialized = true;
            return; // 分类都没有，过滤器列表就别玩了吧
        }

        filters = new ArrayList<Filter>();

        List<Filter> defaultFilterList = null;
        ArrayList<Filter> blingFilterList = null;
        ArrayList<Filter> particleFilterList = null;

        // Collect all filters; the default category is also added to the full list.
        for (FilterCategory category : categories) {
            if (category.getPath().equals("filters/default")) {
                defaultFilterList = category.getFilters();
            }
            // Bling and particle filters are held back so they can be inserted as blocks later.
            // Every other category, default included, is appended in category order.
            if (category.getPath().equals("filters/bling")) {
                blingFilterList = category.getFilters();
            } else if (category.getPath().equals("filters/particle")) {
                particleFilterList = category.getFilters();
            } else {
                if (category.getFilters() != null) {
                    filters.addAll(category.getFilters());
                }
            }
        }

        // Put the default filters into their fixed order at their original position.
        if (defaultFilterList != null && defaultFilterList.size() > 0) {
            // The position is measured before removeAll. Because the default filters were appended
            // as one contiguous run, it still marks where that run began once they are removed.
            int index = filters.indexOf(defaultFilterList.get(0));
            filters.removeAll(defaultFilterList);

            List<Filter> defaultFilters = new ArrayList<>(defaultFilterList.size());
            // Builds a Filter for each fixed path and removes any equal entry from
            // defaultFilterList so no path appears twice. The fixed paths are added even if the
            // category never listed them. defaultFilterList is the category's own cached list, so
            // the category is reordered in place too.
            for (String defaultFilterPath : defaultFilterPaths) {
                Filter filter = new Filter(context, defaultFilterPath);
                defaultFilters.add(filter);
                defaultFilterList.remove(filter);
            }
            defaultFilterList.addAll(0, defaultFilters);

            filters.addAll(index, defaultFilterList);
        }

        // puritities filter's index as insert position of bling filter
        int index = filters.indexOf(new Filter(context, "filters/default/purity")) + 1;

        if (index != 0) {
            // Move bling filters to be the very first after the purity filters.
            List<Filter> blingFilters = prependFilters(blingFilterPaths, blingFilterList);
            if (blingFilters != null && blingFilters.size() > 0) {
                filters.addAll(index, blingFilters);
                // Moving index past the bling block makes the particle filters follow it. Three
                // bling filters at 6 to 8 put the particle block at 9.
                index += blingFilters.size();
            }

            // 添加精灵特效
            List<Filter> particleFilters = prependFilters(particleFilterPaths, particleFilterList);
            if (particleFilters != null && particleFilters.size() > 0) {
                filters.addAll(index, particleFilters);
            }
        }

        // The rebuilt lists are written under the current keys before the legacy key is cleared.
        saveState();

        // Clearing the legacy key makes readCategoryList return null on later launches, so this
        // migration runs only once.
        removeCategories(categories, "category_list");

        initialized = true;
    }

    /**
     * Moves a Filter for each listed path to the front, in listed order, removing any equal entry
     * so nothing is doubled. A path is added even if the list did not hold it. The list passed in
     * is mutated and returned. An empty list comes back unchanged. A null array, a null list or an
     * unset appContext gives null.
     */
    private static List<Filter> prependFilters(String[] resourcePaths, List<Filter> filterList) {
        if (resourcePaths != null && filterList != null && appContext != null) {

            if (filterList != null && filterList.isEmpty()) {
                return filterList;
            }

            List<Filter> firstFilters = new ArrayList<Filter>(resourcePaths.length);
            for (String path : resourcePaths) {
                firstFilters.add(new Filter(appContext, path));
            }

            for (Filter filter : firstFilters) {
                filterList.remove(filter);
            }
            filterList.addAll(0, firstFilters);

            return filterList;
        } else {
            return null;
        }
    }

    public static void markReady() {
        ready = true;
    }

    /**
     * Rebuilds only when filters is null or empty; otherwise the cached list is returned
     * untouched. Particle and classic filters are kept out of the main pass and spliced in after
     * purity.
     */
    public static List<Filter> getFilters() {
        if (filters == null || (filters != null && filters.size() == 0)) {
            filters = new ArrayList<Filter>();

            loadCategories();
            // loadCategories already falls back to the built-in set when nothing is saved. This
            // branch covers a saved list that produced no categories.
            if (categories == null || (categories != null && categories.size() == 0)) {
                if (categories == null) {
                    categories = new ArrayList<FilterCategory>();
                }
                FilterCategory[] category_copy = createCategories();
                if (category_copy != null) {
                    for (int i = 0; i < category_copy.length; i++) {
                        if (category_copy[i] != null) {
                            categories.add(category_copy[i]);
                        }
                    }

                    saveCategories(appContext, categories, "category_list_20180424");
                }
            }

            List<Filter> particleFilterList = null;
            List<Filter> classicFilterList = null;

            for (FilterCategory category : categories) {
                if (category.getPath().equals("filters/particle")) {
                    particleFilterList = category.getFilters();
                } else if (category.getPath().equals("filters/classic")) {
                    classicFilterList = category.getFilters();
                } else {
                    if (category.getFilters() != null) {
                        filters.addAll(category.getFilters());
                    }
                }
            }

            // The lookup finds purity only if a Filter built from the same path compares equal to
            // the one in the list.
            int index = filters.indexOf(new Filter(appContext, "filters/default/purity"));// 获取到一个下标

            // Without purity the blocks go at the end; with it they go right after it. Example:
            // purity at 7 starts the particle block at 8, and eight particle filters start the
            // classic block at 16.
            if (index < 0) {
                index = filters.size();
            } else {
                index += 1;
            }

            if (particleFilterList != null && particleFilterList.size() > 0) {
                filters.addAll(index, particleFilterList);

                // Classic filters are inserted only inside the particle branch, so they are left
                // out whenever the particle list is empty.
                if (classicFilterList != null && classicFilterList.size() > 0) {
                    filters.addAll(index + particleFilterList.size(), classicFilterList);
                }
            }
        }

        return filters;
    }

    /**
     * Each call drops favourites that are no longer in filters; when filters is null nothing is
     * dropped. Removal happens after the loop, from a separate list, because removing inside the
     * for-each would throw ConcurrentModificationException. The pruned list is not written here;
     * saveState does that.
     */
    public static List<Filter> getFavoriteFilters() {
        if (favoriteFilters == null) {
            favoriteFilters = loadFavoriteFilters();
        }

        if (favoriteFilters == null) {
            favoriteFilters = new ArrayList<Filter>();
        }

        List<Filter> illegalFilters = new LinkedList<Filter>();
        for (Filter filter : favoriteFilters) {
            if (filters == null || filters.contains(filter)) {
                continue;
            }

            illegalFilters.add(filter);
        }

        favoriteFilters.removeAll(illegalFilters);

        return favoriteFilters;
    }

    /**
     * Linear scan with an exact, case-sensitive path match. A null category list or an empty path
     * gives null.
     */
    public static FilterCategory findCategory(String path) {
        if (categories == null) {
            return null;
        }

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        for (FilterCategory category : categories) {
            if (category.getPath().equals(path)) {
                return category;
            }
        }

        return null;
    }

    /**
     * Always replaces categories. If no list is saved, the built-in set is created and saved at
     * once. If one is saved, the classic category, when set up, is inserted just before particle,
     * or at the end if particle is absent. Then each filter whose parent directory matches no
     * category path, ignoring case, gets a new category at the front, and the list is saved again.
     */
    public static List<FilterCategory> loadCategories() {

        categories = loadSavedCategories();
        if (categories == null) {
            categories = new ArrayList<FilterCategory>();

            FilterCategory[] category_copy = createCategories();

            if (category_copy != null && categories != null) {
                for (int i = 0; i < category_copy.length; i++) {
                    if (category_copy[i] != null) {
                        categories.add(category_copy[i]);
                    }
                }
                saveCategories(appContext, categories, "category_list_20180424");
            }
        } else {
            if (classicCategory != null && !categories.contains(classicCategory)) {
                int idx = -1;

                for (int i = 0; i < categories.size(); i++) {
                    FilterCategory category = categories.get(i);
                    if (category != null && category.getPath().equals("filters/particle")) {
                        idx = i;
                        break;
                    }
                }

                if (idx != -1 && idx < categories.size()) {
                    categories.add(idx, classicCategory);
                } else {
                    categories.add(classicCategory);
                }

            }
        }

        if (filters == null) {
            return categories;
        }

        for (int i = 0; i < filters.size(); i++) {
            String path = filters.get(i).getPath();
            // Parent directory of the filter: filters/default/purity gives filters/default.
            path = path.substring(0, path.lastIndexOf(File.separator));

            boolean found = false;
            for (int j = 0; j < categories.size(); j++) {
                if (path.equalsIgnoreCase(categories.get(j).getPath())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // After the category is prepended, later filters from the same directory find it,
                // so it is added only once.
                categories.add(0, new FilterCategory(appContext, path));
                saveCategories(appContext, categories, "category_list_20180424");

            }
        }

        return categories;
    }

    /**
     * Each helper skips a null list. favoriteFilters stays null until getFavoriteFilters has run,
     * so before that no favourites are written.
     */
    public static void saveState() {

        saveFilters(appContext, filters, "filter_list_20180424");
        saveFilters(appContext, favoriteFilters, "favorite_filter_list");
        saveCategories(appContext, categories, "category_list_20180424");
    }

    /**
     * Each category object is made once and reused, so repeated calls give the same instances,
     * placed in a new array stored in categoryArray. Classic comes after particle only if
     * initClassicCategory ran first. Without appContext the categories are built with a null
     * context.
     */
    public static FilterCategory[] createCategories() {

        if (originCategory == null) {
            originCategory = new FilterCategory(appContext, "filters/origin");
        }
        if (defaultCategory == null) {
            defaultCategory = new FilterCategory(appContext, "filters/default");
        }
        if (flowerCategory == null) {
            flowerCategory = new FilterCategory(appContext, "filters/flower");
        }
        if (sexCategory == null) {
            sexCategory = new FilterCategory(appContext, "filters/sex");
        }
        if (smileCategory == null) {
            smileCategory = new FilterCategory(appContext, "filters/smile");
        }
        if (sunCategory == null) {
            sunCategory = new FilterCategory(appContext, "filters/sun");
        }
        if (particleCategory == null) {
            particleCategory = new FilterCategory(appContext, "filters/particle");
        }
        if (multiExpoCategory == null) {
            multiExpoCategory = new FilterCategory(appContext, "filters/multi_expo");
        }
        if (videoMagicCategory == null) {
            videoMagicCategory = new FilterCategory(appContext, "filters/videomagic");
        }
        if (classicCategory == null) {
            categoryArray = new FilterCategory[]{
                    originCategory,
                    defaultCategory,
                    flowerCategory,
                    sexCategory,
                    smileCategory, sunCategory,
                    multiExpoCategory,
                    particleCategory // 精灵滤镜放最后
            };
        } else {
            categoryArray = new FilterCategory[]{
                    originCategory,
                    defaultCategory,
                    flowerCategory,
                    sexCategory,
                    smileCategory, sunCategory,
                    multiExpoCategory,
                    particleCategory,
                    classicCategory
            };
        }

        return categoryArray;
    }

    /**
     * The destFile key holds the count and destFile+i holds the i-th path: three filters write a
     * count of 3 and keys 0 to 2. Each put is applied separately. For a non-favourites key, an
     * empty list leaves the stored data as it was. Writing fewer entries than before leaves
     * higher-indexed keys behind, and readers ignore them because they stop at the count.
     */
    private static void saveFilters(Context context, List<Filter> filterList, String destFile) {
        if (filterList == null) {
            return;
        }
        Log.d("FilterFactory", "saveFiltersToFile: listSize=" + filterList.size() + " ,destFile=" + destFile);
        // An empty favorites list removes the count key and every stored entry.
        if (filterList.size() == 0) {
            if (TextUtils.equals(destFile, "favorite_filter_list")) {
                if (preferences == null) {
                    if (appContext == null) {
                        return;
                    }

                    preferences = appContext.getSharedPreferences("FilterFactory", 0);
                }

                int oldLen = preferences.getInt("favorite_filter_list", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("favorite_filter_list");
                // Math.max makes sure index 0 is cleared even when the stored count is 0.
                for (int i = 0; i < Math.max(oldLen, 1); i++) {
                    editor.remove("favorite_filter_list" + i);
                }
                editor.apply();
            }
        } else {
            if (preferences == null) {
                if (appContext == null) {
                    return;
                }

                preferences = appContext.getSharedPreferences("FilterFactory", 0);
            }

            preferences.edit().putInt(destFile, filterList.size()).apply();

            for (int i = 0; i < filterList.size(); i++) {
                String path = filterList.get(i).getPath();

                preferences.edit().putString(destFile + i, path).apply();
            }
        }
    }

    /**
     * In one editor, removes the count key and destFile+i for every i below the list's size. A
     * null or empty list removes nothing.
     */
    private static void removeCategories(List<FilterCategory> categoryList, String destFile) {
        if (categoryList == null)
            return;
        Log.d("FilterFactory", "removeCategoryFromFile: listSize=" + categoryList.size() + " ,destFile=" + destFile);
        if (categoryList.size() != 0) {
            if (preferences == null) {
                if (appContext == null) {
                    return;
                }

                preferences = appContext.getSharedPreferences("FilterFactory", 0);
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(destFile);
            for (int i = 0; i < categoryList.size(); i++) {
                editor.remove(destFile + i);
            }
            editor.apply();
        }
    }

    /**
     * One editor batches all writes. A null entry is skipped but still counted, so its index gets
     * no path.
     */
    private static void saveCategories(Context context, List<FilterCategory> categoryList, String destFile) {
        if (categoryList == null) {
            return;
        }
        Log.d("FilterFactory", "saveCategoryToFile: listSize=" + categoryList.size() + " ,destFile=" + destFile);
        if (categoryList.size() != 0) {
            if (preferences == null) {
                if (appContext == null) {
                    return;
                }

                preferences = appContext.getSharedPreferences("FilterFactory", 0);
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(destFile, categoryList.size());

            for (int i = 0; i < categoryList.size(); i++) {
                FilterCategory category = categoryList.get(i);
                if (category == null)
                    continue;
                String path = category.getPath();
                editor.putString(destFile + i, path);
            }
            editor.apply();
        }
    }

    /**
     * A count of 0 gives null rather than an empty list; getFavoriteFilters turns that null into
     * an empty list.
     */
    private static List<Filter> loadFavoriteFilters() {

        if (appContext == null) {
            return null;
        }

        if (preferences == null) {
            preferences = appContext.getSharedPreferences("FilterFactory", 0);
        }
        int len = preferences.getInt("favorite_filter_list", 0);
        Log.v("FilterFactory", "getFavoriteFilterListLength:" + len);
        if (len == 0) {
            return null;
        }

        List<Filter> filterList = new ArrayList<Filter>();

        for (int i = 0; i < len; i++) {
            String filterPath = preferences.getString("favorite_filter_list" + i, "");
            if (filterPath != "") {
                filterList.add(new Filter(appContext, filterPath));
            }
        }

        return filterList;
    }

    /**
     * Reads the layout saveCategories writes: the count under destFile, then each path under
     * destFile+i. Returns null with no context or a zero count. Each path becomes a new
     * FilterCategory whose filters are parsed only when first requested.
     */
    private static List<FilterCategory> readCategoryList(String destFile) {

        if (appContext == null) {
            return null;
        }

        if (preferences == null) {
            preferences = appContext.getSharedPreferences("FilterFactory", 0);
        }

        int len = preferences.getInt(destFile, 0);
        Log.v("FilterFactory", "getCategoryList:" + len);
        if (len == 0) {
            return null;
        }

        List<FilterCategory> categoryList = new ArrayList<FilterCategory>();

        for (int i = 0; i < len; i++) {
            String categoryPath = preferences.getString(destFile + i, "");
            if (categoryPath != "") {
                categoryList.add(new FilterCategory(appContext, categoryPath));
            }
        }

        return categoryList;
    }

    private static List<FilterCategory> loadSavedCategories() {

        return readCategoryList("category_list_20180424");
    }

    /**
     * styleName must be non-null. The comparison is exact and case-sensitive.
     */
    public static boolean isBuiltinStyle(String styleName) {
        for (String name : styleNames) {
            if (styleName.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new Filter on each call, inside the origin category directory, joined with the
     * platform separator.
     */
    public static Filter getOriginFilter() {
        return new Filter(appContext, "filters/origin" + File.separator + "origin");
    }

    /**
     * Uses the same parent-directory rule as loadCategories. A null filter or an empty path gives
     * null.
     */
    public static String getFilterDirectory(Filter filter) {
        if (filter == null) {
            return null;
        }

        String path = filter.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return path.substring(0, path.lastIndexOf(File.separator));
    }
}
