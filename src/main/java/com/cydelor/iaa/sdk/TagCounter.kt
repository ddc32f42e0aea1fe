/*
 * Keeps a persistent integer count per tag in a shared MMKV store; increment reads, adds one,
 * writes back, logs and returns it.
 */
package com.cydelor.iaa.sdk

import com.tencent.mmkv.MMKV
import com.cydelor.common.utils.LogUtil

class TagCounter(@JvmField val tag: String) {
    companion object {
        /**
         * Shared by all instances, so equal tags share one count.
         */
        private val store: MMKV = IaaConfig.prefs
    }

    /**
     * @return 返回当前次数
     */
    fun getCount(): Int {
        // Yields 0 without reading whenever store.containsKey(tag) is false.
        return if (store.containsKey(tag)) {
            store.getInt(tag, 0)
        } else {
            0
        }
    }

    fun setCount(count: Int) {
        store.putInt(tag, count)
    }

    /**
     * @return 返回更新后的次数
     */
    fun increment(): Int {
        // From a count of 0, this stores and returns 1.
        val count = getCount() + 1
        setCount(count)
        LogUtil.log("IaaProperty", "Total $tag amount: $count")
        return count
    }
}
