/*
 * Turns an attribution result into JSON with Gson and stores it through AppDataStore under the key
 * adjust_attribution; the singleton keeps no state of its own.
 */
package com.cydelor.baseevent.util

import android.content.Context
import com.google.gson.Gson
import com.cydelor.baseevent.bean.AdjustAttributionBean

/**
 * 专门处理Adjust数据上报热点
 */
class AttributionReporter private constructor() {
  private object InstanceHolder {
    val instance = AttributionReporter()
  }

  companion object {

    fun getInstance() = InstanceHolder.instance
  }

  /**
   * Passes all three values to AppDataStore.put unchanged, including nulls.
   */
  fun track(context: Context?, key: String?, value: String?) {
    AppDataStore.put(context, key, value)
  }

  fun reportAttribution(context: Context?, resourceState: AdjustAttributionBean) {
    val value = Gson().toJson(resourceState, AdjustAttributionBean::class.java)
    track(context, "adjust_attribution", value)
  }

}
