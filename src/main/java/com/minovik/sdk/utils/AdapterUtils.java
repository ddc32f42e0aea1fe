/*
 * Maps integer ad-network ids to adapter class names and keeps one adapter per network, created by
 * reflection. During class initialisation, each id's name in mdapterNames is decoded from Base64,
 * prefixed with the mobileads package and suffixed with Adapter, and the resulting class name is
 * cached in mAdapterPaths. creatAdapter must run before getCustomAdsAdapter or getAdapterMap
 * return anything. It instantiates each cached class and files the instance under the id the
 * adapter reports, not under the table key. getMediationName turns an id back into a readable
 * network label.
 */
package com.minovik.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.minovik.sdk.mediation.CustomAdsAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

public class AdapterUtils {

    private static final String PKG_ADAPTER = "com.minovik.sdk.mobileads.";

    private static final String ADAPTER = "Adapter";

    public static final int AD_CHANNAL_HELIUM = 1;

    public static final int AD_CHANNAL_ADMOB = 2;

    public static final int AD_CHANNAL_APPLOVIN = 3;

    public static final int AD_CHANNAL_IRONSOURCE = 4;

    public static final int AD_CHANNAL_PANGLE = 5;

    public static final int AD_CHANNAL_UNITY = 6;

    public static final int AD_CHANNAL_VUNGLE = 7;

    public static final int AD_CHANNAL_INMOBI = 8;

    public static final int AD_CHANNAL_CHARTBOOST = 9;

    public static final int AD_CHANNAL_MAX = 10;

    /**
     * Keyed by each adapter's getAdNetworkId. creatAdapter clears and refills it, and
     * getAdapterMap hands out this same map.
     */
    private static SparseArray<CustomAdsAdapter> mAdapters = new SparseArray<>();

    // Base64-encoded adapter names, keyed by ad channel
    private static final SparseArray<String> mdapterNames = new SparseArray<>();

    static {
        mdapterNames.put(AD_CHANNAL_HELIUM, "SGVsaXVt");
        mdapterNames.put(AD_CHANNAL_ADMOB, "QWRNb2I=");
        mdapterNames.put(AD_CHANNAL_APPLOVIN, "QXBwTG92aW4=");
        mdapterNames.put(AD_CHANNAL_IRONSOURCE, "SXJvblNvdXJjZQ==");
        mdapterNames.put(AD_CHANNAL_PANGLE, "VGlrVG9r");
        mdapterNames.put(AD_CHANNAL_UNITY, "VW5pdHk=");
        mdapterNames.put(AD_CHANNAL_VUNGLE, "VnVuZ2xl");
        mdapterNames.put(AD_CHANNAL_INMOBI, "SW5Nb2Jp");
        mdapterNames.put(AD_CHANNAL_CHARTBOOST, "Q2hhcnRib29zdA==");
        mdapterNames.put(AD_CHANNAL_MAX, "TWF4");
    }

    /**
     * Holds full class names built once at load time; every entry is PKG_ADAPTER followed by the
     * decoded name and then ADAPTER.
     */
    private static final SparseArray<String> mAdapterPaths = new SparseArray<>();

    static {
        // This block must come after the mdapterNames block, because static initialisers run in
        // source order. If the blocks were swapped, getAdapterPath would read a table that is
        // still empty.
        mAdapterPaths.put(AD_CHANNAL_HELIUM, getAdapterPath(AD_CHANNAL_HELIUM));
        mAdapterPaths.put(AD_CHANNAL_ADMOB, getAdapterPath(AD_CHANNAL_ADMOB));
        mAdapterPaths.put(AD_CHANNAL_APPLOVIN, getAdapterPath(AD_CHANNAL_APPLOVIN));
        mAdapterPaths.put(AD_CHANNAL_IRONSOURCE, getAdapterPath(AD_CHANNAL_IRONSOURCE));
        mAdapterPaths.put(AD_CHANNAL_PANGLE, getAdapterPath(AD_CHANNAL_PANGLE));
        mAdapterPaths.put(AD_CHANNAL_UNITY, getAdapterPath(AD_CHANNAL_UNITY));
        mAdapterPaths.put(AD_CHANNAL_VUNGLE, getAdapterPath(AD_CHANNAL_VUNGLE));
        mAdapterPaths.put(AD_CHANNAL_INMOBI, getAdapterPath(AD_CHANNAL_INMOBI));
        mAdapterPaths.put(AD_CHANNAL_CHARTBOOST, getAdapterPath(AD_CHANNAL_CHARTBOOST));
        mAdapterPaths.put(AD_CHANNAL_MAX, getAdapterPath(AD_CHANNAL_MAX));

    }

