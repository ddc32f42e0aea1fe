package com.rendalia.selfie.statictemplate.filter

import android.app.Activity
import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.filter.FilterEventListener
import com.cydelor.mediabridgelib.bean.Filter
import com.melnetor.util.BitmapUtils

/**
 * Renders the filter screen's photos. Each photo of the shared elements is run through the
 * dynamic (LUT) filter component in the one-pixel group and handed back to the bitmap source as
 * the element's result; saveEffect keeps each result in its template layer, cancelFilterEdits
 * drops the results and puts back the filters the layers kept.
 */
class StPhotoEngine(
    private val activity: Activity,
    private val source: StaticBitmapSource,
    pixelGroup: ViewGroup
) {
    companion object {
        /** The longest side a photo is filtered at. */
        private const val MAX_SIDE = 1280
    }

    /** What the screen is told: a render is done, a filter path is to be made a Filter, the edits are saved. */
    class Callback {
        internal var started: () -> Unit = {}
        internal var filterOf: (String?) -> Filter? = { null }
        internal var saved: () -> Unit = {}

        fun onStart(block: () -> Unit) {
            started = block
        }

        fun getFilter(block: (String?) -> Filter?) {
            filterOf = block
        }

        fun onSaved(block: () -> Unit) {
            saved = block
        }
    }

    private val callback = Callback()
    private val filterComponent = ComponentFactory.getInstance().getDynamicComponent()
    private val staticEditComponent = ComponentFactory.getInstance().getStaticEditComponent()

    init {
        filterComponent?.setOnePixelLayout(pixelGroup, false)
    }

    fun setCallback(block: Callback.() -> Unit) {
        callback.block()
    }

    /**
     * Filters the photo at index (mode 0) or every photo (mode 1) at the strength; a null filter or
     * one without a path gives the photos as they are. The results go to the source, then onStart.
     */
    fun setFilter(mode: Int, index: Int, filter: Filter?, strength: Float) {
        val elements = source.getElements().orEmpty()
        val decoded = (if (mode == 1) elements.indices else index..index)
            .filter { it in elements.indices && elements[it].valideTargetImage() }
            .mapNotNull { i -> BitmapUtils.decodeSampledFile(elements[i].imagePath, MAX_SIDE, MAX_SIDE)?.let { i to it } }
        val targets = decoded.map { it.first }
        val photos = decoded.map { it.second }
        val component = filterComponent
        if (filter == null || filter.path.isNullOrEmpty() || component == null) {
            deliver(targets, photos.toTypedArray())
            return
        }
        component.notifyFilterFinished(object : FilterEventListener {
            override fun onFinish() {
                deliver(targets, component.getFilteredBitmaps())
            }
        })
        component.applyFilterToBitmaps(photos, filter, strength)
    }

    private fun deliver(targets: List<Int>, results: Array<out Bitmap?>) {
        activity.runOnUiThread {
            targets.forEachIndexed { i, target -> results.getOrNull(i)?.let { source.setBitmap(target, it) } }
            callback.started()
        }
    }

    /**
     * Keeps every rendered photo in its layer, with the element's filter and strength, then
     * onSaved; photos left unrendered keep what their layers hold.
     */
    fun saveEffect() {
        val edited = source.getElements().orEmpty().filter { BitmapUtils.isUsable(it.transBmp) && !it.id.isNullOrEmpty() }
        val component = staticEditComponent
        if (edited.isEmpty() || component == null) {
            callback.saved()
            return
        }
        var left = edited.size
        edited.forEach { element ->
            component.saveFilterResult(element.id, element.filterPath ?: "", element.filterStrength, element.transBmp, true) {
                left--
                if (left == 0) {
                    callback.saved()
                }
            }
        }
    }

    /** Drops the rendered photos and gives each element back the filter and strength its layer kept. */
    fun cancelFilterEdits() {
        source.getElements().orEmpty().forEach { element ->
            element.transBmp = null
            val kept = element.id?.let { staticEditComponent?.getFilterEditParam(it, false) }
            val path = kept?.getFilterPath().orEmpty()
            element.setFilter(callback.filterOf(path))
            element.filterPath = path
            if (path.isNotEmpty()) {
                element.filterStrength = kept!!.getFilterStrength()
            }
        }
    }

    /** Stops listening to the filter component; the screen releases the component itself. */
    fun release() {
        filterComponent?.notifyFilterFinished(null)
    }
}
