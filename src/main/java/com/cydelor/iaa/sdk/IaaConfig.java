/*
 * Persists ad bookkeeping in one MMKV store: period end times, running revenue and impression
 * totals, the country code, a new-user flag, one-shot markers, and rule objects kept as JSON. Each
 * getter returns a fixed default when its key is absent: 0 for numbers, false for the flag, null
 * for strings and rules. Callers can therefore read before anything was saved. The store is opened
 * in a static initializer, so MMKV must be initialized before this class is first used.
 */
package com.cydelor.iaa.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.mmkv.MMKV;
import com.cydelor.common.utils.JsonUtil;
import com.cydelor.common.utils.LogUtil;

/**
 * The Iaa config.
 */
public final class IaaConfig {
    /**
     * The constant context.
     */
    public static Context context = null;
    /**
     * The constant prefs.
     */
    final static MMKV prefs = MMKV.mmkvWithID("iaa_config_pref");

    /**
     * Debug builds set this (AdSdkFacade.setDebugMode).
     */
    public static boolean debugMode = false;

    public static void setDebugMode(boolean debug)
    {
        debugMode = debug;
    }

    /**
     * Whether ads are on for this user; null while nothing has said so.
     */
    public static Boolean isAdEnabled()
    {
        return prefs.containsKey("iaa_key_ad_enabled") ? prefs.getBoolean("iaa_key_ad_enabled", true) : null;
    }

    /**
     * Current time seconds long.
     *
     * @return the long
     */
    public static long currentTimeSeconds()
    {
        // Integer division truncates, so 12345 ms gives 12 s.
        return System.currentTimeMillis()/1000;
    }

    /**
     * Sets context.
     *
     * @param context the context
     */
    public static void setContext(Context context)
    {
        IaaConfig.context = context;
    }

    /**
     * Gets one week end.
     *
     * @return the one week end
     */
    public static Long getOneWeekEnd()
    {
        // An absent key yields 0L, the same value the default passed to getLong would give.
        return prefs.containsKey("iaa_key_one_week_end") ? prefs.getLong("iaa_key_one_week_end", 0) : 0L;
    }

    /**
     * Save one week end.
     *
     * @param oneWeekEnd the one week end
     */
    public static void saveOneWeekEnd(long oneWeekEnd)
    {
        // Overwrites any earlier value under the key that getOneWeekEnd reads.
        prefs.putLong("iaa_key_one_week_end", oneWeekEnd);
    }

    /**
     * Gets one day end.
     *
     * @return the one day end
     */
    public static Long getOneDayEnd()
    {
        return prefs.containsKey("iaa_key_one_day_end") ? prefs.getLong("iaa_key_one_day_end", 0) : 0L;
    }

    /**
     * Save one day end.
     *
     * @param oneDayEnd the one day end
     */
    public static void saveOneDayEnd(long oneDayEnd)
    {
        prefs.putLong("iaa_key_one_day_end", oneDayEnd);
    }

    /**
     * Gets three day end.
     *
     * @return the three day end
     */
    public static Long getThreeDayEnd()
    {
        return prefs.containsKey("iaa_key_three_day_end") ? prefs.getLong("iaa_key_three_day_end", 0) : 0L;
    }

    /**
     * Save three day end.
     *
     * @param threeDayEnd the three day end
     */
    public static void saveThreeDayEnd(long threeDayEnd)
    {
        prefs.putLong("iaa_key_three_day_end", threeDayEnd);
    }

    public static Double getTotalRevenue()
    {
        // decodeDouble is only called when the key exists; otherwise 0.0 is returned.
        return prefs.containsKey("iaa_key_total_revenue") ? prefs.decodeDouble("iaa_key_total_revenue") : 0.0;
    }

    public static void saveTotalRevenue(Double totalRevenue)
    {
        // Unboxing throws NullPointerException for a null argument, so callers must pass a value.
        prefs.encode("iaa_key_total_revenue", totalRevenue.doubleValue());
    }

    public static Double getOneWeekRevenue()
    {
        return prefs.containsKey("iaa_key_one_week_revenue") ? prefs.decodeDouble("iaa_key_one_week_revenue") : 0.0;
    }

    public static void saveOneWeekRevenue(Double oneWeekRevenue)
    {
        // Kept under its own key, separate from the total written by saveTotalRevenue; nothing
        // here keeps the two in step.
        prefs.encode("iaa_key_one_week_revenue", oneWeekRevenue.doubleValue());
    }

    public static Integer getImpressions()
    {
        // A missing counter reads as 0, so the first increment starts from 0.
        return prefs.containsKey("iaa_key_impressions") ? prefs.getInt("iaa_key_impressions", 0) : 0;
    }

    public static void saveImpressions(Integer impressions)
    {
        // A null Integer fails on unboxing here too.
        prefs.putInt("iaa_key_impressions", impressions);
    }

    /**
     * Gets country code.
     *
     * @return the country code
     */
    public static String getCountryCode()
    {
        // Returns null when no code was ever saved, and logs the value on every call.
        String countryCode = prefs.getString("iaa_key_country_code", null);
        LogUtil.log("iaa_Settings", "Now the country code=" + countryCode);
        return countryCode;
    }

