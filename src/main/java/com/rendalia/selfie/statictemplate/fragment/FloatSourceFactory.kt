/*
 * Builds a LOCAL FloatSource from a root directory and optional layer paths; null paths become
 * empty strings, and the three other string fields are left empty.
 */
package com.rendalia.selfie.statictemplate.fragment

import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.SourceType

fun createFloatSource(
    rootPathDir: String, foregroundPath: String?, backgroundPath: String?
): FloatSource {
    return FloatSource(
        rootPathDir, "", "", "", SourceType.LOCAL, foregroundPath ?: "", backgroundPath ?: ""
    )
}
