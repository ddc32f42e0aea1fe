/*
 * Pauses or resumes every Glide request for a context and its child scopes, and does nothing when
 * the context is an Activity that is finishing or destroyed.
 */
package com.melnetor.selfie.home

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide

/**
 * @Description Glide request batch pause/resume controller
 */
object GlideRequestController {

    fun pauseRequests(context: Context) {
        if (isActivityFinishing(context)) return
        Glide.with(context).pauseRequestsRecursive()
    }

    fun resumeRequests(context: Context) {
        if (isActivityFinishing(context)) return
        Glide.with(context).resumeRequestsRecursive()
    }

    /**
     * Contexts that are not an Activity always count as live.
     */
    private fun isActivityFinishing(context: Context): Boolean {
        return (context as? Activity)?.let {
            it.isFinishing || it.isDestroyed
        } ?: false
    }
}
