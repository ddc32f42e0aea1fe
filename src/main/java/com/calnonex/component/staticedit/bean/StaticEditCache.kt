package com.calnonex.component.staticedit.bean

import java.util.concurrent.ConcurrentHashMap

/**
 * What the static editor keeps for the template being edited, shared by its screens; the template
 * editor clears it when it closes so that the next template starts empty.
 */
class StaticEditCache private constructor() {
    companion object {
        private val INSTANCE = StaticEditCache()
        fun getInstance(): StaticEditCache = INSTANCE
    }

    private val entries = ConcurrentHashMap<String, Any>()

    fun clear() {
        entries.clear()
    }
}
