package com.rendalia.selfie.statictemplate.cloud

import android.content.Context
import android.graphics.Bitmap
import com.melnetor.util.FileUtils
import com.lanrovo.component.cloudalgo.filter.CloudFilter
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.bitmap.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudItemReactor(private val context: Context, private val config: CloudCallback?) {

    private var sourceBitmap: Bitmap? = null
    var resultBitmap: Bitmap? = null
        private set

    /** The style request running now, cancelled by the screen's loading dialog. */
    var job: Job? = null
        private set

    // style -> path of the effect file loaded for it; the files are deleted on destroy
    private val mEditPaths = HashMap<String, String>()

    /**
     * Default handler sends the style of the bean to the cloud filter; setStyleHandler replaces
     * it.
     */
    private var styleHandler: (Bitmap, CloudBean) -> CloudResult = { bmp, bean: CloudBean ->
        CloudFilter.applyFilter(context, bmp, bean.style, "algo/v1/pic/style")
    }

    private var styleGenerator: (CloudBean) -> String = { bean: CloudBean ->
        bean.style
    }

    /**
     * Returns this so setters can be chained after construction.
     */
    fun setStyleHandler(handler: (Bitmap, CloudBean) -> CloudResult): CloudItemReactor {
        styleHandler = handler
        return this
    }

    fun setStyleGenerator(generator: (CloudBean) -> String): CloudItemReactor {
        styleGenerator = generator
        return this
    }

    fun setUp(
        type: Int,
        uiScope: CoroutineScope,
        style: String?,
        source: String?,
        effect: String?,
        callback: ((Bitmap) -> Unit)?
    ) {
        // Runs on uiScope, so the callback is invoked on that scope's dispatcher after IO work
        // completes.
        uiScope.launch {
            var width = 0
            var height = 0
            // Load the source image at its own bounds
            sourceBitmap = withContext(Dispatchers.IO) {
                val bounds = BitmapUtils.getBoundsFromFile(source)
                width = bounds.width()
                height = bounds.height()
                BitmapUtils.decodeFile(source, width, height)
            }?.also {
                Logger.log("CloudItemReactor", "Load resource, source bitmap size=($width,$height)")
            }

            // Effect decoding needs width and height, so it runs only after the source load has
            // finished in the same coroutine; with no source they stay 0.
            effect?.let { path ->
                resultBitmap = withContext(Dispatchers.IO) {
                    var effectBm = BitmapUtils.decodeFile(path, width, height)
                    if (sourceBitmap != null && effectBm != null) {
                        Logger.log("CloudItemReactor", "doMatrixGanStyle resource, effectBm size=(${effectBm.width},${effectBm.height})")
                        // Only type 10 rescales the effect so its longest edge matches the source
                        // bitmap's.
                        if (type == 10) {
                            effectBm = ImageUtil.scaleMatchMaxEdge(sourceBitmap!!, effectBm)
                        }
                    }
                    effectBm
                }?.also { bitmap ->
                    Logger.log("CloudItemReactor", "doMatrixGanStyle resource, bitmap size=(${bitmap.width},${bitmap.height})")
                    // The path is recorded only when a style is given and the effect decoded, so
                    // destroy deletes only those files.
                    if (style != null) {
                        mEditPaths[style] = path
                    }
                    callback?.invoke(bitmap)
                }
            }
        }
    }

    fun setUp(uiScope: CoroutineScope, style: String?, source: String?, effect: String?, callback: ((Bitmap) -> Unit)?) =
        setUp(0, uiScope, style, source, effect, callback)

    /**
     * Sends the source through the style handler for the tapped bean; the result becomes
     * resultBitmap and goes to the callback. The state listener hears start and stop.
     */
    fun react(uiScope: CoroutineScope, type: String, bean: CloudBean, callback: ((Bitmap) -> Unit)?) {
        val source = sourceBitmap ?: return
        job?.cancel()
        job = uiScope.launch {
            (config as? CloudStateListener)?.onStart()
            val result = try {
                withContext(Dispatchers.IO) { styleHandler(source, bean) }
            } finally {
                (config as? CloudStateListener)?.onStop()
            }
            Logger.log("CloudItemReactor", "react $type ${styleGenerator(bean)}: ${result.success}")
            val bitmap = result.bitmap
            if (result.success && bitmap != null) {
                resultBitmap = bitmap
                callback?.invoke(bitmap)
            }
        }
    }

    fun destroy() {
        // The files are deleted on a background coroutine that is not tied to this object, so
        // deletion outlives destroy; a running style request is cancelled, and the source bitmap it
        // reads is recycled only once it has ended.
        val paths = mEditPaths.values.toList()
        GlobalScope.launch {
            for (path in paths) {
                FileUtils.deleteFileIfExists(path)
            }
        }
        job?.cancel()
        resultBitmap?.recycle()
        val source = sourceBitmap
        job?.invokeOnCompletion { source?.recycle() } ?: source?.recycle()

        sourceBitmap = null
    }

    companion object {
    }

}
