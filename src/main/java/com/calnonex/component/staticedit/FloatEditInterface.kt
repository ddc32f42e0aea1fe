/*
 * Swaps the content of float layers, which are drawn either below or above the media layers, and
 * places floating images to fit a masked cover. Both layer-id lists on the host record which
 * layers sit below and which above. handleReplaceFloatSource is the entry point for a replacement:
 * it passes the layer to adjustLayerOrder, which moves or duplicates it and rewrites its folder
 * through applyBelowSource or applyAboveSource. It then saves the layout off the main thread.
 * calculateFloatingFrame measures the mask on the IO dispatcher, then resizes and moves the front
 * image of each float media cell on the main thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Rect
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.FloatSourceType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.staticedit.bean.LayoutFrame
import java.io.File
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Static float edit interface
 *
 */
interface FloatEditInterface: StaticEditOps {
    /**
     * Ids of float layers drawn below the first media view; adjustLayerOrder adds an id here and
     * removes it from aboveLayerIds when it moves that layer below.
     */
    val belowLayerIds: MutableList<String>
    /**
     * Ids of float layers drawn above the media view, including duplicate cells that
     * adjustLayerOrder creates with numeric ids.
     */
    val aboveLayerIds: MutableList<String>

    // Moves the layer below or above the media layers as the source type requires and applies the source.
    fun changeFloatLayer(newSource: FloatSource, layerId: String) {
        FloatEditHelper.adjustLayerOrder(this, newSource, layerId)
    }

    // Applies the source to a below layer and to an above layer.
    fun swapFloatLayers(newSource: FloatSource, belowId: String, aboveId: String) {
        // Below comes first, then above. The below folder gets belowPath plus the above thumbnail,
        // and the above folder gets abovePath. Neither id list is changed here.
        FloatEditHelper.applyBothSources(this, newSource, belowId, aboveId)
    }

    /**
     * Stateless helpers; every function takes the host explicitly and reads its lists, root view
     * and config through it.
     */
    object FloatEditHelper {
        /**
         * Runs a full replacement. It fires the start callback, optionally clears the existing
         * media views, and reorders and fills the layer. It then redraws every float media cell
         * and saves the layout before the end callback.
         */
        fun handleReplaceFloatSource(
            host: FloatEditInterface,
            newSource: FloatSource,
            layerId: String,
            needRemoveMedia: Boolean,
        ) {
            host.callback?.onReplaceStart()
            // A layer id with no cell ends the replacement at once, so the start and end callbacks
            // still pair up.
            val targetCell = host.modelRootView?.getCellByLayerId(layerId) ?: run {
                host.callback?.onReplaceEnd()
                return
            }
            // FRONT cells are never replaced here; the start callback has already fired, so the end
            // callback is sent before returning.
            if (targetCell.viewType == CellTypeEnum.FRONT.viewType) {
                host.callback?.onReplaceEnd()
                return
            }
            // Clearing happens before changeFloatLayer, so the views of all float media cells and
            // of the target are empty when the new files are copied in.
            if (needRemoveMedia) {
                host.modelRootView?.getFloatMediaCells()?.forEach { cell ->
                    host.modelRootView?.getCellByLayerId(cell.layerId)?.clearViews()
                }
                targetCell.clearViews()
            }
            host.changeFloatLayer(newSource, layerId)
            // Redraws every float media cell, not only the changed one. A layer move or
            // duplication can affect the others.
            val floatCells = host.modelRootView?.getFloatMediaCells() ?: return
            floatCells.forEach { cell -> cell.displayFloatRes() }
            // The layout (layers moved or added) is saved off the main thread, and onReplaceEnd is
            // posted to the main thread only after the save has finished.
            GlobalScope.launch {
                // The async block is awaited at once, so the save runs strictly before the
                // main-thread callback.
                val deferredResult = async {
                    host.syncLayoutJson()
                }
                deferredResult.await()
                withContext(Dispatchers.Main) {
                    host.callback?.onReplaceEnd()
                }
            }
        }

        fun applyBothSources(
            host: FloatEditInterface,
            newSource: FloatSource,
            belowLayerId: String,
            aboveLayerId: String,
        ) {
            applyBelowSource(host, newSource, belowLayerId)
            applyAboveSource(host, newSource, aboveLayerId)
        }

