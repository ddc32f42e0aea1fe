/*
 * Stands in for FilterComponent: every call returns without effect except getMatrix, which throws;
 * setMatrix keeps nothing, so a matrix set here can never be read back, and neither applyFilter
 * nor blendFilters touches its bitmap or callback.
 */
package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.filter.*
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.BaseEditComponent
import com.calnonex.component.base.component.filter.FilterComponent

/**
 * Placeholder that ComponentFactory installs while no module has registered a FilterComponent:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptyFilterComponent : FilterComponent {
    override fun setHolder(holder: FilterViewHolder) {
    }

    override fun setCallback(callback: FilterCallback) {
    }

    override fun setOnResult(onResult: (bitmap: Bitmap) -> Unit) {
    }

    /**
     * Never calls callback, and the listener from setOnResult is dropped too, so no filtered
     * bitmap ever arrives.
     */
    override fun applyFilter( filter: Filter, resource: Bitmap, progress: Float, needDecrypt: Pair<String, Any>?, isGLImage: Pair<String, Any>?, callback: (bitmap: Bitmap) -> Unit ) {
    }

    override fun stop() {
    }

    override fun resume() {
    }

    override fun pause() {
    }

    override fun release() {
    }

    override fun setIndex(index: Int) {
    }

    override fun reset() {
    }

    /**
     * Ignores both filters and the blend point; no output goes anywhere.
     */
    override fun blendFilters( upFilter: Filter, downFilter: Filter, process: Float?, resource: Bitmap, index: Float, needDecrypt: Pair<String, Any>, downIntensity: Boolean ) {
    }

    override fun setFlags(isEdit: Boolean, isGif: Boolean) {
    }

    override fun attachView(view: ViewGroup, isEdit: Boolean, resource: Bitmap?) {
    }

    override fun setMatrix(matrix: FloatArray?) {
    }

    override fun getMatrix(): FloatArray? {
        // Throws NotImplementedError, so callers expecting null for no matrix must not reach here.
        TODO("Not yet implemented")
    }

}
