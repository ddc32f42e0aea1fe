/*
 * Carries a mutable bitmap, a success flag that Java reads as isSuccess(), and an error code.
 */
package com.lanrovo.compoent.cloudalgo.common

import android.graphics.Bitmap

open class CloudResult(var bitmap: Bitmap?, @get:JvmName("isSuccess") val success: Boolean, val errorCode: CloudErrorCode?)
