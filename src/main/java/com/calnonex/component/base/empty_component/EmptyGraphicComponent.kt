package com.calnonex.component.base.empty_component

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.component.effect2.EffectComponent
import kotlin.Pair

class EmptyGraphicComponent : EffectComponent {

    override fun attachView(view: ViewGroup, isEdit: Boolean, resource: Bitmap?) {
        TODO("Not yet implemented")
    }

    /**
     * Pair here is kotlin.Pair, imported explicitly, unlike the android.util.Pair used by the
     * resource component.
     */
    override fun applyFilter(
        filter: Filter,
        resource: Bitmap,
        progress: Float,
        effectParam: List<Pair<String, Any?>>,
        needDecrypt: Pair<String, Any?>,
        callback: (bitmap: Bitmap) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    override fun reset() {
        TODO("Not yet implemented")
    }

    override fun stop() {
        TODO("Not yet implemented")
    }

    override fun release() {
        TODO("Not yet implemented")
    }

    // Nothing renders here: nothing to pause or resume, and no result to hand on.
    override fun pause() {}

    override fun resume() {}

    override fun getResultBitmap(callback: (bitmap: Bitmap) -> Unit) {}
}
