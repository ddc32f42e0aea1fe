/*
 * Holds one font's name and download URL, reducing a localized name to its English part at
 * construction and loading the Typeface lazily. getTypeface loads once through FontUtils and
 * caches the result, while getCachedTypeface only returns what is already cached, which FontBatchLoader
 * uses to find fonts still to download. Equality is by font name, letting FontDownloadHelper skip
 * duplicates, and parceling keeps key, url and the localized flag.
 */
package com.rendalia.selfie.mv.utils.reshelper.font

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import com.melnetor.util.AppHelper2
import com.calnonex.component.base.utils.FontUtils
import com.calnonex.component.base.utils.ResTypeUtils

class ErpFontItem(key: String?, val url: String?, private val localized: Boolean = true) : Parcelable, FontSource {
    var key: String? = key
        private set

    init {
        // When localized, key becomes the English name parsed from the input, or an empty string
        // if the input is null or nothing is extracted; otherwise it is kept as given.
        this.key = if (localized) {
            parseEnglishName(key)
        } else {
            key
        }
    }
    private fun parseEnglishName(name: String?): String {
        if (name == null) {
            return ""
        }
        var enName = ""
        val keyStr = "en\":\""
        // The marker and the raw name go to ResTypeUtils.extractValue, and a null result leaves
        // the empty default in place.
        ResTypeUtils.extractValue(keyStr, name)?.let { enName = it }
        return enName
    }

    private var typeface: Typeface? = null
    private fun loadTypeface(): Typeface? {
        if (key == null) {
            return null
        }
        val app = AppHelper2.getInstance().context
        return FontUtils.loadTypeface(app, key!!)
    }

    fun getCachedTypeface(): Typeface? {
        return typeface
    }

    override fun getTypeface(): Typeface? {
        if (typeface == null) {
            typeface = loadTypeface()
        }
        return typeface
    }

    override fun getFontName(): String? {
        return key
    }

    override fun equals(other: Any?): Boolean {
        return other is ErpFontItem && this.getFontName() == other.getFontName()
    }

    override fun hashCode(): Int {
        return getFontName()?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(url)
        parcel.writeInt(if (localized) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErpFontItem> = object : Parcelable.Creator<ErpFontItem> {
            override fun createFromParcel(source: Parcel): ErpFontItem {
                val key = source.readString()
                val url = source.readString()
                // Fields are read in the order writeToParcel wrote them, and any nonzero int
                // counts as localized.
                val localized = if (source.readInt() == 0) false else true
                return ErpFontItem(key, url, localized).also { it.key = key }
            }

            override fun newArray(size: Int): Array<ErpFontItem?> {
                return arrayOfNulls(size)
            }

        }
    }
}
