package com.lanrovo.cloudalgo_face_cartoon_pic

import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.component.cloudalgo.filter.CloudFilter

/** The cloud face cartoon: the photo's face drawn as a cartoon figure, female or male, by the cloud filter. */
object CloudFaceCartoonPic {
    @JvmStatic
    fun doFilter(context: Context, bitmap: Bitmap, female: Boolean, needCheckFace: Boolean): CloudResult =
        CloudFilter.applyFilter(context, bitmap, "face_cartoon_pic", hashMapOf("gender" to if (female) "0" else "1"), needCheckFace, null)
}
