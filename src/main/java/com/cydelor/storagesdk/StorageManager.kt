/*
 * Owns the process-wide MMKV setup: init records the application context and initializes MMKV
 * once, after which isInitialized turns true. The stores made by createDefaultStorage and
 * createStorage read that state, and whenInitialized lets a store retry init with the saved
 * context.
 */
package com.cydelor.storagesdk

import android.content.Context
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV

internal class StorageManager private constructor() {

    val isInitialized: Boolean
        get() = mmkvRootDir.isNullOrEmpty().not()

    var context: Context? = null
        private set

    // 是否要求只能初始化之后创建存储实例
    private var requireInit = false

    // mmkv 初始化成功后的根目录
    @Volatile
    private var mmkvRootDir: String? = null

    @Synchronized
    fun init(context: Context) {
        this.context = context.applicationContext
        // A non-empty root means MMKV is already initialized, so repeated init calls only refresh
        // the context.
        if (mmkvRootDir.isNullOrEmpty()) {
            val rootDir = context.filesDir.absolutePath + "/mmkv"
            // The first attempt loads the native libraries through ReLinker with root
            // filesDir/mmkv. On an Exception it falls back to MMKV's own initialize, whose
            // UnsatisfiedLinkError is swallowed, leaving isInitialized false. An
            // UnsatisfiedLinkError from the first attempt is an Error rather than an Exception, so
            // it is not caught here.
            try {
                mmkvRootDir = MMKV.initialize(rootDir, object : MMKV.LibLoader {
                    override fun loadLibrary(libName: String?) {
                        ReLinker.loadLibrary(this@StorageManager.context, libName)
                    }
                })
            } catch (e: Exception) {
                try {
                    mmkvRootDir = MMKV.initialize(this.context)
                } catch (e: UnsatisfiedLinkError) {
                }
            }
        }
    }

    fun whenInitialized(callback: (Boolean) -> Unit) {
        context?.let {
            init(it)
            callback(isInitialized)
        } ?: callback(false)
    }

    fun createDefaultStorage(): KeyValueStore {
        if (requireInit && !isInitialized) {
            throw IllegalStateException("StorageSdk should init first")
        }
        return MmkvStorage()
    }

    fun createStorage(name: String): KeyValueStore {
        if (requireInit && !isInitialized) {
            throw IllegalStateException("StorageSdk should init first")
        }
        return MmkvStorage(name)
    }

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StorageManager()
        }

        val instance: StorageManager
            get() = instanceLazy.value
    }
}
