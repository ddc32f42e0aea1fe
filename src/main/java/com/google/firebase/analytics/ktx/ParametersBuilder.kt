/*
 * Collects typed analytics event parameters into one Bundle that callers fill through the
 * overloaded param methods and then read with getBundle. Each call writes straight into that
 * Bundle, so setting the same key twice keeps only the last value, even when the two values have
 * different types.
 */
package com.google.firebase.analytics.ktx

import android.os.Bundle

/**
 * A builder for a [Bundle] of event parameters.
 */
class ParametersBuilder {

    /**
     * Created once per builder and never replaced, so every call to getBundle returns this same
     * object.
     */
    private val bundle = Bundle()

    /**
     * Returns the underlying [Bundle] of parameters.
     */
    fun getBundle(): Bundle {
        // The builder's own Bundle is returned as is, so param calls made after this still change
        // what the caller holds.
        return bundle
    }

    /**
     * Sets a [String] parameter in the underlying [Bundle].
     *
     * @param key Key of the parameter to set in the underlying [Bundle].
     * @param value Value of the parameter to set in the underlying [Bundle].
     *
     * @see Bundle.putString
     */
    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }

    /**
     * Sets a [Long] parameter in the underlying [Bundle].
     *
     * @param key Key of the parameter to set in the underlying [Bundle].
     * @param value Value of the parameter to set in the underlying [Bundle].
     *
     * @see Bundle.putLong
     */
    fun param(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    /**
     * Sets a [Double] parameter in the underlying [Bundle].
     *
     * @param key Key of the parameter to set in the underlying [Bundle].
     * @param value Value of the parameter to set in the underlying [Bundle].
     *
     * @see Bundle.putDouble
     */
    fun param(key: String, value: Double) {
        bundle.putDouble(key, value)
    }

    /**
     * Sets a [Bundle] parameter in the underlying [Bundle].
     *
     * @param key Key of the parameter to set in the underlying [Bundle].
     * @param value Value of the parameter to set in the underlying [Bundle].
     *
     * @see Bundle.putBundle
     */
    fun param(key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }

    /**
     * Sets an array of [Bundle]s in the underlying [Bundle].
     *
     * @param key Key of the parameter to set in the underlying [Bundle].
     * @param value Values of the parameter to set in the underlying [Bundle].
     *
     * @see Bundle.putParcelableArray
     */
    fun param(key: String, value: Array<Bundle>) {
        // The array is stored as a parcelable array, so readers fetch it with getParcelableArray.
        bundle.putParcelableArray(key, value)
    }
}