    /**
     * Save country code.
     *
     * @param countryCode the country code
     */
    public static void saveCountryCode(String countryCode)
    {
        prefs.putString("iaa_key_country_code", countryCode);
    }

    /**
     * Is new user boolean.
     *
     * @return the boolean
     */
    public static Boolean isNewUser()
    {
        // Only true after saveNewUser(true); a missing key and a stored false read the same.
        return prefs.containsKey("iaa_key_new_user") ? prefs.getBoolean("iaa_key_new_user", false) : false;
    }

    /**
     * Save new user.
     *
     * @param isNew the is new
     */
    public static void saveNewUser(boolean isNew)
    {
        prefs.putBoolean("iaa_key_new_user", isNew);
    }

    /**
     * The function return true when the @param func not execute any time.
     *
     * @param func the func
     * @return the boolean
     */
    public static boolean markOnce(String func)
    {
        // Any existing value counts whatever its type, so a func name equal to one of the iaa_key_
        // keys here would never report true.
        if (prefs.containsKey(func))
        {
            return false;
        }
        // The first call for a name stores 1 and returns true; every later call returns false
        // while the key remains.
        prefs.putInt(func, 1);
        return true;
    }

    /**
     * Save arpu.
     *
     * @param rule the rule
     */
    public static void saveArpu(Arpu rule)
    {
        // A null rule leaves the stored JSON untouched instead of clearing it.
        if (rule == null)
        {
            return;
        }
        // Serialized with JsonUtil and parsed back by getArpu with the same utility; the logged
        // text is exactly the stored JSON.
        String arpu = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_arpu", arpu);
        LogUtil.log("iaa_Settings", "Arpu =" + arpu);
    }

    /**
     * Gets arpu.
     *
     * @return the arpu
     */
    public static Arpu getArpu()
    {
        String arpu = prefs.getString("iaa_key_arpu", null);
        // A missing or empty string returns null; otherwise the JSON is parsed back into an Arpu.
        return TextUtils.isEmpty(arpu) ? null : JsonUtil.fromJson(arpu, Arpu.class);
    }

    /**
     * Save ecpm.
     *
     * @param rule the rule
     */
    public static void saveEcpm(Ecpm rule)
    {
        if (rule == null)
        {
            return;
        }
        // This and the other rule savers below follow the saveArpu pattern, each under its own key
        // and each skipping null.
        String ecpm = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_ecpm", ecpm);
        LogUtil.log("iaa_Settings", "ecpm =" + ecpm);
    }

    /**
     * Gets ecpm.
     *
     * @return the ecpm
     */
    public static Ecpm getEcpm()
    {
        String ecpm = prefs.getString("iaa_key_ecpm", null);
        return TextUtils.isEmpty(ecpm) ? null : JsonUtil.fromJson(ecpm, Ecpm.class);
    }

    /**
     * Save ipu.
     *
     * @param rule the rule
     */
    public static void saveIpu(Ipu rule)
    {
        if (rule == null)
        {
            return;
        }
        String ipu = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_ipu", ipu);
        LogUtil.log("iaa_Settings", "ipu =" + ipu);
    }

    /**
     * Gets ipu.
     *
     * @return the ipu
     */
    public static Ipu getIpu()
    {
        String ipu = prefs.getString("iaa_key_ipu", null);
        return TextUtils.isEmpty(ipu) ? null : JsonUtil.fromJson(ipu, Ipu.class);
    }

    /**
     * Save one day etc.
     *
     * @param rule the rule
     */
    public static void saveOneDayEtc(One_Day_Etc rule)
    {
        if (rule == null)
        {
            return;
        }
        String oneDayEtc = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_one_day_etc", oneDayEtc);
        LogUtil.log("iaa_Settings", "oneDayEtc =" + oneDayEtc);
    }

    /**
     * Gets one day etc.
     *
     * @return the one day etc
     */
    public static One_Day_Etc getOneDayEtc()
    {
        String oneDayEtc = prefs.getString("iaa_key_one_day_etc", null);
        return TextUtils.isEmpty(oneDayEtc) ? null : JsonUtil.fromJson(oneDayEtc, One_Day_Etc.class);
    }

    /**
     * Save one day mtc.
     *
     * @param rule the rule
     */
    public static void saveOneDayMtc(One_Day_Mtc rule)
    {
        if (rule == null)
        {
            return;
        }
        String oneDayMtc = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_one_day_mtc", oneDayMtc);
        LogUtil.log("iaa_Settings", "oneDayMtc =" + oneDayMtc);
    }

    /**
     * Gets one day mtc.
     *
     * @return the one day mtc
     */
    public static One_Day_Mtc getOneDayMtc()
    {
        String oneDayMtc = prefs.getString("iaa_key_one_day_mtc", null);
        return TextUtils.isEmpty(oneDayMtc) ? null : JsonUtil.fromJson(oneDayMtc, One_Day_Mtc.class);
    }

