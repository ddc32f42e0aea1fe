/*
 * Installs the touch overlay for static editing and routes its gestures back to the component and
 * its callback. setupEditTouchView creates an EditTouchView, sets swap and delete permissions from
 * the config, and supplies a callback that hit-tests cells. A swap gesture runs swapLayers to
 * exchange bitmaps and element state between two cell views. It then runs swapLayerState to
 * exchange the per-layer entries in actionResultMap, flagMap and indexMap, between the
 * swapLayersStart and finisSwapLayers notifications.
 */
package com.calnonex.component.staticedit.extension

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.StaticCellItem
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.calnonex.component.staticedit.view.EditTouchCallback
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.text.component.widget.DynamicTextView

fun StaticEditComponentImpl.setupEditTouchView(
    container: ViewGroup,
    context: Context
) {
    editTouchView = EditTouchView(context)
    configOrNull?.run {
        // Swapping is enabled only for tCategory 80 through 89 inclusive: 85 enables it, 90 does
        // not. With no config, setSupportedSwap is not called.
        editTouchView?.setSupportedSwap(tCategory in 80..89)
    }
    editTouchView?.setVisibility(View.VISIBLE)
    editTouchView?.setEnabled(true)
    // configOrNull!! throws if no config is set, even though the line above tolerates null.
    editTouchView?.setDelEnable( configOrNull!!.canDel && isTCategoryInRange())
    editTouchView?.setMTouchCallback(object : EditTouchCallback {
        // The views are swapped first and the maps second, and finisSwapLayers is sent only after
        // both have run.
        override fun onSwapLayers(firstLayerId: String, secondLayerId: String) {
            callback?.swapLayersStart()
            swapLayers(firstLayerId, secondLayerId)
            //图层状态参数维护
            swapLayerState(firstLayerId, secondLayerId)
            callback?.finisSwapLayers(firstLayerId, secondLayerId)
        }

        override fun onEmptyCellClick(layerId: String) {

            callback?.clickEmptyCellToAddImg(layerId)
        }

        override fun onEditableMediaLayerClick(layerId: String) {
            callback?.editAbleMediaLayerClicked(layerId)
        }

        override fun onDeleteCell(layerId: String) {
            // refreshLayer runs before deleteCellImg, so the listener is notified after the layer
            // has been refreshed.
            refreshLayer(layerId)
            callback?.deleteCellImg(layerId)
        }

        // Hit-tests the event coordinates against each view's left, top, right and bottom, with
        // edges inclusive. A FRONT model cell wins over any dynamic text view, and among several
        // matches the first in list order is returned. A touch inside both a FRONT cell and a text
        // view returns the cell; a touch hitting neither returns null.
        override fun onFindCell(event: MotionEvent): StaticCellItem? {
            val result = ArrayList<StaticCellItem>()
            modelRootView?.modelCells?.apply {
                for (childView in this) {
                    val modelCellView = childView as StaticModelCellView
                    if (event.x >= modelCellView.left && event.x <= modelCellView.right
                        && event.y >= modelCellView.top && event.y <= modelCellView.bottom
                    ) {
                        Logger.log("edit_param", "childView Type " + childView.getViewType())
                        if (childView.getViewType() == CellTypeEnum.FRONT.viewType) {
                            Logger.log("edit_param", "Target Cell LayerID ${childView.getLayerId()}")
                            result.add(childView)
                        }
                    }
                }
            }
            if (result.isNotEmpty()) return result.first()
            modelRootView?.dyTextViews?.apply {
                for (childView in this) {
                    val modelCellView = childView as DynamicTextView
                    if (event.x >= modelCellView.left && event.x <= modelCellView.right
                        && event.y >= modelCellView.top && event.y <= modelCellView.bottom
                    ) {
                        Logger.log("edit_param", "childView Type " + childView.getViewType())
                        if (childView.getViewType() == CellTypeEnum.DYTEXT.viewType) {
                            Logger.log("edit_param", "Target Cell LayerID ${childView.getLayerId()}")
                            result.add(childView)
                        }
                    }
                }
            }
            if (result.isEmpty()) return null
            return result.first()
        }

    })
    container.addView(editTouchView)
}

//拖动图层之间交换
fun StaticEditComponentImpl.swapLayers(layerId: String, targetLayerId: String) {
    // Does nothing when there is no root view, the two ids are equal, or either cell is not found.
    if (modelRootView == null) {
        return
    }
    if (layerId == targetLayerId) {
        return
    }
    val cell1: StaticModelCellView =
        modelRootView?.findCellView(layerId) ?: return
    val cell2: StaticModelCellView =
        modelRootView?.findCellView(targetLayerId) ?: return
    //即将交换的有效性
    val cell2Valid = cell2.isViewFilled
    // cell1's p2 bitmap is saved because the next line overwrites it. It is given to cell2 near
    // the end, which completes the exchange.
    val p2: Bitmap? = cell1.p2Bitmap
    //交换第二个控件的底图
    cell1.p2Bitmap = cell2.p2Bitmap

    val sourceElement = cell1.staticElement
    val targetElement = cell2.staticElement
    //copy 图层的状态数据
    StaticElementUtils.copyLayerState(sourceElement, targetElement)
    // After the state copy, a cell whose element has no stroke image path has its stroke bitmap
    // cleared.
    if (targetElement.strokeImgPath.isNullOrEmpty()) {
        cell2.strokeBitmap = null
    } else {
        cell2.strokeBitmap
    }
    if (sourceElement.strokeImgPath.isNullOrEmpty()) {
        cell1.strokeBitmap = null
    } else {
        cell1.strokeBitmap
    }
    editParam.swapLayers(layerId, targetLayerId)

    //重新计算图层坐标
    cell1.resize(cell1.width, cell1.height)
    // Only a target that was empty before the swap is filled from its element.
    if (!cell2Valid) {
        //将目标Cell替换位数据
        cell2.fillElement(targetElement)
    }
    cell2.p2Bitmap = p2
    cell2.resize(cell2.width, cell2.height)
    //刷新视图
    cell1.refresh()
}

/////////////////////////////// 交换图层以后的状态维护
fun StaticEditComponentImpl.swapLayerState(firstLayerId: String, secondLayerId: String) {
    //1.交换 actiondetail Map
    val temp = actionResultMap.remove(firstLayerId)
    // Both entries are removed before either is put back, so an insert cannot be picked up by the
    // other removal. An entry present for only one layer moves to the other key: {A:x} becomes
    // {B:x}. With equal ids, the value is put back under the same key. flagMap and indexMap follow
    // the same pattern.
    val data2 = actionResultMap.remove(secondLayerId)
    if (data2 != null) actionResultMap[firstLayerId] = data2
    if (temp != null) actionResultMap.put(secondLayerId, temp)
    //2.交换 flagMap
    val flag1 = flagMap.remove(firstLayerId)
    val flag2 = flagMap.remove(secondLayerId)
    if (flag2 != null) flagMap[firstLayerId] = flag2
    if (flag1 != null) flagMap[secondLayerId] = flag1
    //3.交换 mapIDIndex
    var mark1 = indexMap.remove(firstLayerId)
    var mark2 = indexMap.remove(secondLayerId)
    if (mark1 != null) indexMap[secondLayerId] = mark1
    if (mark2 != null) indexMap[firstLayerId] = mark2
}
