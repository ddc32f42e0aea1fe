/*
 * Fetches style lists from the server and keeps each one as a raw string in ConfigPrefs,
 * refreshing it at most once every 24 hours. Each kind has a list key and a time key; every load
 * method compares the stored time in seconds against 86400 and uses an in-memory flag keyed by
 * that time key to stop a second request while one is pending. The completion handler stores a
 * non-empty result and stamps the time, then always clears the flag, so an empty result leaves the
 * old time in place and the next call tries again. The global cartoon loaders with and without a
 * callback share one time key and one flag, so only one of them can be in flight at a time.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.content.Context
import android.text.TextUtils
import com.melnetor.callback.ResultCallback
import com.rendalia.selfie.statictemplate.http.StNetWorkEntity
import com.rendalia.selfie.statictemplate.utils.ConfigPrefs
import com.cydelor.common.utils.Logger

object StylesLoader {

    /**
     * Maps a time pref key to true while its request is pending; a key that was never set reads as
     * null, which the `== true` checks treat as not loading.
     */
    private val loadingFlags = mutableMapOf<String, Boolean>()

    fun loadAgeStyles(context: Context) {
        val lastLoadTime: Long = ConfigPrefs.getLong("config_age_list_time", 0)
        // Elapsed seconds since the last stored load; for example, a last load at 1,000,000 and a
        // current time of 1,086,401 give 86,401, which is more than 86,400, so the list reloads.
        // The default of 0 means a list that was never loaded always passes.
        if (System.currentTimeMillis() / 1000 - lastLoadTime > 60 * 60 * 24) {
            if (loadingFlags["config_age_list_time"] == true) {
                return
            }
            // The flag is set before the request starts, so a second call made before the result
            // arrives returns at the check above.
            loadingFlags["config_age_list_time"] = true

            // Load all age styles.
            Logger.i("StylesLoader", "Start to load age styles!")
            // The age, cartoon 3D and gender requests differ only in their engine value; the other
            // three parameters are the same.
            val requestParams = HashMap<String, String>()
            requestParams["engine"] = "age_change"
            requestParams["platform"] = "1"
            requestParams["urlType"] = "3"
            requestParams["pkg"] = context.packageName
            StNetWorkEntity.INSTANCE.requestAlgoList(context, requestParams) { result ->
                onAgeStylesLoaded("config_age_list_time", result)
            }
        }
    }

    /**
     * The time is written only for a non-empty result, so a failed or empty reply keeps the list
     * stale and the next loadAgeStyles call requests it again.
     */
    private fun onAgeStylesLoaded(timeKey: String, result: String) {
        Logger.i("StylesLoader", "Load age styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            Logger.i("StylesLoader", "Age styles load success!")
            ConfigPrefs.putString("config_age_list", result)
            ConfigPrefs.putLong(timeKey, System.currentTimeMillis() / 1000)
        }
        // The flag is cleared on both outcomes; if it were left true, every later call for this
        // key would return early.
        loadingFlags[timeKey] = false
    }

    /**
     * Follows the same steps as loadAgeStyles, with the completion handling written inline instead
     * of in a separate method.
     */
    fun loadCartoonStyles(context: Context) {
        val lastLoadTime: Long = ConfigPrefs.getLong("config_cartoon_3d_list_time", 0)
        if (System.currentTimeMillis() / 1000 - lastLoadTime > 60 * 60 * 24) {
            if (loadingFlags["config_cartoon_3d_list_time"] == true) {
                return
            }
            loadingFlags["config_cartoon_3d_list_time"] = true

            Logger.i("StylesLoader", "Start to load cartoon 3D styles!")
            val requestParams = HashMap<String, String>()
            requestParams["engine"] = "cartoon3d"
            requestParams["platform"] = "1"
            requestParams["urlType"] = "3"
            requestParams["pkg"] = context.packageName
            StNetWorkEntity.INSTANCE.requestAlgoList(context, requestParams) { result ->
                if (!TextUtils.isEmpty(result)) {
                    ConfigPrefs.putString("config_cartoon_3d_list", result)
                    ConfigPrefs.putLong("config_cartoon_3d_list_time", System.currentTimeMillis() / 1000)
                }
                loadingFlags["config_cartoon_3d_list_time"] = false
            }
        }
    }

    /**
     * Requests by group id instead of engine parameters, and shares its time key and flag with
     * loadGlobalCartoonStylesWithCallback.
     */
    fun loadGlobalCartoonStyles(context: Context) {
        val lastLoadTime: Long = ConfigPrefs.getLong("config_global_cartoon_list_time", 0)
        if (System.currentTimeMillis() / 1000 - lastLoadTime > 60 * 60 * 24) {
            if (loadingFlags["config_global_cartoon_list_time"] == true) {
                return
            }
            loadingFlags["config_global_cartoon_list_time"] = true

            Logger.i("StylesLoader", "Start to load Globalcartoon styles!")
            StNetWorkEntity.INSTANCE.requestAlgoListByGroupId(context, "1832") { result ->
                onGlobalCartoonStylesLoaded("config_global_cartoon_list_time", result)
            }
        }
    }

    private fun onGlobalCartoonStylesLoaded(timeKey: String, result: String) {
        Logger.i("StylesLoader", "Load Globalcartoon styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            Logger.i("StylesLoader", "GlobalCartoon styles load success!")
            ConfigPrefs.putString("config_global_cartoon_list", result)
            ConfigPrefs.putLong(timeKey, System.currentTimeMillis() / 1000)
        }
        loadingFlags[timeKey] = false
    }

    /**
     * The callback runs only when a request is actually sent; if the list is still fresh or a load
     * is pending, this returns without calling it.
     */
    fun loadGlobalCartoonStylesWithCallback(context: Context, callback: ResultCallback<String>) {
        val lastLoadTime: Long = ConfigPrefs.getLong("config_global_cartoon_list_time", 0)
        if (System.currentTimeMillis() / 1000 - lastLoadTime > 60 * 60 * 24) {
            if (loadingFlags["config_global_cartoon_list_time"] == true) {
                return
            }
            loadingFlags["config_global_cartoon_list_time"] = true

            Logger.i("StylesLoader", "Start to load Globalcartoon styles!")
            StNetWorkEntity.INSTANCE.requestAlgoListByGroupId(context, "1832") { result ->
                onGlobalCartoonStylesLoadedWithCallback(
                    "config_global_cartoon_list_time",
                    callback,
                    result
                )
            }
        }
    }

    private fun onGlobalCartoonStylesLoadedWithCallback(
        timeKey: String,
        callback: ResultCallback<String>,
        result: String
    ) {
        Logger.i("StylesLoader", "Load Globalcartoon styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            Logger.i("StylesLoader", "GlobalCartoon styles load success!")
            ConfigPrefs.putString("config_global_cartoon_list", result)
            ConfigPrefs.putLong(timeKey, System.currentTimeMillis() / 1000)
        }
        // The callback receives the result even when it is empty, and it runs before the flag is
        // cleared, so a reload started from inside the callback returns early.
        callback.doCallback(result)
        loadingFlags[timeKey] = false
    }

    /**
     * TemplateListParser also reads this name to pick the matching entry out of the parsed
     * response.
     */
    val categoryName = "BackgroundTest"
    /**
     * Here the callback may be null; in that case the request still runs and only the store and
     * time stamp take place.
     */
    fun loadAiOverlyCategoryStyles(context: Context, callback: ResultCallback<String>?) {
        val lastLoadTime: Long =
            ConfigPrefs.getLong("config_ai_overly_category_list_time", 0)
        if (System.currentTimeMillis() / 1000 - lastLoadTime > 60 * 60 * 24) {
            if (loadingFlags["config_ai_overly_category_list_time"] == true) {
                return
            }
            loadingFlags["config_ai_overly_category_list_time"] = true

            Logger.i("StylesLoader", "Start to load AIOverlyCategory styles!")
            StNetWorkEntity.INSTANCE.requestAlgoListByCategory(context, categoryName) { result ->
                onAiOverlyCategoryStylesLoaded(
                    "config_ai_overly_category_list_time",
                    callback,
                    result
                )
            }
        }
    }

    private fun onAiOverlyCategoryStylesLoaded(
        timeKey: String,
        callback: ResultCallback<String>?,
        result: String
    ) {
        Logger.i("StylesLoader", "Load AIOverlyCategory styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            Logger.i("StylesLoader", "AIOverlyCategory styles load success!")
            ConfigPrefs.putString("config_ai_overly_category_list", result)
            ConfigPrefs.putLong(timeKey, System.currentTimeMillis() / 1000)
        }
        if (callback != null) {
            callback.doCallback(result)
        }
        loadingFlags[timeKey] = false
    }

    // For gender template.
    fun loadGenderStyles(context: Context) {
        // Works like loadAgeStyles, with the gender_change engine and the gender list keys.
        val lastLoadTime: Long = ConfigPrefs.getLong("config_gender_list_time", 0)
        if (System.currentTimeMillis() / 1000 - lastLoadTime > 60 * 60 * 24) {
            if (loadingFlags["config_gender_list_time"] == true) {
                return
            }
            loadingFlags["config_gender_list_time"] = true

            // Load all gender styles.
            Logger.i("StylesLoader", "Start to load gender styles!")
            val requestParams = HashMap<String, String>()
            requestParams["engine"] = "gender_change"
            requestParams["platform"] = "1"
            requestParams["urlType"] = "3"
            requestParams["pkg"] = context.packageName
            StNetWorkEntity.INSTANCE.requestAlgoList(context, requestParams) { result ->
                onGenderStylesLoaded("config_gender_list_time", result)
            }
        }
    }

    /**
     * Same handling as the age handler: the list and time are stored only for a non-empty result,
     * and the flag is cleared in both cases.
     */
    private fun onGenderStylesLoaded(timeKey: String, result: String) {
        Logger.i("StylesLoader", "Load gender styles done! $result")
        if (!TextUtils.isEmpty(result)) {
            Logger.i("StylesLoader", "Gender styles load success!")
            ConfigPrefs.putString("config_gender_list", result)
            ConfigPrefs.putLong(timeKey, System.currentTimeMillis() / 1000)
        }
        loadingFlags[timeKey] = false
    }

}
