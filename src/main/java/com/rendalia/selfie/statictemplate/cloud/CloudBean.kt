/*
 * Holds one cloud style entry, built from a JSON list or from factories and passed between screens
 * as a Parcelable. The factories fill only style and, for two of them, emotion, leaving the other
 * fields as empty strings. writeToParcel and ParcelCreator must agree on the same five-field
 * order.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class CloudBean(
    val engine: String,
    val previewUrl: String,
    val shortStyle: String,
    val style: String,
    val emotion: String

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel, or fields end up
     * swapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(engine)
        dest.writeString(previewUrl)
        dest.writeString(shortStyle)
        dest.writeString(style)
        dest.writeString(emotion)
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
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CloudBean?> {
            return arrayOfNulls(size)
        }
    }
}
