package com.calnonex.component.base.component.static_edit

import android.os.Parcelable

/** Edge constraints of a layer inside the canvas. */
interface IStaticConstraint : Parcelable {
    var left: IStaticConstraintDetail?
    var right: IStaticConstraintDetail?
    var top: IStaticConstraintDetail?
    var bottom: IStaticConstraintDetail?
}

/** One edge: a constant offset plus a percentage of the canvas. */
interface IStaticConstraintDetail : Parcelable {
    var constant: Float
    var percentage: Float
}
