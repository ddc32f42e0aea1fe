/*
 * Saves a story's template settings and elements so they can travel as a Parcelable, leaving out
 * what the parcel cannot carry. Only nine values are written: paths, the decrypt flag, id, view
 * size, elements, background colour and thumbnail path. context, dynamicTextConfigs, thumbBitmap
 * and musicConfig come back null from CREATOR. The @Transient marks keep context and thumbBitmap
 * out of Java serialization too.
 */
package com.calnonex.component.staticedit.bean

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig

/** A saved story of a template: its elements with their photos; the context is not saved. */
data class StoryStaticEditConfig(
    @Transient override var context: Context? = null,
    override var rootPath: String = "",
    override var isDecryt: Boolean = false,
    override var templateId: String? = null,
    override var viewWith: Int = 0,
    override var viewHeight: Int = 0,
    override var elements: MutableList<IStaticElement> = ArrayList(),
    override var dynamicTextConfigs: MutableList<IDynamicTextConfig>? = null,
    override var bgColor: Int = 0,
    override var jsonPath: String? = null,
    @Transient override var thumbBitmap: Bitmap? = null,
    override var thumbnailPath: String? = null,
    override var musicConfig: IMusicConfig? = null
) : IStoryConfig {
    /**
     * The nine writes here fix the order CREATOR reads in; dynamicTextConfigs and musicConfig are
     * not among them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rootPath)
        // The Boolean is stored as 1 or 0, and CREATOR reads it back as readInt() == 1.
        dest.writeInt(if (isDecryt) 1 else 0)
        dest.writeString(templateId)
        dest.writeInt(viewWith)
        dest.writeInt(viewHeight)
        // Each element is written with writeValue, so every IStaticElement in the list must be
        // Parcelable, as StaticElement is.
        dest.writeList(elements)
        dest.writeInt(bgColor)
        dest.writeString(jsonPath)
        dest.writeString(thumbnailPath)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<StoryStaticEditConfig> = object : Parcelable.Creator<StoryStaticEditConfig> {
            // null fills the context, dynamicTextConfigs and thumbBitmap slots. A null rootPath
            // becomes "", and a missing or mistyped element list becomes an empty ArrayList, so
            // elements is never null.
            override fun createFromParcel(p: Parcel) = StoryStaticEditConfig(
                null, p.readString() ?: "", p.readInt() == 1, p.readString(), p.readInt(), p.readInt(),
                (p.readArrayList(StoryStaticEditConfig::class.java.classLoader) as? MutableList<IStaticElement>) ?: ArrayList(),
                null, p.readInt(), p.readString(), null, p.readString()
            )

            override fun newArray(size: Int): Array<StoryStaticEditConfig?> = arrayOfNulls(size)
        }
    }
}
