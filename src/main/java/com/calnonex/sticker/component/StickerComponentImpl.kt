/*
 * Makes StickerViews that fill their container and adds them to it, sized to the container at that
 * moment. A new view or copy goes through restoreStickerView, which adds it only when it has no
 * parent. captureSticker redraws a view onto a transparent bitmap, scaled from its display size to
 * the export size.
 */
package com.calnonex.sticker.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.sticker.StickerComponent
import com.calnonex.component.base.component.sticker.StickerView

/** The template's stickers: views as large as their container, and their pictures at export size. */
class StickerComponentImpl : StickerComponent {

    override fun createStickerView(context: Context): StickerView = StickerView(context)

    override fun attachStickerView(container: ViewGroup, config: IStickerConfig): StickerView? {
        // A null or empty path makes no view and adds nothing.
        if (config.path.isNullOrEmpty()) return null
        val view = StickerView(container.context)
        view.setStickerPath(config.path)
        // The container's size at this moment: before layout it is 0 by 0, and captureSticker then
        // returns null.
        view.setDisplaySize(container.width, container.height)
        return restoreStickerView(container, view)
    }

    override fun restoreStickerView(container: ViewGroup, stickerView: StickerView): StickerView {
        // Adding a view that already has a parent would throw, so an attached view is returned as
        // it is.
        if (stickerView.parent == null) {
            container.addView(stickerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return stickerView
    }

    override fun removeStickerView(container: ViewGroup, stickerView: StickerView) {
        container.removeView(stickerView)
    }

    override fun bringStickerToFront(container: ViewGroup, stickerView: StickerView) {
        container.bringChildToFront(stickerView)
    }

    override fun copySticker(container: ViewGroup, stickerView: StickerView): StickerView {
        val copy = StickerView(container.context)
        // 20 dp in pixels, e.g. 60 px at density 3, applied to both x and y.
        val offset = 20 * container.resources.displayMetrics.density
        copy.copyFrom(stickerView, offset, offset)
        return restoreStickerView(container, copy)
    }

    /** The sticker over a transparent frame of the export size (a still picture: any time gives the same frame). */
    override fun captureSticker(stickerView: StickerView, timeMills: Long, exportWidth: Int, exportHeight: Int): Bitmap? {
        // Zero or negative sizes would break the bitmap or the scale division, so they give null.
        if (exportWidth <= 0 || exportHeight <= 0 || stickerView.displayWidth <= 0 || stickerView.displayHeight <= 0) return null
        val out = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // E.g. a 360 by 640 display and a 1080 by 1920 export scale by 3 on each axis; unequal
        // ratios stretch the sticker.
        canvas.scale(exportWidth.toFloat() / stickerView.displayWidth, exportHeight.toFloat() / stickerView.displayHeight)
        stickerView.drawSticker(canvas)
        return out
    }
}
