/*
 * Holds one cloud style entry, built from a JSON list, a template list item or from factories and
 * passed between screens as a Parcelable. The factories fill only style and, for two of them,
 * emotion, leaving the other fields empty. A template list item also brings its id, shown name,
 * charge level and whether it is free; unlock and effectPath change as the user unlocks and makes
 * the style. writeToParcel and ParcelCreator must agree on the same field order.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class CloudBean(
    val id: String,
    val resShowName: String,
    val engine: String,
    val previewUrl: String,
    val shortStyle: String,
    val style: String,
    val emotion: String,
    var unlock: Boolean,
    val isFree: Boolean,
    val chargeLevel: String?,
    val isNew: Boolean = false,
    val isHot: Boolean = false,
    var effectPath: String? = null
) : Parcelable {
    constructor(engine: String, previewUrl: String, shortStyle: String, style: String, emotion: String) :
        this("", "", engine, previewUrl, shortStyle, style, emotion, true, true, null)

    /** Set when an unlocked style has still to be made anew (an ad unlocked it). */
    var needRefresh = false

    /** A paid style that an ad unlocks: it has a charge level. */
    val isAdLock: Boolean get() = !isFree && !unlock && !chargeLevel.isNullOrEmpty()

    /** A paid style that only a subscription unlocks. */
    fun isVipLock(): Boolean = !isFree && !unlock && chargeLevel.isNullOrEmpty()


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel, or fields end up
     * swapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(resShowName)
        dest.writeString(engine)
        dest.writeString(previewUrl)
        dest.writeString(shortStyle)
        dest.writeString(style)
        dest.writeString(emotion)
        dest.writeInt(if (unlock) 1 else 0)
        dest.writeInt(if (isFree) 1 else 0)
        dest.writeString(chargeLevel)
        dest.writeInt(if (isNew) 1 else 0)
        dest.writeInt(if (isHot) 1 else 0)
        dest.writeString(effectPath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloudBean> = ParcelCreator()

        @JvmStatic
        fun styleOf3D(style: String): CloudBean {
            return CloudBean("", "", "", style, "")
        }

        @JvmStatic
        fun styleOfGender(gender: String, emotion: String): CloudBean {
            return CloudBean("", "", "", gender, emotion)
        }

        @JvmStatic
        fun styleOfAge(age: String): CloudBean {
            return CloudBean("", "", "", age, "")
        }

        @JvmStatic
        fun styleOfBarbie(ifFace: String, emotion: String): CloudBean {
            return CloudBean("", "", "", ifFace, emotion)
        }

        @JvmStatic
        fun parse(json: String?): List<CloudBean> {
            val res = mutableListOf<CloudBean>()
            json ?: return res

            JSONObject(json).optJSONArray("d")?.also {
                for (i in 0 until it.length()) {
                    val obj = it.optJSONObject(i)
                    var previewUrl = obj.optString("previewUrl")
                    val engine = obj.optString("engine")
                    // Devices below Lollipop load previews over plain HTTP
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        previewUrl = previewUrl.replace("https://", "http://")
                    }
                    val shortStyle = obj.optString("shortStyle")
                    val style = obj.optString("style")
                    val emotion = obj.optString("emotion")
                    res.add(CloudBean(engine, previewUrl, shortStyle, style, emotion))
                }
            }
            return res
        }
    }

    class ParcelCreator : Parcelable.Creator<CloudBean> {
        override fun createFromParcel(source: Parcel): CloudBean {
            return CloudBean(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt() == 1,
                source.readInt() == 1,
                source.readString(),
                source.readInt() == 1,
                source.readInt() == 1,
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<CloudBean?> {
            return arrayOfNulls(size)
        }
    }
}
