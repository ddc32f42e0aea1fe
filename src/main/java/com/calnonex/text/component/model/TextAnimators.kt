/*
 * Holds the delays and the optional lists of TextAnimatorInfo entries for five animation scopes:
 * background, word, alphabet, line and whole text. Gson fills it from JSON keys given by
 * @SerializedName, and it can be passed between Android components as a Parcelable. equals and
 * hashCode cover all eleven properties. writeToParcel and the creator's createFromParcel must keep
 * the same field order: five longs, one int, then for each list a presence flag, a size and the
 * elements, so any added or reordered field has to change in both places.
 */
package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so callers can name only the fields they set. A null list and an
 * empty list are kept apart throughout, in equality and in the parcel format.
 */
class TextAnimators(
    @SerializedName("background_delay")
    val backgroundDelay: Long = 0,

    @SerializedName("word_delay")
    val wordDelay: Long = 0,

    @SerializedName("alphabet_delay")
    val alphabetDelay: Long = 0,

    @SerializedName("line_delay")
    val lineDelay: Long = 0,

    @SerializedName("whole_delay")
    val wholeDelay: Long = 0,

    @SerializedName("shuffle_chars_delays")
    val shuffleCharsDelays: Int = 0,

    @SerializedName("alphabet_animators")
    val alphabetAnimators: MutableList<TextAnimatorInfo>? = null,

    @SerializedName("whole_animators")
    val wholeAnimators: MutableList<TextAnimatorInfo>? = null,

    @SerializedName("line_animators")
    val lineAnimators: MutableList<TextAnimatorInfo>? = null,

    @SerializedName("word_animators")
    val wordAnimators: MutableList<TextAnimatorInfo>? = null,

    @SerializedName("background_animators")
    val backgroundAnimators: MutableList<TextAnimatorInfo>? = null
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lists are compared with !=, which calls List.equals, so element order and each
     * TextAnimatorInfo's own equals decide the result. A null list never equals an empty one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextAnimators) return false

        if (backgroundDelay != other.backgroundDelay) return false
        if (wordDelay != other.wordDelay) return false
        if (alphabetDelay != other.alphabetDelay) return false
        if (lineDelay != other.lineDelay) return false
        if (wholeDelay != other.wholeDelay) return false
        if (shuffleCharsDelays != other.shuffleCharsDelays) return false
        if (alphabetAnimators != other.alphabetAnimators) return false
        if (wholeAnimators != other.wholeAnimators) return false
        if (lineAnimators != other.lineAnimators) return false
        if (wordAnimators != other.wordAnimators) return false
        if (backgroundAnimators != other.backgroundAnimators) return false

        return true
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal instances always get equal
     * hashes. A null list adds 0 while an empty list adds 1, so null and empty lists also hash
     * differently.
     */
    override fun hashCode(): Int {
        var result = backgroundDelay.hashCode()
        result = 31 * result + wordDelay.hashCode()
        result = 31 * result + alphabetDelay.hashCode()
        result = 31 * result + lineDelay.hashCode()
        result = 31 * result + wholeDelay.hashCode()
        result = 31 * result + shuffleCharsDelays
        result = 31 * result + (alphabetAnimators?.hashCode() ?: 0)
        result = 31 * result + (wholeAnimators?.hashCode() ?: 0)
        result = 31 * result + (lineAnimators?.hashCode() ?: 0)
        result = 31 * result + (wordAnimators?.hashCode() ?: 0)
        result = 31 * result + (backgroundAnimators?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TextAnimators(backgroundDelay=$backgroundDelay, wordDelay=$wordDelay, alphabetDelay=$alphabetDelay, lineDelay=$lineDelay, wholeDelay=$wholeDelay, shuffleCharsDelays=$shuffleCharsDelays, alphaAnimators=$alphabetAnimators, wholeAnimators=$wholeAnimators, lineAnimators=$lineAnimators, wordAnimators=$wordAnimators, backgroundAnimators=$backgroundAnimators)"
    }

    /**
     * For each list, a null value writes a single 0. A list with two entries writes 1, then 2,
     * then both entries, and an empty list writes 1 then 0. This way createFromParcel can rebuild
     * null and empty lists exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(backgroundDelay)
        writeLong(wordDelay)
        writeLong(alphabetDelay)
        writeLong(lineDelay)
        writeLong(wholeDelay)
        writeInt(shuffleCharsDelays)
        if (alphabetAnimators == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(alphabetAnimators!!.size)
            // Each element writes its fields inline with no type marker, so the reader must decode
            // them with TextAnimatorInfo.CREATOR, not through a generic readParcelable.
            alphabetAnimators!!.forEach { it.writeToParcel(this, flags) }
        }
        if (wholeAnimators == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(wholeAnimators!!.size)
            wholeAnimators!!.forEach { it.writeToParcel(this, flags) }
        }
        if (lineAnimators == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(lineAnimators!!.size)
            lineAnimators!!.forEach { it.writeToParcel(this, flags) }
        }
        if (wordAnimators == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(wordAnimators!!.size)
            wordAnimators!!.forEach { it.writeToParcel(this, flags) }
        }
        if (backgroundAnimators == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(backgroundAnimators!!.size)
            backgroundAnimators!!.forEach { it.writeToParcel(this, flags) }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TextAnimators> = TextAnimatorsCreator()

        private class TextAnimatorsCreator : Parcelable.Creator<TextAnimators> {
            // Kotlin evaluates named arguments in the order they are written, so this list of
            // reads must mirror the order of the writes in writeToParcel exactly.
            override fun createFromParcel(parcel: Parcel): TextAnimators = with(parcel) {
                TextAnimators(
                    backgroundDelay = readLong(),
                    wordDelay = readLong(),
                    alphabetDelay = readLong(),
                    lineDelay = readLong(),
                    wholeDelay = readLong(),
                    shuffleCharsDelays = readInt(),
                    alphabetAnimators = if (readInt() == 0) {
                        null
                    } else {
                        // The size is read first, then MutableList calls the lambda once per index
                        // in ascending order, and each call consumes one encoded element from the
                        // same parcel.
                        MutableList(readInt()) { TextAnimatorInfo.CREATOR.createFromParcel(parcel) }
                    },
                    wholeAnimators = if (readInt() == 0) {
                        null
                    } else {
                        MutableList(readInt()) { TextAnimatorInfo.CREATOR.createFromParcel(parcel) }
                    },
                    lineAnimators = if (readInt() == 0) {
                        null
                    } else {
                        MutableList(readInt()) { TextAnimatorInfo.CREATOR.createFromParcel(parcel) }
                    },
                    wordAnimators = if (readInt() == 0) {
                        null
                    } else {
                        MutableList(readInt()) { TextAnimatorInfo.CREATOR.createFromParcel(parcel) }
                    },
                    backgroundAnimators = if (readInt() == 0) {
                        null
                    } else {
                        MutableList(readInt()) { TextAnimatorInfo.CREATOR.createFromParcel(parcel) }
                    }
                )
            }

            // Returns an array of nulls of the requested size, as Parcelable.Creator requires for
            // typed arrays.
            override fun newArray(size: Int): Array<TextAnimators?> = arrayOfNulls(size)
        }
    }
}
