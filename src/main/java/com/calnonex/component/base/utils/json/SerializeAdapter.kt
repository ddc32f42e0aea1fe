/*
 * Gson adapter registered for a declared type T that always builds the concrete subtype E. This
 * lets an interface or abstract field be filled with a known implementation class, while
 * serialization hands the object back to the context.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

open class SerializeAdapter<T : Any, E : T>(
    private val clazz: Class<E>
) : JsonDeserializer<T>, JsonSerializer<T> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        deserializationContext: JsonDeserializationContext
    ): T {
        // Deserializing as clazz instead of the requested type is what makes the result an E.
        return deserializationContext.deserialize(jsonElement, clazz)
    }

    override fun serialize(
        src: T,
        type: Type?,
        context: JsonSerializationContext
    ): JsonElement {
        // The single-argument serialize uses the object's runtime class, so the implementation's
        // fields are written.
        return context.serialize(src)
    }
}
