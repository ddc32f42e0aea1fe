/*
 * Gson deserializer for Int fields: the strings "true" and "false" become 1 and 0, and anything
 * else is read as an int.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * 该类主要是强转为需要的类型。
 */
class IntDefaultAdapter : JsonDeserializer<Int> {

    override fun deserialize(
        json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
    ): Int {
        return when {
            json?.asString.equals("true") -> {
                1
            }
            json?.asString.equals("false") -> {
                0
            }
            else -> {
                try {
                    json!!.asInt
                } catch (ignore: NumberFormatException) {
                    // Non-numeric text such as "abc" yields 0 instead of failing the whole parse.
                    0
                }
            }
        }

    }

}
