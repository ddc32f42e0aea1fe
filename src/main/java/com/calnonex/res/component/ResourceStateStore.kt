/*
 * Persists each resource's download state as JSON in preferences through PreferenceUtil, under the
 * key "resource_download_state" followed by the resource name. One shared instance is reached
 * through the companion's instance, and the state get and save methods are synchronized on it, so
 * state reads and writes made through it do not interleave.
 */
package com.calnonex.res.component

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.utils.PreferenceUtil

class ResourceStateStore private constructor() {
    fun putString(context: Context?, key: String?, value: String?) {
        PreferenceUtil.putString(context, key, value)
    }

    fun getString(context: Context?, key: String?, default: String?): String {
        return PreferenceUtil.getString(context, key, default) as String
    }

    /**
     * 获取资源的下载状态
     */
    @Synchronized
    fun getResourceState(context: Context?, resName: String): ResourceState? {
        val json = getString(context, "resource_download_state" + resName, "")
        // An empty string is the default passed above, so a name with no saved state yields null
        // rather than a parse.
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return Gson().fromJson(json, ResourceState::class.java)
    }

    @Synchronized
    fun saveResourceState(context: Context?, resourceState: ResourceState) {
        val json: String = Gson().toJson(resourceState, ResourceState::class.java)
        // The key comes from resName, so saving a state with a name already stored replaces the
        // earlier JSON.
        putString(context, "resource_download_state" + resourceState.resName, json)
    }

    /**
     * The holder creates the instance on first access through the companion getter.
     */
    private object ResourceStateStoreHolder {
        val instance = ResourceStateStore()
    }

    companion object {
        val instance: ResourceStateStore
            get() = ResourceStateStoreHolder.instance
    }
}
