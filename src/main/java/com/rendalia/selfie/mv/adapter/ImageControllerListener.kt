/*
 * Open Fresco controller listener with its image type fixed to ImageInfo.
 */
package com.rendalia.selfie.mv.adapter

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo

open class ImageControllerListener: BaseControllerListener<ImageInfo>()
