/*
 * Wraps a SpliteInpaintView behind the shared inpaint component interface, keeps two history flags
 * and forwards events to one callback. setConfig builds the view asynchronously on the main
 * coroutine scope, so calls that reach inpaintView do nothing until the view exists. show and hide
 * step the view's history forward and back and recompute the flags, and onActionUp does the same
 * after each stroke ends. refresh tears everything down, so setConfig and setCallback must be
 * called again before reuse.
 */
package com.lanrovo.inpaint

import android.graphics.Bitmap
import com.cydelor.common.utils.Logger
import com.cydelor.inpaint.InpaintView
import com.cydelor.inpaint.SpliteInpaintView
import com.calnonex.component.base.component.inpaint.InpaintComponent as IInpaintComponent
import com.calnonex.component.base.component.inpaint.LayerInfo as InpaintCallback
import com.calnonex.component.base.component.inpaint.InpaintConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class InpaintComponent : InpaintView.ActionUpListener, IInpaintComponent {
    private var config: InpaintConfig? = null
    private var inpaintView: SpliteInpaintView? = null
    private var coroutineScope = MainScope()
    private var callback: InpaintCallback? = null
    /**
     * Reported by isReady and set from whether the view has type-1 history.
     */
    private var undoable = false
    /**
     * Reported by isEditing and set from whether the view has type-2 history.
     */
    private var redoable = false
    private val limit = 99

    private var maskBitmap: Bitmap? =null

    private var tag = "InpaintComponent"

    override fun setConfig(config: InpaintConfig) {
        this.config = config
        initInpaintView()
    }

    override fun setProgress(progress: Float) {
        inpaintView?.setPaintWidth(progress)
    }

    override fun show() {
        val view = inpaintView ?: return

        // history type 2: redo, 1: undo
        if (view.hasHistory(2)) {
            view.redo()

            redoable = true
            if (!view.hasHistory(2))
                redoable = false

            undoable = view.hasHistory(1)
        }
        callback?.onHistoryChanged()
    }

    override fun hide() {
        val view = inpaintView ?: return
        val redoSize = view.getHistorySize(0)
        val undoSize = view.getHistorySize(1)
        // This reduces to getHistorySize(0) == 98 with at least one type-1 entry. For example,
        // sizes 98 and 5 give 103 >= 99 and 5 == 103 - 99 + 1, so after this undo undoable is
        // forced false.
        val beyondMax = (redoSize + undoSize >= limit && undoSize == redoSize + undoSize - limit + 1)

        if (view.hasHistory(1)) {
            view.undo()

            if (beyondMax)
                undoable = false
            else {
                undoable = true
                if (!view.hasHistory(1))
                    undoable = false
            }
            redoable = view.hasHistory(2)
        }
        callback?.onHistoryChanged()
    }

    override fun clear() {
        // The callback is captured first because refresh sets it to null, yet the listener must
        // still receive onCleared.
        val listener = callback
        refresh()
        listener?.onCleared()
    }

    override fun getInpaintView(): SpliteInpaintView {
        // Throws if called before the coroutine in initInpaintView has created the view, or after
        // refresh.
        return inpaintView!!
    }

    override fun setEnabled(enabled: Boolean) {
        val view = inpaintView ?: return
        view.setPaintEnabled(enabled)
        view.invalidate()
    }

    override fun setCallback(callback: InpaintCallback) {
        this.callback = callback
    }

    override fun isEditing(): Boolean {
        return redoable
    }

    override fun isReady(): Boolean {
        return undoable
    }


    override fun setListener(inpaintListener: InpaintView.InpaintListener?) {
        inpaintView?.setInpaintListener(inpaintListener)
    }

    override fun setMask(bitmap: Bitmap) {
        inpaintView?.setImage(bitmap)
    }


    override fun onActionUp() {
        val view = inpaintView ?: return

        undoable = view.hasHistory(1)
        Logger.log("isPreSetupEnable",undoable)

        redoable = view.hasHistory(2)
        callback?.onActionUp()
    }

    private fun initInpaintView() {
        val c = config ?: return
        // The view is created later on the main thread rather than inside setConfig, and
        // onViewCreated tells the callback when it exists.
        coroutineScope.launch {
            inpaintView = SpliteInpaintView(c.getContext())
            inpaintView?.apply {
                setScaleEnabled(false)
                setPaintEnabled(false)
                setPaintColor(c.getWidth())
                setMaskColor(c.getRotation())
                setActionUpListener(this@InpaintComponent)
                setPaintWidth(c.getScale())
                callback?.onViewCreated()
            }
        }
    }


    override fun refresh() {
        // The isRecycled check skips a bitmap that is already recycled, so repeated refresh calls
        // do not recycle it twice.
        maskBitmap?.takeIf { !it.isRecycled }?.run {
            recycle()
        }
        maskBitmap = null

        inpaintView?.release()
        inpaintView = null
        callback = null
        undoable = false
        redoable = false
        config = null
    }



}
