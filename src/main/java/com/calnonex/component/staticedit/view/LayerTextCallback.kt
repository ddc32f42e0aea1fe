/*
 * A one-shot listener for text updates. When the text view reports an update, it either places the
 * view at an origin point or refreshes the view's size. It then detaches itself and asks the root
 * view to redraw.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.DynamicTextCallback
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.text.component.widget.DynamicTextView

internal class LayerTextCallback(
    private val layer: Layer,
    private val config: IDynamicTextConfig,
    private val editConfig: IStaticEditConfig,
    private val textView: DynamicTextView,
    private val rootView: StaticModelRootView,
) : DynamicTextCallback {
    override fun onConfigApplied() {
        layer.let {
            // Constrained layers get an origin point computed from the text config and the edit
            // area's width and height, each truncated to Int. Unconstrained layers only resize.
            if (it.constraints?.isNotEmpty() == true) {
                val point = BitmapLoader.calcOriginPoint(
                    config,
                    editConfig.viewWith,
                    editConfig.viewHeight
                )
                textView.setOriginPoint(point)
            } else {
                textView.refreshSize()
            }
        }
        // Removing the listener here means later text updates skip this step. postInvalidate
        // schedules the redraw and can be called from any thread.
        textView.removeTextCallback(this)
        rootView.postInvalidate()
    }
}