        /**
         * Fits each float media cell's front image to the region the mask marks on the cover. For
         * refs of type floating_scale_x the width drives the size; for floating_scale_y the height
         * does. The other dimension always follows the media aspect ratio.
         */
        fun calculateFloatingFrame(
            host: FloatEditInterface,
            styleCell: IStaticCellView,
            maskCover: Bitmap,
            coverBitmap: Bitmap,
        ) {
            if (host.configOrNull == null) return
            // Runs on the main dispatcher so the later view changes are made on the UI thread.
            // Only the bitmap scan is moved to IO.
            CoroutineScope(Dispatchers.Main).launch {
                if (host.modelRootView?.getFloatMediaCells().isNullOrEmpty()) return@launch
                // A recycled mask or an empty mask region yields null and ends the work with no
                // view changes.
                val coverFrame = async(Dispatchers.IO) {
                    buildBitmapFrame(host, maskCover, coverBitmap)
                }.await() ?: return@launch

                host.modelRootView?.getFloatMediaCells()?.forEach { mediaCell ->
                    mediaCell.staticElement.constraints
                    // Only refs of the two floating scale types are used; ref_content_constraints
                    // and content_constraints must be non-null for them.
                    mediaCell.layer.refs?.forEach refForEach@{ ref ->
                        if (ref.type != "floating_scale_x" && ref.type != "floating_scale_y") return@refForEach
                        // The style frame and the media frame are both measured against the same
                        // view size, so their differences are in pixels.
                        val styleConstraints = buildConstraintFrame(
                            host,
                            ref.ref_content_constraints!!,
                            host.configOrNull!!.viewWith,
                            host.configOrNull!!.viewHeight,
                        )
                        val mediaConstraints = buildConstraintFrame(
                            host,
                            ref.content_constraints!!,
                            host.configOrNull!!.viewWith,
                            host.configOrNull!!.viewHeight,
                        )
                        when {
                            ref.type == "floating_scale_x" -> {
                                // Offset of the style center from the media center. It is scaled
                                // below so the image keeps the same relative position to the cover
                                // region.
                                val deltaX = styleConstraints.midX - mediaConstraints.midX
                                val deltaY = styleConstraints.midY - mediaConstraints.midY
                                val widthDiff = styleConstraints.width - mediaConstraints.width
                                // Width over height of the media frame. Example: 400 by 200 gives
                                // 2.0, so a width of 460 gives a height of 230.
                                val styleRatio = mediaConstraints.width * 1.0f / mediaConstraints.height * 1.0f
                                // The cover region width minus the gap between style and media
                                // widths. Example: cover 500, style 440, media 400 gives 460.
                                var updatedWidth = coverFrame.width - widthDiff
                                var updatedHeight = (updatedWidth * 1.0f / styleRatio) * 1.0f
                                // The width is checked against ScaleLimits relative to the view
                                // width. When it is clamped, the height is recomputed from the
                                // same ratio.
                                if (updatedWidth / host.configOrNull!!.viewWith > ScaleLimits.maxScale) {
                                    updatedWidth = (host.configOrNull!!.viewWith * ScaleLimits.maxScale).toInt()
                                    updatedHeight = (updatedWidth * 1.0f / styleRatio) * 1.0f
                                } else if (updatedWidth / host.configOrNull!!.viewWith < ScaleLimits.minScale) {
                                    updatedWidth = (host.configOrNull!!.viewWith * ScaleLimits.minScale).toInt()
                                    updatedHeight = (updatedWidth * 1.0f / styleRatio) * 1.0f
                                }
                                // Example: a width of 600 over a media width of 400 gives a scale
                                // of 1.5. A style center 20 px right of the media center then puts
                                // the new center 30 px left of the cover center.
                                val scale = updatedWidth * 1.0f / mediaConstraints.width * 1.0f
                                val centerX = coverFrame.midX - deltaX * scale
                                val centerY = coverFrame.midY - deltaY * scale
                                Logger.log("edit_param", "new centerX = $centerX,centerY = $centerY")
                                // Converts the center to a top-left point by subtracting half the
                                // size.
                                val layoutFrame = LayoutFrame().apply {
                                    pointX = centerX - updatedWidth / 2.0f
                                    pointY = centerY - updatedHeight / 2.0f
                                    width = updatedWidth
                                    height = updatedHeight.toInt()
                                }
                                // Only the front static image view is changed: its size through
                                // layoutParams and its position through translation. A cell
                                // without one is skipped.
                                val frontImageView =
                                    host.modelRootView!!.getCellByLayerId(mediaCell.layerId)?.frontStaticImageView
                                frontImageView?.apply {
                                    val params = layoutParams
                                    params.width = updatedWidth
                                    params.height = updatedHeight.toInt()
                                    layoutParams = params
                                    translationX = layoutFrame.pointX
                                    translationY = layoutFrame.pointY
                                }
                            }

                            // Mirror of the width case. The height comes from the cover region
                            // height minus the style and media height gap, and the width is ratio
                            // times height.
                            ref.type == "floating_scale_y" -> {
                                val deltaX = styleConstraints.midX - mediaConstraints.midX
                                val deltaY = styleConstraints.midY - mediaConstraints.midY
                                val heightDiff = styleConstraints.height - mediaConstraints.height
                                val styleRatio = mediaConstraints.width * 1.0f / mediaConstraints.height * 1.0f
                                // Example: cover height 300, style 260, media 200 gives a height
                                // gap of 60 and a new height of 240; at ratio 2.0 the width is
                                // 480.
                                var updatedHeight = coverFrame.height - heightDiff
                                var updatedWidth = (styleRatio * updatedHeight * 1.0f) * 1.0f
                                if (updatedHeight / host.configOrNull!!.viewHeight > ScaleLimits.maxScale) {
                                    updatedHeight = (host.configOrNull!!.viewHeight * ScaleLimits.maxScale).toInt()
                                    updatedWidth = (styleRatio * updatedHeight * 1.0f) * 1.0f
                                } else if (updatedHeight / host.configOrNull!!.viewHeight < ScaleLimits.minScale) {
                                    updatedHeight = (host.configOrNull!!.viewHeight * ScaleLimits.minScale).toInt()
                                    updatedWidth = (styleRatio * updatedHeight * 1.0f) * 1.0f
                                }
                                val scale = updatedHeight * 1.0f / mediaConstraints.height * 1.0f
                                val centerX = coverFrame.midX - deltaX * scale
                                val centerY = coverFrame.midY - deltaY * scale
                                val layoutFrame = LayoutFrame().apply {
                                    pointX = centerX - updatedWidth / 2.0f
                                    pointY = centerY - updatedHeight / 2.0f
                                    width = updatedWidth.toInt()
                                    height = updatedHeight
                                }
                                val frontImageView =
                                    host.modelRootView!!.getCellByLayerId(mediaCell.layerId)?.frontStaticImageView
                                frontImageView?.apply {
                                    val params = layoutParams
                                    params.width = updatedWidth.toInt()
                                    params.height = updatedHeight
                                    layoutParams = params
                                    translationX = layoutFrame.pointX
                                    translationY = layoutFrame.pointY
                                }
                            }
                        }
                    }

                }
            }
        }

