/*
 * Declares every getter and setter a layer exposes: paths, keys, bitmaps, stroke, bokeh, font,
 * mask, opacity, lock and visibility state. The narrower interfaces in this package re-declare or
 * add to these members. Implementations own the storage, and nothing here fixes defaults or
 * ranges. Every bitmap, the color matrix, the filter and stroke alpha and the stroke softness are
 * nullable, so callers must allow for null on both get and set.
 */
package com.calnonex.component.base.component.effect.layer

import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.stroke.StrokeType

interface LayerProperties {
    fun getFilterPath(): String
    /**
     * The filter scale, brightness, contrast, saturation, hue and rotation setters take string
     * keys. The float getters next to them return foreground values, so they are not matching
     * pairs. Only the scale key has a getter, getFilterScaleKey.
     */
    fun setFilterScaleKey(key: String)
    fun getForegroundScale(): Float
    fun setFilterBrightnessKey(key: String)
    fun getForegroundBrightness(): Float
    fun setFilterContrastKey(key: String)
    fun getForegroundContrast(): Float
    fun setFilterSaturationKey(key: String)
    fun getFontPath(): String
    fun setFilterHueKey(key: String)
    fun getHighlightPath(): String
    fun setFilterRotationKey(key: String)
    /**
     * Pairs with setMaskBitmap. A null return means the layer holds no mask bitmap.
     */
    fun getMaskBitmap(): Bitmap?
    fun setShapePath(path: String)
    fun getSubtitlePath(): String
    /**
     * The setter setFilterAlpha also takes null, so null is a value that can be stored.
     */
    fun getFilterAlpha(): Float?
    fun getStrokeAlpha(): Float?
    fun getStrokeSoftness(): Float?
    fun getForegroundPath(): String
    fun getFontFamily(): String
    fun getFontStyle(): String
    fun getOutlinePath(): String
    fun getWatermarkPath(): String
    fun getTemplateKey(): String
    fun getTextColor(): String
    fun isMirrored(): Boolean
    fun isStrokeEnabled(): Boolean
    fun getLabelKey(): String
    fun isShadowEnabled(): Boolean
    fun getContentKey(): String
    fun getTextKey(): String
    fun getStickerKey(): String
    fun getGlowPath(): String

    fun getKey(): String
    fun setStrokeWidth(width: Float)
    fun setStrokeColor(color: Int)
    fun setForegroundBitmap(bitmap: Bitmap?)
    /**
     * The current and last bokeh types are two separate values, each with its own getter and
     * setter, so setting one leaves the other as it was.
     */
    fun setBokehType(type: FaceSegmentView.BokehType)
    fun setSizeLevel(sizeLevel: KSizeLevel)
    fun setStrokeType(type: StrokeType)
    fun setFilterAlpha(alpha: Float?)
    fun setName(name: String)
    fun setLocked(locked: Boolean)
    /**
     * FilterLayerParam defaults to a nine-value identity matrix, but nothing here fixes the
     * array's length.
     */
    fun setColorMatrix(matrix: FloatArray?)
    fun getMaskType(): String
    fun getFilterScaleKey(): String
    fun isStroking(): Boolean
    fun getStyleType(): String
    fun getShapePath(): String
    /**
     * Returns the base type, so a caller holding a subtype must cast the copy back.
     */
    fun copy(): LayerProperties
    fun reset()

    fun getBackgroundPath(): String
    fun setOpacity(opacity: Float)
    fun setBokehLevel(level: Int)
    fun setPreviewBitmap(bitmap: Bitmap?)
    fun setLastBokehType(type: FaceSegmentView.BokehType)
    fun setStrokeAlpha(alpha: Float?)
    fun setType(type: String)
    fun setVisible(visible: Boolean)

    fun getForegroundBitmap(): Bitmap?
    fun setFontSize(size: Float)
    fun setGlowBitmap(bitmap: Bitmap?)
    fun setStrokeSoftness(softness: Float?)
    fun setBlendMode(blendMode: String)
    fun setMirrored(mirrored: Boolean)

    /**
     * Pairs with setSizeLevel. Both use the non-null KSizeLevel, so there is no null level.
     */
    fun getSizeLevel(): KSizeLevel
    fun setImageScale(scale: Float)
    fun setImageBitmap(bitmap: Bitmap?)
    fun setMaskKey(maskKey: String)
    fun setStrokeEnabled(enabled: Boolean)

    fun getName(): String
    fun setForegroundScale(scale: Float)
    fun setStrokeBitmap(bitmap: Bitmap?)
    fun setTextureKey(textureKey: String)
    fun setShadowEnabled(enabled: Boolean)

    fun getPreviewBitmap(): Bitmap?
    fun setForegroundBrightness(brightness: Float)
    fun setMaskBitmap(bitmap: Bitmap?)
    fun setFilterPath(path: String)
    fun setGlowEnabled(enabled: Boolean)

    fun getGlowBitmap(): Bitmap?
    fun setForegroundContrast(contrast: Float)
    fun setFontPath(path: String)
    fun setHighlightEnabled(enabled: Boolean)

    fun getImageBitmap(): Bitmap?
    fun setForegroundSaturation(saturation: Float)
    fun setHighlightPath(path: String)
    fun setSubtitleEnabled(enabled: Boolean)

    fun setSubtitlePath(path: String)
    fun setBackgroundEnabled(enabled: Boolean)
    /**
     * Pairs with setLocked.
     */
    fun isLocked(): Boolean

    fun getType(): String
    fun setBackgroundPath(path: String)
    fun setForegroundEnabled(enabled: Boolean)

    fun getBlendMode(): String
    fun setForegroundPath(path: String)
    fun setOutlineEnabled(enabled: Boolean)

    fun getMaskKey(): String
    fun setOutlinePath(path: String)

    /**
     * The stroke color is an Int color here, while LayerSettings keeps its strokeColor as a
     * String.
     */
    fun getStrokeColor(): Int
    fun setMaskPath(path: String)

    fun getTextureKey(): String
    fun setWatermarkPath(path: String)

    fun getStrokeBitmap(): Bitmap?
    fun setTemplateKey(key: String)

    fun getBokehType(): FaceSegmentView.BokehType
    fun setTextColor(color: String)

    fun getStrokeWidth(): Float
    fun setLabelKey(key: String)

    fun getLastBokehType(): FaceSegmentView.BokehType
    fun setContentKey(key: String)

    /**
     * Opacity is a plain Float, and this interface sets no range for it.
     */
    fun getOpacity(): Float
    fun setTextKey(key: String)

    fun getMaskPath(): String
    fun setStickerKey(key: String)

    fun getFontSize(): Float
    fun setStickerPath(path: String)

    fun setGlowPath(path: String)
    fun getColorMatrix(): FloatArray?

    fun getImagePath(): String
    fun setImagePath(path: String)

    fun getImageScale(): Float
    fun setFontFamily(family: String)

    fun setMaskType(maskType: String)
    /**
     * Pairs with setVisible.
     */
    fun isVisible(): Boolean

    /**
     * Pairs with setStrokeType, which StrokeLayerParam defaults to StrokeType.NONE.
     */
    fun getStrokeType(): StrokeType
    fun setStyleType(type: String)
}