    private static final String CHARTSET_UTF8 = "UTF-8";

    /**
     * Rebuilds the adapter map from scratch: existing entries are cleared, then each cached class
     * is loaded. A class that is absent or fails to construct throws, and the catch prints the
     * stack trace for that entry alone, so the loop goes on. The map ends up holding only networks
     * whose adapters exist. If two adapters report the same network id, the later put replaces the
     * earlier one.
     */
    public static void creatAdapter() {
        if (mAdapters == null) {
            mAdapters = new SparseArray<>();
        } else {
            mAdapters.clear();
        }
        // Walks the SparseArray by index and uses keyAt to reach each stored path.
        for (int i = 0; i < mAdapterPaths.size(); i++) {
            try {
                CustomAdsAdapter adsAdapter = createAdapter(CustomAdsAdapter.class, mAdapterPaths.get(mAdapterPaths.keyAt(i)));
                if (adsAdapter != null) {
                    mAdapters.put(adsAdapter.getAdNetworkId(), adsAdapter);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        AdLog.LogD("AdapterUtils creatAdapter list size : " + mAdapters.size());
    }

    /**
     * Loads className and checks that it is a subclass of clazz; asSubclass throws
     * ClassCastException otherwise. It then calls the no-argument constructor, even a private one,
     * since setAccessible lifts the access check. Exceptions go to the caller.
     */
    public static <T> T createAdapter(final Class<T> clazz, final String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final Class<? extends T> classType = Class.forName(className).asSubclass(clazz);
        final Constructor<? extends T> constructor = classType.getDeclaredConstructor();

        constructor.setAccessible(true);

        return constructor.newInstance();
    }

    public static SparseArray<CustomAdsAdapter> getAdapterMap() {
        return mAdapters;
    }

    /**
     * Decodes platform from Base64 with the NO_WRAP flag and reads the bytes as UTF-8.
     */
    public static String getAdapterName(String platform) {
        return new String(Base64.decode(platform, Base64.NO_WRAP), Charset.forName(CHARTSET_UTF8));
    }

    private static String getAdapterPath(int channel) {
        return getMediationPath(channel).concat(ADAPTER);
    }

    /**
     * Returns null before creatAdapter has run and for any key with no loaded adapter. The key is
     * the adapter's reported network id.
     */
    public static CustomAdsAdapter getCustomAdsAdapter(int key) {
        if (mAdapters != null) {
            return mAdapters.get(key);
        }
        return null;
    }

    /**
     * Returns Unknown for ids outside 1..size. That bound equals the largest id only because the
     * ids run 1 to 10 without gaps. Example: id 2 with suffix X gives the decoded name for id 2
     * followed by -X, while an empty or null suffix leaves the bare name. Id 0 or 11 gives
     * Unknown.
     */
    public static String getMediationName(int adPlatformID, String channelSuffix) {
        String adNetworkName = "Unknown";
        if (adPlatformID > 0 && adPlatformID <= mdapterNames.size()) {
            String adNetworkPlatform = mdapterNames.get(adPlatformID);
            adNetworkName = getAdapterName(adNetworkPlatform);
            if (!TextUtils.isEmpty(channelSuffix)) {
                adNetworkName = adNetworkName + "-" + channelSuffix;
            }
        }
        return adNetworkName;
    }

    /**
     * Expects id to be a key of mdapterNames; the only caller is getAdapterPath, which passes one
     * of the constants above.
     */
    private static String getMediationPath(int id) {
        return PKG_ADAPTER.concat(getAdapterName(mdapterNames.get(id)));
    }

}