        /**
         * Puts a layer on the side the source type asks for. BELOW and ABOVE move an existing
         * layer across the first media view when it sits on the wrong side. Any other type gives
         * the layer a partner on the other side, either an existing related layer or a new
         * duplicate.
         */
        fun adjustLayerOrder(
            host: FloatEditInterface,
            newSource: FloatSource,
            layerId: String,
        ) {
            when (newSource.sourceType) {
                FloatSourceType.BELOW -> {
                    // Already below: only the files change and the layer is redrawn; no move and
                    // no list update.
                    if (host.belowLayerIds.contains(layerId)) {
                        applyBelowSource(host, newSource, layerId)
                        host.modelRootView?.getCellByLayerId(layerId)?.displayFloatRes()
                    } else {
                        // Without a media view nothing is moved, filled or recorded.
                        val firstMediaView = host.modelRootView?.getFirstMediaViewId() ?: return
                        host.modelRootView?.moveFloatLayer(
                            firstMediaView,
                            layerId,
                            FloatSourceType.BELOW,
                        )
                        applyBelowSource(host, newSource, layerId)
                        // The lists change only after the move and the file copy, so they always
                        // describe the layer's new side.
                        host.belowLayerIds.add(layerId)
                        host.aboveLayerIds.remove(layerId)
                    }
                    host.modelRootView?.getCellByLayerId(layerId)?.displayFloatRes()
                }

                FloatSourceType.ABOVE -> {
                    // Moving above happens only for layers recorded as below. Any other layer gets
                    // the above files in place.
                    if (host.belowLayerIds.contains(layerId)) {
                        val firstMediaView = host.modelRootView?.getFirstMediaViewId() ?: return
                        host.modelRootView?.moveFloatLayer(
                            firstMediaView,
                            layerId,
                            FloatSourceType.ABOVE,
                        )
                        applyAboveSource(host, newSource, layerId)
                        host.aboveLayerIds.add(layerId)
                        host.belowLayerIds.remove(layerId)
                    } else {
                        applyAboveSource(host, newSource, layerId)
                        host.modelRootView?.getCellByLayerId(layerId)?.displayFloatRes()
                    }
                }

                else -> {
                    // Both-sided source: the layer's related translation-type layers decide
                    // whether a partner already exists.
                    val currentView = host.modelRootView?.getCellByLayerId(layerId)
                    if (currentView == null) return
                    val relatedLayers = currentView.translationTypeLayerIds
                    if (host.belowLayerIds.contains(layerId)) {
                        if (relatedLayers.isEmpty()) {
                            applyBelowSource(host, newSource, layerId)
                            // New id from the list sizes. With 2 above and 3 below it is 2 + 999 +
                            // 3 + 1 = 1005.
                            val floatId = host.aboveLayerIds.size + 999 + host.belowLayerIds.size + 1
                            // The copy is made under the new id and filled with the above files,
                            // so the original stays below and the copy sits above.
                            host.modelRootView?.duplicateCell(layerId, floatId.toString())
                            applyAboveSource(host, newSource, floatId.toString())
                            host.aboveLayerIds.add(floatId.toString())
                        } else {
                            var belowId = layerId
                            // Takes the last related id that differs from layerId. If all equal
                            // layerId, the layer is paired with itself.
                            relatedLayers.forEach {
                                if (it != layerId) {
                                    belowId = it
                                }
                            }
                            // Here layerId takes the below files and the related layer takes the
                            // above files.
                            host.swapFloatLayers(newSource, layerId, belowId)
                        }
                    } else {
                        if (relatedLayers.isEmpty()) {
                            applyAboveSource(host, newSource, layerId)
                            val floatId = host.aboveLayerIds.size + 999 + host.belowLayerIds.size + 1
                            // With no media view the method returns here, with the above source
                            // already applied and no duplicate made.
                            val firstMediaView = host.modelRootView?.getFirstMediaViewId() ?: return
                            host.modelRootView?.duplicateCell(layerId, floatId.toString())
                            // The copy is moved below the first media view before its folder gets
                            // the below files and its id is recorded as below.
                            host.modelRootView?.moveFloatLayer(
                                firstMediaView,
                                floatId.toString(),
                                FloatSourceType.BELOW,
                            )
                            applyBelowSource(host, newSource, floatId.toString())
                            host.belowLayerIds.add(floatId.toString())
                        } else {
                            var belowId = layerId
                            relatedLayers.forEach {
                                if (it != layerId) {
                                    belowId = it
                                }
                            }
                            // Reverse of the below case: the related layer takes the below files
                            // and layerId keeps the above files.
                            host.swapFloatLayers(newSource, belowId, layerId)
                        }
                    }
                }
            }
        }

