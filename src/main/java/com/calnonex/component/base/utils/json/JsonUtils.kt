/*
 * Shared Gson entry point that parses JSON into an object or a list and writes objects back to
 * JSON. Lenient Int and Long adapters mean booleans, decimals and bad numbers do not fail a parse.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import java.lang.reflect.Type

@Suppress("TooGenericExceptionCaught")
object JsonUtils {

    private val gson = GsonBuilder()
        .registerTypeAdapter(Int::class.java, IntDefaultAdapter())
        .registerTypeAdapter(Long::class.java, LongDefaultAdapter())
        .create()


    fun <T> fromJson(string: String, clazz: Class<T>): T? {
        try {
            // Malformed JSON is logged, and the method returns null instead of throwing.
            return gson.fromJson(string, clazz)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }
        return null
    }

    fun toJson(data: Any): String {
        return gson.toJson(data)
    }

    fun <T> fromJsonList(string: String, clazz: Class<T>): MutableList<T>? {
        try {
            // Builds the runtime type List<clazz> by hand, because a generic T is erased and
            // cannot be written as a type literal.
            val type: Type = ParameterizedTypeImpl(
                MutableList::class.java,
                arrayOf<Type>(clazz)
            )
            return gson.fromJson(string, type)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }
        return null
    }

}
