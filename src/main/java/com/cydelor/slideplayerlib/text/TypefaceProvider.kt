/*
 * Supplies typefaces and font paths by delegating to FontUtils. A null path returns null without
 * calling it.
 */
package com.cydelor.slideplayerlib.text

import android.content.Context
import android.graphics.Typeface
import com.calnonex.component.base.component.text.FontProvider
import com.calnonex.component.base.utils.FontUtils

class TypefaceProvider : FontProvider {

    override fun loadTypeface(context: Context, fontPath: String?): Typeface? {
        return fontPath?.let {
            FontUtils.loadTypeface(context, it)
        }
    }

    override fun resolveFontPath(fontPath: String?): String? {
        return fontPath?.let {
            FontUtils.resolveFontPath(it)
        }
    }
}