        /**
         * Finds the opaque region of the mask and returns its size and its center in view
         * coordinates, or null when the mask is recycled or the region is empty.
         */
        private fun buildBitmapFrame(host: FloatEditInterface, maskBitmap: Bitmap, coverBitmap: Bitmap): LayoutFrame? {
            if (maskBitmap.isRecycled) return null
            val bounds: Rect = BitmapUtil.getMaskBounds(maskBitmap)
            if (bounds.width() == 0 || bounds.height() == 0) return null
            val left = bounds.left
            val top = bounds.top
            val right = bounds.right
            val bottom = bounds.bottom
            val width = right - left
            val height = bottom - top
            // The cover is treated as centered in the view. Example: view 1080, cover 1000, bounds
            // left 100 and width 200 give 100 + 100 + 40 = 240.
            val centerX = if (host.configOrNull != null) {
                (width / 2.0f) + left + (host.configOrNull!!.viewWith - coverBitmap.width) / 2
            } else {
                (width / 2.0f) + left
            }
            val centerY = if (host.configOrNull != null) {
                (height / 2.0f) + top + (host.configOrNull!!.viewHeight - coverBitmap.height) / 2
            } else {
                (height / 2.0f) + top
            }
            return LayoutFrame().apply {
                this.height = height
                this.width = width
                this.midX = centerX
                this.midY = centerY
            }
        }

