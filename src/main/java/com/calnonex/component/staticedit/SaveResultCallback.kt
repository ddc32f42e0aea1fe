/*
 * Receives a result bitmap and an optional mask for one edit task on a layer. For the layer's
 * current task it copies both bitmaps and clips the result to the mask when there is one. It then
 * sets the result on editParam and starts saveSTResultAsync with finishBlock wrapped together with
 * the task uid. A null result or a stale task calls finishBlock directly with the task uid
 * instead.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil

/**
 * Being a (Bitmap?, Bitmap?) -> Unit, an instance can be passed as the bitmap callback itself.
 */
internal class SaveResultCallback(private val taskUid: String, private val layId: String, private val finishBlock: (String) -> Unit,private val editParam:LayerEditParam,val editInterface:STEditInterface,val sourceBmp:Bitmap,val action:IAction):((Bitmap?,Bitmap?)->Unit){
    override fun invoke(stBitmap: Bitmap?,stMaskBitmap: Bitmap?) {
        Logger.d("edit_param","save ST result")
        if (stBitmap == null) {
            finishBlock.invoke(taskUid)
        }
        stBitmap?.let {
            // A taskUid that differs from the component's uid for layId drops the result. The !!
            // throws if staticEditComponent is null.
            if(taskUid == ComponentFactory.instance.staticEditComponent!!.getTaskUid(layId)){
                // The mutable copy is what gets used, since the incoming bitmap is recycled on the
                // next line.
                val stNewBitmap = it.copy(Bitmap.Config.ARGB_8888, true)
                BitmapUtil.recycleBitmaps(it)
                stMaskBitmap?.let {
                    val stMaskNewBitmap = it.copy(Bitmap.Config.ARGB_8888, true)
                    BitmapUtil.recycleBitmaps(it)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    val resultBitmap = Bitmap.createBitmap(stNewBitmap.width, stNewBitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(resultBitmap)
                    canvas.drawFilter = PaintFlagsDrawFilter(
                        0,
                        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                    )
                    canvas.drawBitmap(stNewBitmap, 0f, 0f, paint)
                    // keep only the parts of the result covered by the mask
                    paint.xfermode =
                        PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                    // With DST_IN, a result pixel of alpha 200 under mask alpha 128 ends at about
                    // 100. The mask is drawn unscaled at the origin.
                    canvas.drawBitmap(stMaskNewBitmap, 0f, 0f, paint)
                    editParam.setBitmap(resultBitmap)
                    editInterface.saveSTResultAsync(layId, resultBitmap, stNewBitmap,
                        stMaskNewBitmap,sourceBmp,action, finishBlock = TaskFinishCallbackA(finishBlock,taskUid))
                }?:let {
                    editParam.setBitmap(stNewBitmap)
                    editInterface.saveSTResultAsync(layId, stNewBitmap, null, null, sourceBmp,action,
                        finishBlock = TaskFinishCallbackB(finishBlock,taskUid)
                    )
                }
            }
            else{
                // For a stale task both inputs are recycled and nothing is saved.
                BitmapUtil.recycleBitmaps(it)
                stMaskBitmap?.let { bmp ->
                    BitmapUtil.recycleBitmaps(bmp)
                }
                finishBlock.invoke(taskUid)
            }
        }
    }

}
