/*
 * Immutable set of six flags saying whether text color, spacing, stroke, shadow, alpha and scale
 * may be modified, each enabled by default. The ITextModifiedConfig getters return the constructor
 * values directly. As a Parcelable, writeToParcel stores each flag as an int 1 or 0, and the
 * creator reads the six ints back in the same order into the constructor, so the flag order is the
 * only link between the two sides.
 */
package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.text.ITextModifiedConfig

class TextModifiedConfig(
    private val enableColor: Boolean = true,
    private val enableSpacing: Boolean = true,
    private val enableStroke: Boolean = true,
    private val enableShadow: Boolean = true,
    private val enableAlpha: Boolean = true,
    private val enableScale: Boolean = true
) : ITextModifiedConfig, Parcelable {

    override fun isColorEnabled(): Boolean {
        return enableColor
    }

    override fun isSpacingEnabled(): Boolean {
        return enableSpacing
    }

    override fun isStrokeEnabled(): Boolean {
        return enableStroke
    }

    override fun isShadowEnabled(): Boolean {
        return enableShadow
    }

    override fun isAlphaEnabled(): Boolean {
        return enableAlpha
    }

    override fun isScaleEnabled(): Boolean {
        return enableScale
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This write order must match the argument order in createConfig, or flags come back on
        // the wrong properties.
        out.writeInt(if (enableColor) 1 else 0)
        out.writeInt(if (enableSpacing) 1 else 0)
        out.writeInt(if (enableStroke) 1 else 0)
        out.writeInt(if (enableShadow) 1 else 0)
        out.writeInt(if (enableAlpha) 1 else 0)
        out.writeInt(if (enableScale) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextModifiedConfig> = TextModifiedConfigCreator()

        private class TextModifiedConfigCreator :
            Parcelable.Creator<TextModifiedConfig> {
            private fun createConfig(parcel: Parcel): TextModifiedConfig {
                // Each readInt advances the parcel, and arguments are evaluated left to right, so
                // the first int becomes color and the sixth becomes scale; any nonzero value reads
                // as true.
                return TextModifiedConfig(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            private fun createArray(size: Int): Array<TextModifiedConfig?> =
                arrayOfNulls(size)

            override fun createFromParcel(parcel: Parcel): TextModifiedConfig {
                return createConfig(parcel)
            }

            override fun newArray(size: Int): Array<TextModifiedConfig?> {
                return createArray(size)
            }
        }
    }
}
