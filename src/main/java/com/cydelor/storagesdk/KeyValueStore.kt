package com.cydelor.storagesdk

/**
 * 存储模块，用于本地数据缓存
 *
 */
interface KeyValueStore {

    /**
     * 迁移并清理sp
     * @param name
     */
    fun migrateAndClear(name: String)

    /**
     * 迁移数据
     * @param name
     */
    fun migrate(name: String)

    /**
     * 迁移存储中的key,目前只迁移基本数据类型和String
     * @param name
     * @param keyValues 是个Map，key为要迁移的key,value要配置默认值
     */
    fun migrateValues(name: String, keyValues: Map<String, Any>)

    /**
     * 取保存的String
     * @param key 键
     * @param defaultValue 默认值
     * @return 默认值或者保存的值
     */
    fun getString(key: String?, defaultValue: String?): String?

    /**
     * 存储一个[key]和[value]
     * @param key 键
     * @param value 值
     */
    fun putString(key: String?, value: String?)

    /**
     * 取保存的Boolean
     * @param key 键
     * @param defaultValue 默认值
     * @return 默认值或者保存的值
     */
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean

    /**
     * 存储一个[key]和[value]
     * @param key 键
     * @param value 值
     */
    fun putBoolean(key: String?, value: Boolean)

    /**
     * 取保存的Int
     * @param key 键
     * @param defaultValue 默认值
     * @return 默认值或者保存的值
     */
    fun getInt(key: String?, defaultValue: Int): Int

    /**
     * 存储一个[key]和[value]
     * @param key 键
     * @param value 值
     */
    fun putInt(key: String?, value: Int)

    /**
     * 取保存的Float
     * @param key 键
     * @param defaultValue 默认值
     * @return 默认值或者保存的值
     */
    fun getFloat(key: String?, defaultValue: Float): Float

    /**
     * 存储一个[key]和[value]
     * @param key 键
     * @param value 值
     */
    fun putFloat(key: String?, value: Float)

    /**
     * 取保存的Long
     * @param key 键
     * @param defaultValue 默认值
     * @return 默认值或者保存的值
     */
    fun getLong(key: String?, defaultValue: Long): Long

    /**
     * 存储一个[key]和[value]
     * @param key 键
     * @param value 值
     */
    fun putLong(key: String?, value: Long)

    /**
     * Deletes the key from this store; the interface does not say what happens when the key is
     * absent or null.
     */
    fun remove(key:String?)

}