        // constraints hold fractions of the view size in the order top, left, bottom, right
        private fun buildConstraintFrame(host: FloatEditInterface, constraints: FloatArray, width: Int, height: Int): LayoutFrame {
            val topFraction = constraints[0]
            val leftFraction = constraints[1]
            val bottomFraction = constraints[2]
            val rightFraction = constraints[3]
            return LayoutFrame().apply {
                // Insets are floored pixels. Example: width 1080 with left 0.1 and right 0.2 gives
                // pointX 108, rightInset 216, width 756 and midX 486.
                pointX = floor(leftFraction * width)
                pointY = floor(topFraction * height)
                val rightInset = floor(width * rightFraction)
                // The bottom inset is scaled by height, like the top inset; with a 1080x1920 view
                // and bottom fraction 0.1 the inset is 192.
                val bottomInset = floor(height * bottomFraction)
                this.width = (width - pointX - rightInset).toInt()
                this.height = (height - pointY - bottomInset).toInt()
                // this.width is an Int, so the half is an integer half before it is added to the
                // point.
                this.midX = pointX + this.width / 2
                this.midY = pointY + this.height / 2
            }
        }

        /**
         * Refills a below layer's folder under the config root path. The folder is emptied first,
         * then the below content and the above thumb.png are copied in from aPath.
         */
        private fun applyBelowSource(
            host: FloatEditInterface,
            newSource: FloatSource,
            layerId: String,
        ) {
            // Missing cells are skipped silently; configOrNull must be set at this point or the
            // non-null assertion throws.
            val styleCell = host.getCellViewViaLayerId(layerId) ?: return
            // Media layers are never overwritten by a float source.
            if (styleCell.layer.type == "media") return
            val baseDir = host.configOrNull!!.rootPath
            val targetDir = "${baseDir}/${styleCell.layer.path}/"
            // Emptying first stops files from an earlier source staying next to the new ones.
            VibeFileUtil.deleteDirContents(File(targetDir))
            val aPath = newSource.aPath
            val belowPath = newSource.belowPath
            val abovePath = newSource.abovePath
            VibeFileUtil.copyPath("$aPath$belowPath", targetDir)
            VibeFileUtil.copyPath("$aPath$abovePath/thumb.png", targetDir)
        }

        /**
         * Refills an above layer's folder with the above content only; missing cells and media
         * layers are skipped as in applyBelowSource.
         */
        private fun applyAboveSource(
            host: FloatEditInterface,
            newSource: FloatSource,
            layerId: String,
        ) {
            val styleCell = host.getCellViewViaLayerId(layerId)
            if (styleCell == null) return
            if (styleCell.layer.type == "media") return
            host.configOrNull!!.sourceRootPath
            val baseDir = host.configOrNull!!.rootPath
            val targetDir = "${baseDir}/${styleCell.layer.path}/"
            // The folder is emptied before the copy, so only the new above content remains.
            VibeFileUtil.deleteDirContents(File(targetDir))
            val aPath = newSource.aPath
            val abovePath = newSource.abovePath
            VibeFileUtil.copyPath("$aPath$abovePath", targetDir)
        }
    }

    /**
     * Bounds on the floating image size relative to the view size, read by calculateFloatingFrame
     * when it clamps the new width or height.
     */
    object ScaleLimits {
        /** 最小缩放比例*/
        val minScale: Float = 0.5f

        /** 最大缩放比例*/
        val maxScale: Float = 1.0f
    }
}
