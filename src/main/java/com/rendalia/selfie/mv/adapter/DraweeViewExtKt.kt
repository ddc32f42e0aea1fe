/*
 * Extension functions that load a URI into a SimpleDraweeView through a new Fresco controller and
 * start or stop the animation that controller holds.
 */
@file:JvmName("DraweeViewExtKt")

package com.rendalia.selfie.mv.adapter

import android.graphics.drawable.Animatable
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

/**
 * SimpleDraweeView Extension Kt
 */
fun SimpleDraweeView.stopAnimation() {
    val animatable = controller?.animatable
    // No-op when there is no controller, the image is not animated, or it is already stopped.
    if (animatable?.isRunning == true) {
        animatable.stop()
    }
}

fun SimpleDraweeView.startAnimation() {
    val animatable = controller?.animatable
    // A null animatable makes this comparison false, so static or unloaded images are left alone.
    if (animatable?.isRunning == false) {
        animatable.start()
    }
}

fun SimpleDraweeView.loadImage(uri: String?, autoPlay: Boolean = true, onStarted: (() -> Unit?)? = null) {
    val control = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setControllerListener(object : ImageControllerListener() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                super.onFinalImageSet(id, imageInfo, anim)
                // Only animated images deliver a non-null Animatable, so onStarted fires only when
                // autoPlay is on and an animation actually starts.
                anim?.let {
                    if (autoPlay) {
                        anim.start()
                        onStarted?.invoke()
                    }
                }
            }

        })
        .setContentDescription(uri.orEmpty())
        .build()
    this.controller = control
}
