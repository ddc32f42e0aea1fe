/*
 * Carries one download request's inputs so RequestQueueManager can queue it and start it later
 * unchanged.
 */
package com.calnonex.res.component.requestqueue

import android.content.Context
import com.calnonex.component.base.component.res.IDownloadCallback

data  class RQModel (var  context: Context,
                     var  resName:String,
                     var  resTypeId:Int,
                     var packageLevel: Int,
                     var  downloadUrl:String?,
                     var  downloadListener: IDownloadCallback?)
