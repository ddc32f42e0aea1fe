/*
 * Gson deserializer for Long fields that truncates decimal text and turns non-numeric text into 0.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * @description 该类主要是强转为需要的类型。
 */
class LongDefaultAdapter : JsonDeserializer<Long> {

    override fun deserialize(
        json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
    ): Long {
        // Text like "12.9" is read as a double and truncated to 12, because asLong on that string
        // would throw and the catch below would give 0.
        if (json?.asString != null && json.asString.contains(".")) {
            return try { json.asDouble.toLong() } catch (ignore: NumberFormatException) { 0 }
        }
        return try {
            json!!.asLong
        } catch (ignore: NumberFormatException) {
            0
        }

    }

}
