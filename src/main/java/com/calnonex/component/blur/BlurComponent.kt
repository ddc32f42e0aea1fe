/*
 * Applies a bokeh blur to a source bitmap through FaceSegmentEngine, using a mask bitmap and a
 * shaped kernel read from app assets. It then passes a mutable ARGB_8888 copy of the result to a
 * caller-supplied block. The two apply methods differ only in how the bokeh shape and intensity
 * are chosen. clear destroys the split view, drops the callback and releases every bitmap the
 * component holds, leaving it empty.
 */
package com.calnonex.component.blur

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentEngine
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SpliteView
import com.calnonex.component.base.component.blur.ComponentConfig
import com.calnonex.component.base.component.blur.EditComponent
import com.calnonex.component.base.component.blur.TouchCallback
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapRecycler
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.MainScope

class BlurComponent : EditComponent {

    private var spliteView: SpliteView? = null

    private val scope = MainScope()

    private var originBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null
    private var config: ComponentConfig? = null
    private var callback: TouchCallback? = null


    override fun clear() {
        LogUtil.log("edit_param", "BlurComponent clear res")
        spliteView?.onDestory()
        spliteView = null
        setCallback(null)
        // The config's background and mask bitmaps go to BitmapRecycler along with the component's
        // own, so callers should not reuse them after clear.
        BitmapRecycler.recycle(originBitmap, resultBitmap, config?.bgBitmap, config?.maskBitmap)
        originBitmap = null
        resultBitmap = null
        config = null
    }

    override fun applyBokeh(
        context: Context,
        bokenType: FaceSegmentView.BokehType,
        maskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        intensity: Int,
        finishBlock: (Bitmap) -> Unit
    ) {
        val applicationContext = context.applicationContext
        // The kernel is re-read from assets on every call; nothing is cached between calls.
        val kernelBuffer = loadKernel(applicationContext, bokenType)
        val faceSegmentEngine = FaceSegmentEngine(applicationContext)
        // The copy below is taken from sourceBitmap after this call, so whatever the engine leaves
        // in it is what the caller receives.
        faceSegmentEngine.doBokehEffect(
            sourceBitmap,
            maskBitmap,
            kernelBuffer,
            intensity
        )
        // Bitmap.copy makes a new mutable bitmap, so the caller gets one separate from
        // sourceBitmap.
        val sourceBitmapCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)

        finishBlock(sourceBitmapCopy)

    }

    private fun loadKernel(context: Context, bokeh: FaceSegmentView.BokehType): ByteArray {
        val path = when (bokeh) {
            FaceSegmentView.BokehType.TRIANGLE -> {
                "defocusKernel/Triangle"
            }
            FaceSegmentView.BokehType.HEART -> {
                "defocusKernel/Heart"
            }
            FaceSegmentView.BokehType.HEXAGONAL -> {
                "defocusKernel/Hexagonal"
            }
            FaceSegmentView.BokehType.DISK -> {
                "defocusKernel/Disk"
            }
        }
        // A missing asset throws IOException, which propagates out of both apply methods.
        val inputStream: InputStream = context.assets.open(path)
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len: Int
        // Reads in 1 KB chunks until read returns -1 at end of stream; the also block captures
        // each chunk's byte count for the write.
        while (inputStream.read(buffer).also { len = it } > 0) {
            outputStream.write(buffer, 0, len)
            outputStream.flush()
        }
        val bytes: ByteArray = outputStream.toByteArray()
        inputStream.close()
        outputStream.close()
        return bytes
    }

    override fun applyAction(
        context: Context,
        action: IAction,
        maskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        finishBlock: (Bitmap) -> Unit
    ) {

        // Codes 1 to 3 pick disk, triangle and hexagonal. Any other value, including 0, falls back
        // to heart.
        val bokeh = when (action.bokehType) {
            1 -> FaceSegmentView.BokehType.DISK
            2 -> FaceSegmentView.BokehType.TRIANGLE
            3 -> FaceSegmentView.BokehType.HEXAGONAL
            else -> FaceSegmentView.BokehType.HEART
        }
        val applicationContext = context.applicationContext
        val kernelBuffer = loadKernel(applicationContext, bokeh)
        val faceSegmentEngine = FaceSegmentEngine(applicationContext)
        faceSegmentEngine.doBokehEffect(
            sourceBitmap,
            maskBitmap,
            kernelBuffer,
            action.intensity?.toInt() ?: 0
        )
        val sourceBitmapCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        finishBlock(sourceBitmapCopy)
    }

    fun setCallback(callback: TouchCallback?) {
        this.callback = callback
    }
}
