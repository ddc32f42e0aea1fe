/*
 * Builds a cloud algorithm filter from a CloudBean according to the process type, and returns null
 * for any type other than 5 to 8.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoFilter
import com.lanrovo.component.cloudalgo.filter.CloudAlgoFilters
import java.util.HashMap

fun CloudBean.handle(context: Context, processType: Int, bitmap: Bitmap): CloudAlgoFilter? = when (processType) {
    5 -> {
        CloudAlgoFilters.createStyleFilter(
            context,
            bitmap,
            style
        )
    }
    6 -> {
        // Blank style or emotion values are left out, so when both are empty the filter gets an
        // empty map; style goes under "age" here, under "gender" for type 7 and under "ifFace" for
        // type 8.
        HashMap<String, String>().apply {
            if (!TextUtils.isEmpty(style)) {
                put("age", style)
            }
            if (!TextUtils.isEmpty(emotion)) {
                put("emotion", emotion)
            }
        }.let {
            CloudAlgoFilters.createFilter(context, bitmap, "ageTrans", it)
        }
    }
    7 -> {
        HashMap<String, String>().apply {
            if (!TextUtils.isEmpty(style)) {
                put("gender", style)
            }
            if (!TextUtils.isEmpty(emotion)) {
                put("emotion", emotion)
            }
        }.let {
            CloudAlgoFilters.createFilter(context, bitmap, "genderTrans", it)
        }
    }
    8 -> {
        HashMap<String, String>().apply {
            if (!TextUtils.isEmpty(emotion)) {
                put("emotion", emotion)
            }
            if (!TextUtils.isEmpty(style)) {
                put("ifFace", style)
            }
        }.let {
            // Only type 8 goes through createFilterWithFlag, and it always passes false.
            CloudAlgoFilters.createFilterWithFlag(context, bitmap, "barbie", it, false)
        }
    }
    else -> {
        null
    }
}
