/*
 * Image view that shows a new picture either from a bitmap given directly or from a path loaded
 * through Glide, and hands the bitmap it replaces to BitmapReclaimer. Both paths read the old
 * bitmap, swap in the new image, then set skipRecycle to record where the new image came from.
 * After a Glide load the flag is true, so the next change leaves that bitmap alone. A bitmap set
 * directly clears the flag, so it is reclaimed when the next image arrives.
 */
package com.rendalia.selfie.mv.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.melnetor.ui.SafeImageView

class MvFilterView(context: Context) : SafeImageView(context) {
    companion object {
        private const val TAG = "MvFilterView"
    }
    // true while the shown drawable was set by Glide, so it is not reclaimed on the next change
    private var skipRecycle = false
    /**
     * Gives a bitmap only when the drawable is a BitmapDrawable; any other drawable, or none,
     * gives null, so nothing is reclaimed.
     */
    private fun getCurrent(): Bitmap? {
        val drawable = drawable
        return if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            null
        }
    }

    fun setImage(image: Bitmap) {
        Log.d(TAG, "Glide $skipRecycle")
        // The old bitmap is read before the swap so it can be reclaimed once the view no longer
        // shows it.
        val current = if (skipRecycle) null else getCurrent()
        setImageBitmap(image)
        // Cleared because this bitmap came from the caller, so the next change may reclaim it.
        skipRecycle = false
        if (current != null) {
            BitmapReclaimer.reclaim(current)
        }
    }

    /**
     * The view changes only when Glide calls onResourceReady with the loaded drawable.
     */
    fun setImage(imagePath: String) {
        Glide.with(context).load(imagePath).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                Log.d(TAG, "Glide $skipRecycle")
                val current = if (skipRecycle) null else getCurrent()
                setImageDrawable(resource)
                // Set so the drawable just shown is not reclaimed when the next image replaces it.
                skipRecycle = true
                if (current != null) {
                    BitmapReclaimer.reclaim(current)
                }
            }
        })
    }
}
