/*
 * Holds four optional edge constraints (left, right, top, bottom) and makes them Parcelable.
 * writeToParcel and CREATOR must use the same field order, because parcels are read back by
 * position.
 */
package com.calnonex.component.base.component

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail

class StaticConstraint(
    override var left: IStaticConstraintDetail? = null,
    override var right: IStaticConstraintDetail? = null,
    override var top: IStaticConstraintDetail? = null,
    override var bottom: IStaticConstraintDetail? = null
) : IStaticConstraint {
    override fun describeContents(): Int = 0

    /**
     * Writes in the order left, right, top, bottom. A null edge is written as a null marker, so an
     * unset side comes back null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(left, flags)
        out.writeParcelable(right, flags)
        out.writeParcelable(top, flags)
        out.writeParcelable(bottom, flags)
    }

    override fun toString(): String {
        return "StaticConstraint(left=$left, right=$right, top=$top, bottom=$bottom)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StaticConstraint> = object : Parcelable.Creator<StaticConstraint> {
            // Reads four values back in the order they were written. StaticConstraint's class
            // loader resolves the concrete detail class stored for each edge.
            override fun createFromParcel(parcel: Parcel): StaticConstraint = StaticConstraint(
                parcel.readParcelable(StaticConstraint::class.java.classLoader),
                parcel.readParcelable(StaticConstraint::class.java.classLoader),
                parcel.readParcelable(StaticConstraint::class.java.classLoader),
                parcel.readParcelable(StaticConstraint::class.java.classLoader)
            )

            // Returns an array of nulls of the requested length, as Parcelable.Creator requires
            // for array unmarshalling.
            override fun newArray(size: Int): Array<out StaticConstraint?> = arrayOfNulls(size)

        }
    }
}
