/*
 * Holds a canvas layout with its layers and moves it through Android Parcels. The canvas size is
 * parsed from the canvas_size text the first time canvasSize is read, then cached in sizePoint.
 * sizePoint is outside the constructor, so it is neither parceled nor compared by equals.
 * writeToParcel and CREATOR must keep the same field order, with layers written as a count
 * followed by each Layer's own parcel data.
 */
package com.calnonex.component.staticedit.bean

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

data class Layout(
    var rootPath: String = "",//资源文件夹地址
    val aspect_ratio: String,
    var canvas_size: String,
    var layers: MutableList<Layer>,
    val version: Float,
    val bg_color: String?
): Parcelable {
    private var sizePoint:Point?=null
        get() {
            // Parsed only once, so a later change to canvas_size does not refresh the cached
            // point.
            if (field == null) {
                field = realGetCanvasSize()
            }
            return field
        }
    val canvasSize: Point
        get() = sizePoint!!

    // Strips braces and spaces from canvas_size and parses the remaining "width,height"
    private fun realGetCanvasSize(): Point {
        // Also rewrites canvas_size itself, so "{1080, 1920}" becomes "1080,1920", parses to
        // Point(1080, 1920), and is then parceled in the stripped form.
        canvas_size = canvas_size.replace("{", "")
            .replace(" ", "")
            .replace("}", "")
            .replace(" ", "")
        val ss = canvas_size
            .split(",")
        return Point(ss[0].toInt(), ss[1].toInt())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(rootPath)
            writeString(aspect_ratio)
            writeString(canvas_size)
            writeInt(layers.size)
            layers.forEach {
                it.writeToParcel(this, flags)
            }
            writeFloat(version)
            writeString(bg_color)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Layout> = object : Parcelable.Creator<Layout> {
            override fun createFromParcel(source: Parcel): Layout {
                return with(source) {
                    Layout(
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readInt().let { count ->
                            ArrayList<Layer>(count).apply {
                                // Reads exactly the count written by writeToParcel, building each
                                // Layer through its own CREATOR.
                                repeat(count) {
                                    add(Layer.CREATOR.createFromParcel(source))
                                }
                            }
                        },
                        readFloat(),
                        readString()
                    )
                }
            }

            override fun newArray(size: Int): Array<Layout?> {
               return arrayOfNulls(size)
            }
        }
    }
}
