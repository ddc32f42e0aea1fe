/*
 * Carries a resource id and event type, with optional extra type and text.
 */
package com.rendalia.selfie.mv.bean

data class MvDownloadResourceEvent(
    val resourceId: String,
    val eventType: Int,
    var extraType: Int = 1,
    var extra: String = ""
)
