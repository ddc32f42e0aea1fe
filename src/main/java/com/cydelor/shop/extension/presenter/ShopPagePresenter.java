/*
 * Restores shop lists from SharedPreferences only, with no network calls, each category on its own
 * thread. loadAll starts five such threads, so their callbacks to the PackageLoadCallback can
 * arrive in any order and off the main thread. Each category key selects one of three storage
 * layouts: a single home-hot entry, numbered combine entries up to a stored maximum id, or
 * numbered pages. Home-style JSON goes through parseHomeList and filterDisplayable, and paged JSON
 * through parseShopList and filterByCategory.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.util.SharedPrefsUtil;
import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopPagePresenter extends BasePresenter {
    protected ShopCallbacks.PackageLoadCallback listener = null;

    protected Map<Integer, Boolean> loadedPages = new HashMap<Integer, Boolean>();

    public ShopPagePresenter(Activity context) {
        super(context);
    }

    public void setListener(Object listener) {
        if (listener instanceof ShopCallbacks.PackageLoadCallback) {
            this.listener = (ShopCallbacks.PackageLoadCallback) listener;
        }
    }

    public void loadAll() {
        loadPages(7);
        loadPages(9);
        loadPages(16);
        loadPages(1);
        loadPages(3);
    }

    public void loadPages(int category) {
        loadPagesInThread(category);

    }

    /**
     * Same rules as filterDisplayable, but first stamps the category on every package, including
     * those it then drops; null input gives null.
     */
    public List<ShopResourcePackageV2> filterByCategory(int category, List<ShopResourcePackageV2> packageList) {
        if (packageList == null) {
            return null;
        }
        List<ShopResourcePackageV2> safePackages = new ArrayList<ShopResourcePackageV2>();
        for (ShopResourcePackageV2 resourcePackage : packageList) {
            resourcePackage.setCategory(category);
            if (ResourcePackageUtils.isAssetPackage(activity.getApplicationContext(),
                    resourcePackage)) {
                continue;
            }
            // only packages with status 2 are shown
            if (resourceStore.getStatus(activity.getApplicationContext(),
                    resourcePackage) != 2) {
                continue;
            }
            if (TextUtils.isEmpty(resourcePackage.getIndexImgUrl())){
                continue;
            }
            safePackages.add(resourcePackage);
        }


        return safePackages;
    }

    public void loadPagesInThread(final int category) {
        Runnable loadPagesRun = new Runnable() {

            @Override
            public void run() {
                String spKey = null;
                String spKeyPageNumber = null;
                // Categories other than the five listed leave spKey null and fall into the paged
                // branch below.
                if (category == 7) {
                    spKey = "sp_key_shop_page_sticker_2018_3_11";
                } else if (category == 9) {
                    spKey = "sp_key_shop_page_collageex_2018_3_11";
                } else if (category == 16) {
                    spKey = "sp_key_shop_page_makeup_2018_3_11";
                } else if (category == 1) {
                    spKey = "sp_key_shop_page_home_hot_2018_10_12";
                }else if (category == 3) {
                    spKey = "sp_key_shop_page_combine_2018_10_29";
                }
                List<ShopResourcePackageV2> packageList = null;

                // The home-hot key holds one list, so this branch sends exactly one callback, with
                // null when nothing is cached or parsed.
                if ("sp_key_shop_page_home_hot_2018_10_12".equals(spKey)) {
                    if (!TextUtils.isEmpty(spKey)) {
                        String jsonString = (String) SharedPrefsUtil.getValue(
                                activity.getApplicationContext(), spKey, "");
                        List<ShopResourcePackageV2> list = parseHomeList(jsonString);

                        packageList = filterDisplayable(list);
                    }
                    if (listener != null) {
                        listener.onPackagesLoaded(packageList, category);
                    }


                } else if("sp_key_shop_page_combine_2018_10_29".equals(spKey)){
                    // The maximum id is stored as a string defaulting to "0". Ids run from 0 to it
                    // inclusive, so a stored "2" reads keys ending _0, _1 and _2 and sends three
                    // callbacks, each null where its entry is missing.
                    int businessMaxId = 0;
                    String businessMaxIdStr = (String) SharedPrefsUtil.getValue(
                            activity.getApplicationContext(), "sp_key_shop_page_combine_id_max_2018_11_19", "0");
                    businessMaxId = Integer.valueOf(businessMaxIdStr);

                    for(int id=0; id<=businessMaxId; id++){

                        String key = spKey + "_" + id;

                        String jsonString = (String) SharedPrefsUtil.getValue(
                                activity.getApplicationContext(), key, "");
                        List<ShopResourcePackageV2> list = parseHomeList(jsonString);

                        packageList = filterDisplayable(list);
                        if (listener != null) {
                            listener.onPackagesLoaded(packageList, category);
                        }
                    }
                } else {
                    // Pages are numbered from 1, and each non-empty page sends its own callback;
                    // if page 1 is missing, the loop ends with no callback at all.
                    int page = 1;
                    // reads stored pages one by one until the first missing page
                    while (true) {
                        spKeyPageNumber  = spKey + "_page_" + page;
                        if (!TextUtils.isEmpty(spKeyPageNumber)) {
                            String jsonString = (String) SharedPrefsUtil.getValue(
                                    activity.getApplicationContext(), spKeyPageNumber, "");
                            if (jsonString != null && !"".equals(jsonString)) {
                                List<ShopResourcePackageV2> list = parseShopList(jsonString);

                                packageList = filterByCategory(category, list);
                            } else {
                                break;
                            }
                        }
                        if (listener != null) {
                            listener.onPackagesLoaded(packageList, category);
                        }
                        page++;
                    }
                }
            }
        };
        // Each call starts a new thread, so calling loadPages twice for one category reads and
        // reports the same cache twice.
        Thread t = new Thread(loadPagesRun, "ShopManagerPagePresenterImpl");
        t.start();
    }
}
