/*
 * Extends CloudResult with a second, mutable bitmap, extraBitmap, and passes the other three
 * values unchanged to the parent constructor.
 */
package com.lanrovo.cloudalgo.combination

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult

class CombinationResult(bitmap: Bitmap?, var extraBitmap: Bitmap?, success: Boolean, errorCode: CloudErrorCode?) :
    CloudResult(bitmap, success, errorCode)
