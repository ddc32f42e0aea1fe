/*
 * Static entry point for the storage layer: init sets up MMKV through StorageManager, and each get
 * call builds a new KeyValueStore, default or named, with getInstance and getStore as aliases.
 * Call init first so that new stores get MMKV at construction.
 */
package com.cydelor.storagesdk

import android.content.Context

class StorageSdk {

    companion object {

        /**
         * 初始化
         */
        fun init(context: Context) {
            StorageManager.instance.init(context)
        }

        /**
         * 获取默认存储实例
         */
        fun getDefaultStorage(): KeyValueStore {
            return StorageManager.instance.createDefaultStorage()
        }

        /**
         * 获取指定名字的存储实例
         */
        fun getStorage(name: String): KeyValueStore {
            return StorageManager.instance.createStorage(name)
        }

        fun getInstance(): KeyValueStore = getDefaultStorage()

        fun getStore(name: String): KeyValueStore = getStorage(name)
    }
}
