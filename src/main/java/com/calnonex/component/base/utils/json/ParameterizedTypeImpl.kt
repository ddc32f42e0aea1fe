/*
 * Minimal ParameterizedType naming a raw class and its type arguments, such as List<User>, so Gson
 * can read generic collections.
 */
package com.calnonex.component.base.utils.json

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(
    private val raw: Class<*>,
    private val args: Array<Type>
) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> {
        return args
    }

    override fun getRawType(): Type {
        return raw
    }

    override fun getOwnerType(): Type? {
        return null
    }

}