    /**
     * Save one day ipu.
     *
     * @param rule the rule
     */
    public static void saveOneDayIpu(One_Day_Ipu rule)
    {
        if (rule == null)
        {
            return;
        }
        String oneDayIpu = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_one_day_ipu", oneDayIpu);
        LogUtil.log("iaa_Settings", "one day ipu =" + oneDayIpu);
    }

    /**
     * Gets one day ipu.
     *
     * @return the one day ipu
     */
    public static One_Day_Ipu getOneDayIpu()
    {
        String oneDayIpu = prefs.getString("iaa_key_one_day_ipu", null);
        return TextUtils.isEmpty(oneDayIpu) ? null : JsonUtil.fromJson(oneDayIpu, One_Day_Ipu.class);
    }

    /**
     * Save one day arpu.
     *
     * @param rule the rule
     */
    public static void saveOneDayArpu(One_Day_Arpu rule)
    {
        if (rule == null)
        {
            return;
        }
        String oneDayArpu = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_one_day_arpu", oneDayArpu);
        LogUtil.log("iaa_Settings", "One day Arpu =" + oneDayArpu);
    }

    /**
     * Gets one day arpu.
     *
     * @return the one day arpu
     */
    public static One_Day_Arpu getOneDayArpu()
    {
        String oneDayArpu = prefs.getString("iaa_key_one_day_arpu", null);
        return TextUtils.isEmpty(oneDayArpu) ? null : JsonUtil.fromJson(oneDayArpu, One_Day_Arpu.class);
    }

    /**
     * Save mtc.
     *
     * @param rule the rule
     */
    public static void saveMtc(Mtc rule)
    {
        if (rule == null)
        {
            return;
        }
        String mtc = JsonUtil.toJson(rule);
        prefs.putString("iaa_key_mtc", mtc);
        LogUtil.log("iaa_Settings", "mtc =" + mtc);
    }

    /**
     * Gets mtc.
     *
     * @return the mtc
     */
    public static Mtc getMtc()
    {
        String mtc = prefs.getString("iaa_key_mtc", null);
        return TextUtils.isEmpty(mtc) ? null : JsonUtil.fromJson(mtc, Mtc.class);
    }

    /**
     * Gets retention start.
     *
     * @return the retention start
     */
    public static Long getRetentionStart()
    {
        return prefs.containsKey("iaa_key_retention_start") ? prefs.getLong("iaa_key_retention_start", 0) : 0L;
    }

    /**
     * Save retention start.
     *
     * @param retentionStart the retention start
     */
    public static void saveRetentionStart(long retentionStart)
    {
        // Overwrites the previous start; getRetentionStart returns 0 until the first save.
        prefs.putLong("iaa_key_retention_start", retentionStart);
    }

    /**
     * Gets ad show start.
     *
     * @return the ad show start
     */
    public static Long getAdShowStart()
    {
        return prefs.containsKey("iaa_key_ad_show_start") ? prefs.getLong("iaa_key_ad_show_start", 0) : 0L;
    }

    /**
     * Save ad show start.
     *
     * @param adShowStart the ad show start
     */
    public static void saveAdShowStart(long adShowStart)
    {
        // Overwrites the previous start; getAdShowStart returns 0 until the first save.
        prefs.putLong("iaa_key_ad_show_start", adShowStart);
    }

    /**
     * Gets retention expect lower.
     *
     * @return the retention expect lower
     */
    public static Pair<Long, Long> getRetentionExpectLower()
    {
        if (!prefs.containsKey("iaa_key_retention_expect_lower"))
        {
            // Returns (-1, -1) when nothing was saved, which callers can tell apart from a real
            // window.
            return Pair.create(-1L, -1L);
        }
        long lower = prefs.getLong("iaa_key_retention_expect_lower", 0L);
        // The window spans one day in seconds: a stored value of 1000 gives the pair (1000,
        // 87400).
        return Pair.create(lower, lower + 24 * 3600);
    }

    /**
     * Save retention expect lower.
     *
     * @param lower the lower
     */
    public static void saveRetentionExpectLower(long lower)
    {
        // Stores the argument shifted one day forward, so saving 1000 reads back as (87400,
        // 173800).
        prefs.putLong("iaa_key_retention_expect_lower", lower + 24 * 3600);
    }

    /**
     * Gets ad show expect lower.
     *
     * @return the ad show expect lower
     */
    public static Pair<Long, Long> getAdShowExpectLower()
    {
        if (!prefs.containsKey("iaa_key_ad_show_expect_lower"))
        {
            return Pair.create(-1L, -1L);
        }
        long long_ = prefs.getLong("iaa_key_ad_show_expect_lower", 0L);
        // Builds the same one-day window, but saveAdShowExpectLower stores its argument unshifted,
        // so saving 1000 reads back as (1000, 87400).
        return Pair.create(long_, long_ + 24 * 3600);
    }

    /**
     * Save ad show expect lower.
     *
     * @param long_ the long
     */
    public static void saveAdShowExpectLower(long long_)
    {
        prefs.putLong("iaa_key_ad_show_expect_lower", long_);
    }
}
