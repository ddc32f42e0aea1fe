/*
 * Draws one piece of editable text, either as a plain StaticLayout or through a TextAnimation
 * built from a JSON effect file, and lets the user drag it and change its wrap width with corner
 * handles. setConfig copies a config into paint state and then either lays out at once or loads
 * the effect on a coroutine and lays out when it arrives. relayoutText builds the layout, derives
 * totalWidth/totalHeight with logo space, textBounds and textRect, keeps the on-screen center
 * through transformMatrix, and writes a normalized center and box size back into the config.
 * onDraw applies transformMatrix and the optional rotation, draws the text and, in edit mode,
 * three corner handles whose rects are recorded for hit-testing on the next ACTION_DOWN.
 * exportConfig and renderToBitmap reuse transformMatrix, shifted by textBounds.left plus
 * handleInset, to reproduce the placement outside the view.
 */
package com.calnonex.text.component.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.adsorption.SnapHelper
import com.calnonex.component.base.component.text.DynamicText
import com.calnonex.component.base.component.text.DynamicTextCallback
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.ITextModifiedConfig
import com.calnonex.component.base.component.text.LogoDirectionEnum
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.fontHeight
import com.calnonex.component.base.utils.BitmapRecycler
import com.calnonex.component.base.utils.BitmapRotator
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.base.utils.FontUtils
import com.calnonex.component.base.utils.json.JsonUtils
import com.calnonex.text.component.R
import com.calnonex.text.component.animation.TextAnimation
import com.calnonex.text.component.model.EventType
import com.calnonex.text.component.model.ITextModel
import com.calnonex.text.component.model.TextEffect
import com.calnonex.text.component.model.TextElement
import com.calnonex.text.component.model.TextModifiedConfig
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DynamicTextView : View, DynamicText {

  /**
   * Set by setDisplaySize and exported unchanged; the width also drives textScaleFactor.
   */
  private var displayWidth: Int = 0
  private var displayHeight: Int = 0
  /**
   * Ratio of the canvas width to the device screen width, for example 540 / 1080 = 0.5; a
   * non-positive result falls back to 1.
   */
  private var textScaleFactor = 1f

  /**
   * When non-null it takes over layout, drawing, border size and frame rendering from
   * staticLayout; nearly every method picks its path by this null check.
   */
  private var animation: TextAnimation? = null
  /**
   * Only matters together with needUpdateMediaInfo in loadAnimation, where it lets modifiedConfig
   * decide which values the loaded effect keeps.
   */
  private var animationFirst = false

  /**
   * Wrap width handed to StaticLayout; zero or less means "use the widest line". textHeight is the
   * resulting layout height.
   */
  private var textWidth = 0
  private var textHeight: Int = 0
  /**
   * Layout size plus logo space, added to the width for a side logo and to the height otherwise;
   * handle positions and textRect are built from these.
   */
  private var totalWidth: Int = 0
  private var totalHeight: Int = 0

  /**
   * Kept in step with alignmentName by setTextAlignment; the name is what gets exported and pushed
   * into the text model.
   */
  private var alignment = Layout.Alignment.ALIGN_CENTER
  private var alignmentName = "center"
  /**
   * Passed to StaticLayout as the spacing multiplier; setTextLineSpace turns non-positive values
   * into 1.
   */
  private var lineSpace = 1f
  private var fromEditor = false
  private var fromMyStory = false
  private var textRotation = 0f
  private var modifiedConfig: ITextModifiedConfig = TextModifiedConfig()

  /**
   * Created on the first static renderToBitmap with that call's frame size and reused by every
   * later call.
   */
  private var textBitmap: Bitmap? = null
  private var textCanvas: Canvas? = null
  private val textMatrix = Matrix()
  /**
   * Filled by exportConfig and passed into the exported TextElement.
   */
  private val matrixValues = FloatArray(9)
  /**
   * Rebuilt on each draw around the textRect center; ACTION_DOWN reuses its last value to map the
   * rotated box.
   */
  private val rotateMatrix = Matrix()
  /**
   * Layout box without logo, padded by handleInset left and right and by verticalOffset top and
   * bottom; its left edge is the shift used by export and rendering.
   */
  private val textBounds = RectF()
  /**
   * Places textRect in view coordinates; while it is still identity, drawTextAndHandles draws
   * nothing.
   */
  private val transformMatrix = Matrix()
  /**
   * textRect mapped at the start of each touch event; move clamps against it.
   */
  private val transformedRect = RectF()
  /**
   * Full box including logo space, with the same padding as textBounds, in local coordinates.
   */
  private val textRect = RectF()

  /**
   * mappedRect is textRect in view coordinates; centerX/centerY hold the center that keepCenter
   * restores after a size change.
   */
  private val mappedRect = RectF()
  private var centerX = 0f
  private var centerY = 0f

  private var textModel: ITextModel? = null

  private val coroutineScope = MainScope()
  /**
   * The `!!` throws at construction if ComponentFactory has no text component yet.
   */
  private val textComponentProvider: TextComponent = ComponentFactory.instance.textComponent!!
  /**
   * Copy-on-write so a callback can add or remove callbacks while the list is being iterated.
   */
  private val textCallbacks = CopyOnWriteArrayList<DynamicTextCallback>()
  private val textPaint = TextPaint()
  private var staticLayout: StaticLayout? = null
  private var config: IDynamicTextConfig? = null
  private var fontName: String? = null
  private var fontPath: String = ""
  private var textFontSize = 0f
  private var letterSpace = 0f
  private var textColor: String? = null
  private var texturePath: String? = null
  private var textureBitmap: Bitmap? = null
  private var text: String? = null
  private var viewType: String = "dyText"

  /**
   * Clone of the first config applied; later setConfig calls leave it alone, and initOriginConfig
   * fills it from exportConfig if still null.
   */
  private var originConfig: IDynamicTextConfig? = null

  companion object {
    /**
     * dp to px with +0.5 for rounding: at density 2, 23 dp gives 46.5, which handleSize truncates
     * to 46.
     */
    private fun Float.toPx() = this * Resources.getSystem().displayMetrics.density + 0.5f
    private val handleInset = 2f.toPx()
    private val handleSize = 23f.toPx().toInt()
    private val minTextWidth = 10f.toPx()
    private val defaultVerticalOffset = 4f.toPx()
    private val handleHitPadding = 5f.toPx()
    private val borderStrokeWidth = 1f.toPx()
    /**
     * Returns the pixel padding placed above and below the text box; setConfig adds half the
     * effect's extra height for animated text.
     */
    fun getVerticalOffsetDp(): Float = defaultVerticalOffset
  }

  /**
   * Decoded on first use and scaled to a handleSize square; used when no custom border icons were
   * set.
   */
  private val bitmapDelete: Bitmap by lazy { getBitmap(R.drawable.icon_text_elment_delete, handleSize) }
  private val bitmapEdit: Bitmap by lazy { getBitmap(R.drawable.icon_text_elment_edit, handleSize) }
  private val bitmapScale: Bitmap by lazy { getBitmap(R.drawable.icon_text_elment_scale, handleSize) }

  private var adsorptionManager: SnapHelper? = null
  private lateinit var gestureDetector: GestureDetector

  /**
   * Drawn around textRect only in edit mode and only while the stroke width is positive.
   */
  private val borderPaint = Paint().apply {
    color = Color.parseColor("#1A1A1E")
    style = Paint.Style.STROKE
    strokeWidth = borderStrokeWidth
    isAntiAlias = true
  }

  /**
   * Set by setTextVisible; while true, draw skips the text, the border and the recording of handle
   * rects.
   */
  private var textHidden = false
  private var inEdit = false
  private var borderIconsSet = false
  private var deleteIcon: Bitmap? = null
  private var editIcon: Bitmap? = null
  private var rotateIcon: Bitmap? = null
  private var borderVisible = true
  private var rotateEnabled = false
  /** A template text that asks for a background gets a translucent box behind it. */
  private var textBackgroundShown = false
  private val textBackgroundPaint = Paint().apply {
    style = Paint.Style.FILL
    color = 0x66000000
  }
  private var scaleIcon: Bitmap? = null
  /**
   * Gates onTouchEvent as a whole, plus move, scale and the delete/edit callbacks.
   */
  private var handleTouchEnabled = false
  private var touchFlagA = false
  private var touchFlagB = false
  /**
   * Chosen on ACTION_DOWN and then decides how the MOVE, UP and CANCEL events of the same gesture
   * are handled.
   */
  private var eventType = EventType.NONE
  private var verticalOffset = 0f
  /**
   * x of the previous scale event; handleScale adds only the distance since then to the current
   * layout width.
   */
  private var scaleStartX = 0f
  private var lastTouchX = 0f
  private var lastTouchY = 0f
  /**
   * Lets a touch that starts outside the text box still drag it.
   */
  private var moveEnabled = false
  private var deleteVisible = true
  private var editVisible = true
  private var scaleVisible = true

  /**
   * Adds anti-aliasing and bitmap filtering to every canvas it is set on.
   */
  private val drawFilter = PaintFlagsDrawFilter(0,
      Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

  private val srcRect = Rect()
  private val handleRect = RectF()
  /**
   * Copy of the canvas matrix at the handle origin from the last draw; ACTION_DOWN maps the local
   * handle rects through it into view coordinates.
   */
  private var canvasMatrix = Matrix()
  /**
   * Box between the delete and scale handle centers, used on ACTION_DOWN to tell whether the text
   * body was touched.
   */
  private val handleBounds = RectF()
  private val deleteHandleRect = RectF()
  private val scaleHandleRect = RectF()
  private val editHandleRect = RectF()

  /**
   * -1 means "no icon": null is stored and that handle is then not drawn, though its rect is still
   * recorded.
   */
  private fun loadHandleBitmap(resId: Int): Bitmap? {
    if (resId == -1) return null
    return getBitmap(resId, handleSize)
  }

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    // Starts at the default padding; setConfig enlarges it once an effect is loaded.
    verticalOffset = getVerticalOffsetDp()
  }

  /**
   * Syncs the text model and the view. Text content always comes from the view. With
   * followAnimation, modifiedConfig decides per property: if the effect's value wins, it goes
   * through the view's setter; otherwise the view's value overwrites the model. Without
   * followAnimation the view wins for every property.
   */
  private fun applyTextModel(model: ITextModel, followAnimation: Boolean) {
    textModel = model
    textRotation = model.getTextRotationProgress()
    if (followAnimation) {
      model.setTextContent(text ?: "")
      if (modifiedConfig.useAnimationFont()) {
        setTextFont(model.getTextFont())
      } else {
        model.setTextFont(fontName)
      }
      if (modifiedConfig.useAnimationTextSize()) {
        // loadAnimation already multiplied the model size by width, so dividing returns the
        // fraction setTextSize expects: 0.05 × 1080 = 54 px, back to 0.05, then setTextSize
        // multiplies by the canvas width.
        setTextSize(model.getTextSize() * 1.0f / width)
      } else {
        model.setTextSize(textFontSize)
      }
      if (modifiedConfig.useAnimationLetterSpacing()) {
        setTextLetterSpace(model.getTextLetterSpace())
      } else {
        model.setTextLetterSpace(letterSpace)
      }
      if (modifiedConfig.useAnimationTextColor()) {
        setTextColor(model.getTextColor())
      } else {
        // textColor is null while a texture is active, so the model keeps its own color then.
        textColor?.let { model.setTextColor(it) }
      }
      if (modifiedConfig.useAnimationAlignment()) {
        setTextAlignment(model.getTextAlign())
      } else {
        model.setTextAlign(alignmentName)
      }
      if (modifiedConfig.useAnimationLineSpacing()) {
        setTextLineSpace(model.getTextLineSpace())
      } else {
        model.setTextLineSpace(lineSpace)
      }
    } else {
      model.setTextContent(text ?: "")
      model.setTextFont(fontName)
      model.setTextSize(textFontSize)
      model.setTextLetterSpace(letterSpace)
      textColor?.let { model.setTextColor(it) }
      model.setTextAlign(alignmentName)
      model.setTextLineSpace(lineSpace)
    }
  }

  /**
   * Scales to a w × w square whatever the source aspect: a 64 × 48 image with w 46 gets x scale
   * 0.72 and y scale about 0.96.
   */
  private fun getBitmap(resId: Int, w: Int): Bitmap {
    val marker = BitmapFactory.decodeResource(resources, resId)
    val scaleWidth = w.toFloat() / marker.width
    val scaleHeight = w.toFloat() / marker.height
    val matrix = Matrix()
    matrix.postScale(scaleWidth, scaleHeight)
    return Bitmap.createBitmap(marker, 0, 0, marker.width, marker.height, matrix, true)
  }

  /**
   * Runs on the IO dispatcher and throws IllegalArgumentException when the file can't be read or
   * parsed; the launch in loadAnimation then ends before animation is set or its callback runs.
   */
  private suspend fun parseEffect(context: Context, effectPath: String): ITextModel =
      withContext(Dispatchers.IO) {
        Log.d("DynamicTextView", "effectPath: $effectPath")
        // Collapses doubled slashes left by joined paths, for example "a//b" becomes "a/b".
        val path = effectPath.replace("//", "/")
        val json = VibeFileUtil.readAssetOrFileText(context, path, needDecrypt)
            ?: throw IllegalArgumentException("can not read text effect: $path")
        val effect = JsonUtils.fromJson(json, TextEffect::class.java)
            ?: throw IllegalArgumentException("can not parse text effect: $json")
        ITextModel.fromEffect(effect)
      }

  /**
   * Drags the text by the finger delta, clamped so at most half the box leaves each side. It
   * compares transformedRect with 0 on the left and top and with the view's width and height.
   * Example: width 200 gives boundW 100; with left at -80 and dx -40, dx is cut to
   * -20. The snap helper may then adjust the delta, the translation is applied, and callbacks get
   * the new border rect.
   */
  private fun move(x: Float, y: Float) {
    var dx: Float
    var dy: Float
    // Returns before lastTouchX/Y are updated, so the next delta is still measured from the old
    // point.
    if (!handleTouchEnabled) return
    dx = x - lastTouchX
    dy = y - lastTouchY

    val rect = transformedRect
    var boundW = rect.width() / 2f
    var boundH = rect.height() / 2f
    val h = rect.height()
    // A box taller than the view may leave all but 50 dp of its height off screen instead of half.
    if (h > measuredHeight) {
      boundH = h - 50f.toPx()
    }
    if (dx < 0) {
      if (rect.left > -boundW) {
        if (rect.left + dx < -boundW) dx = -boundW - rect.left
      } else {
        dx = 0f
      }
    } else if (dx > 0) {
      if (rect.right - width < boundW) {
        if (rect.right + dx - width > boundW) dx = boundW - (rect.right - width)
      } else {
        dx = 0f
      }
    }
    if (dy < 0) {
      if (rect.top > -boundH) {
        if (rect.top + dy < -boundH) dy = -boundH - rect.top
      } else {
        dy = 0f
      }
    } else if (dy > 0) {
      if (rect.bottom - height < boundH) {
        if (rect.bottom + dy - height > boundH) dy = boundH - (rect.bottom - height)
      } else {
        dy = 0f
      }
    }
    // The snap helper sees the center from before this move and returns a possibly changed delta.
    val manager = adsorptionManager
    if (manager != null) {
      dx = manager.snapX(mappedRect.centerX(), dx)
      dy = manager.snapY(mappedRect.centerY(), dy)
    }
    if (dx != 0f || dy != 0f) {
      transformMatrix.postTranslate(dx, dy)
    }
    lastTouchX = x
    lastTouchY = y
    updateMappedRect()
    for (callback in textCallbacks) {
      callback.onBorderRectChanged(getBorderRectOnScreen())
    }
  }

  /**
   * Splits on "\n" and measures each line with textPaint; null or empty text gives 0.
   */
  private fun measureMaxLineWidth(): Float {
    var max = 0f
    text?.let {
      val parts = it.split("\n")
      parts.forEach {
        var wi = textPaint.measureText(it);
        if (wi > max) {
          max = wi
        }
      }
    }
    return max
  }

  /**
   * With needAlign the current horizontal center is kept: center 150, width 200 and inset 2 give
   * left 48 and right 252. Without it the box starts at -handleInset.
   */
  private fun updateTextBounds(needAlign: Boolean, width: Int, height: Int) {
    if (needAlign) {
      val centerX = textBounds.centerX()
      val halfW = width * 0.5f
      textBounds.set(centerX - halfW - handleInset,
          -verticalOffset,
          centerX + halfW + handleInset,
          height + verticalOffset)
    } else {
      textBounds.set(-handleInset,
          -verticalOffset,
          width + handleInset,
          height + verticalOffset)
    }
  }

  private fun updateTextScaleFactor(canvasW: Int) {
    textScaleFactor = canvasW * 1.0f / Resources.getSystem().displayMetrics.widthPixels
    textScaleFactor -= 0f
    if (textScaleFactor <= 0) {
      textScaleFactor = 1f
    }
  }

  /**
   * A zero size retries after the next layout pass via post; with no layout yet it does nothing.
   * setTranslate replaces the whole transform, dropping any earlier translation, and puts the
   * textRect center on the view center.
   */
  private fun centerInView(w: Int, h: Int) {
    if (w <= 0 || h <= 0) {
      post { refreshSize() }
      return
    }
    if (animation == null && staticLayout == null) return

    val dx = w / 2 - textRect.centerX()
    val dy = h / 2 - textRect.centerY()
    transformMatrix.setTranslate(dx, dy)
    updateMappedRect()
  }

  /**
   * A non-positive maxWidth wraps at the widest line. The steps after layout run in order: logo
   * totals need textWidth/textHeight, textRect needs the totals and ends with keepCenter, and the
   * config position is read from the final rect.
   */
  private fun relayoutText(maxWidth: Int, needUpdateAlign: Boolean) {
    val animation = this.animation
    if (animation != null) {
      val width = if (maxWidth <= 0) animation.getMaxLineWidth().toInt() else maxWidth
      // Uses the animation's own paint, so font, size and shader set through the animation apply
      // to this layout.
      val layout = StaticLayout(text, animation.getPaint(), width, alignment, lineSpace, 0f, false)
      animation.setLayout(layout)
      textWidth = layout.width
      textHeight = layout.height
    } else {
      val width = if (maxWidth <= 0) measureMaxLineWidth().toInt() else maxWidth
      val layout = StaticLayout(text, textPaint, width, alignment, lineSpace, 0f, false)
      staticLayout = layout
      textWidth = layout.width
      textHeight = layout.height
    }
    updateLogoOffsets()
    updateTextBounds(needUpdateAlign, textWidth, textHeight)
    updateTextRect(needUpdateAlign)
    updateConfigPosition()
    postInvalidate()
  }

  private fun updateLogoOffsets() {
    // Left and right logos widen the box; any other location, including none, adds to the height,
    // which is 0 when no logo is loaded.
    when (config?.logoLocation) {
      LogoDirectionEnum.RIGHT.location, LogoDirectionEnum.LEFT.location -> {
        totalWidth = (textWidth + getLogoTotalSpace()).toInt()
        totalHeight = textHeight
      }
      else -> {
        totalWidth = textWidth
        totalHeight = (textHeight + getLogoTotalSpace()).toInt()
      }
    }
  }

  private fun drawTextAndHandles(canvas: Canvas) {
    // An identity matrix means the text hasn't been placed yet (no centerInView, setTextMatrix or
    // setOriginPoint); handle rects are then not recorded either.
    if (transformMatrix.isIdentity) return
    if (textHidden) return
    if (text.isNullOrEmpty()) return

    canvas.drawFilter = drawFilter
    canvas.save()
    canvas.concat(transformMatrix)
    // Rotating about the textRect center after the transform spins the text in place.
    if (textRotation != 0f) {
      rotateMatrix.reset()
      rotateMatrix.postRotate(textRotation, textRect.centerX(), textRect.centerY())
      canvas.concat(rotateMatrix)
    }
    if (textBackgroundShown) {
      canvas.drawRect(textRect, textBackgroundPaint)
    }
    if (inEdit && borderVisible && borderPaint.strokeWidth > 0) {
      canvas.drawRect(textRect, borderPaint)
    }

    canvas.save()
    // The layout starts inside the horizontal padding; y stays 0 so the verticalOffset padding
    // remains above the text.
    canvas.translate(textRect.left + handleInset, 0f)
    // A top logo pushes the text down and a left logo pushes it right; right and bottom logos sit
    // after the text and need no shift.
    when (config?.logoLocation) {
      LogoDirectionEnum.TOP.location -> canvas.translate(0f, getLogoTotalSpace())
      LogoDirectionEnum.LEFT.location -> canvas.translate(getLogoTotalSpace(), 0f)
    }
    if (animation != null) {
      animation!!.draw(canvas)
    } else {
      staticLayout?.draw(canvas)
    }
    canvas.restore()

    // Record where the corner handles sit so touches can be hit-tested even when they are hidden
    canvas.save()
    // Handle coordinates are in a frame whose origin is (textRect.left, textRect.top +
    // verticalOffset). The delete center is the box's top-left corner and the scale center its
    // bottom-right corner.
    canvas.translate(textRect.left, textRect.top + verticalOffset)
    canvasMatrix = canvas.matrix
    srcRect.set(0, 0, bitmapDelete.width, bitmapDelete.height)
    handleRect.set(-handleInset - handleSize / 2,
        -verticalOffset - handleSize / 2,
        -handleInset + handleSize / 2,
        -verticalOffset + handleSize / 2)
    // Left and right are taken from opposite handles here; Matrix.mapRect on ACTION_DOWN returns
    // the bounds of the mapped corners, so the mapped rect comes out ordered.
    handleBounds.right = handleRect.centerX()
    handleBounds.top = handleRect.centerY()
    srcRect.set(0, 0, bitmapScale.width, bitmapScale.height)
    handleRect.set(totalWidth + handleInset - handleSize / 2,
        totalHeight + verticalOffset - handleSize / 2,
        totalWidth + handleInset + handleSize / 2,
        totalHeight + verticalOffset + handleSize / 2)
    handleBounds.left = handleRect.centerX()
    handleBounds.bottom = handleRect.centerY()
    canvas.restore()

    // Runs under the same transform and rotation as the text; this translate is undone by the
    // restore at the end.
    if (inEdit && totalWidth > 0 && totalHeight > 0) {
      canvas.translate(textRect.left, textRect.top + verticalOffset)

      if (deleteVisible) {
        srcRect.set(0, 0, bitmapDelete.width, bitmapDelete.height)
        handleRect.set(-handleInset - handleSize / 2,
            -verticalOffset - handleSize / 2,
            -handleInset + handleSize / 2,
            -verticalOffset + handleSize / 2)
        // Custom icons replace the defaults once setBorderIcon was called; a null custom icon
        // means that handle isn't drawn, but its rect is still recorded.
        if (borderIconsSet) {
          deleteIcon?.let { canvas.drawBitmap(it, srcRect, handleRect, null) }
        } else {
          canvas.drawBitmap(bitmapDelete, srcRect, handleRect, null)
        }
        // Stored in local canvas coordinates; ACTION_DOWN maps it through canvasMatrix before
        // hit-testing.
        deleteHandleRect.set(handleRect)
      }

      if (editVisible) {
        srcRect.set(0, 0, bitmapEdit.width, bitmapEdit.height)
        handleRect.set(totalWidth + handleInset - handleSize / 2,
            -verticalOffset - handleSize / 2,
            totalWidth + handleInset + handleSize / 2,
            -verticalOffset + handleSize / 2)
        if (borderIconsSet) {
          editIcon?.let { canvas.drawBitmap(it, srcRect, handleRect, null) }
        } else {
          canvas.drawBitmap(bitmapEdit, srcRect, handleRect, null)
        }
        editHandleRect.set(handleRect)
      }

      if (scaleVisible) {
        srcRect.set(0, 0, bitmapScale.width, bitmapScale.height)
        handleRect.set(totalWidth + handleInset - handleSize / 2,
            totalHeight + verticalOffset - handleSize / 2,
            totalWidth + handleInset + handleSize / 2,
            totalHeight + verticalOffset + handleSize / 2)
        if (borderIconsSet) {
          scaleIcon?.let { canvas.drawBitmap(it, srcRect, handleRect, null) }
        } else {
          canvas.drawBitmap(bitmapScale, srcRect, handleRect, null)
        }
        scaleHandleRect.set(handleRect)
      }
    }

    canvas.restore()
  }

  /**
   * Call after any deliberate transform change so keepCenter holds the new position, not an older
   * one.
   */
  private fun updateMappedRect() {
    transformMatrix.mapRect(mappedRect, textRect)
    centerX = mappedRect.centerX()
    centerY = mappedRect.centerY()
  }

  /**
   * Moves the box back to the saved center after textRect changes size: a saved center of 300 and
   * a mapped center of 320 give a -20 translation. The saved center itself is not updated.
   */
  private fun keepCenter() {
    transformMatrix.mapRect(mappedRect, textRect)
    val currentCenterX = mappedRect.centerX()
    val currentCenterY = mappedRect.centerY()
    val deltaX = centerX - currentCenterX
    val deltaY = centerY - currentCenterY
    if (deltaX != 0f || deltaY != 0f) {
      transformMatrix.postTranslate(deltaX, deltaY)
    }
  }

  /**
   * Case-insensitive; any other string, "center" included, gives ALIGN_CENTER.
   */
  override fun parseAlignment(align: String): Layout.Alignment {
    return when {
      align.equals("left", ignoreCase = true) -> Layout.Alignment.ALIGN_NORMAL
      align.equals("right", ignoreCase = true) -> Layout.Alignment.ALIGN_OPPOSITE
      else -> Layout.Alignment.ALIGN_CENTER
    }
  }

  /**
   * On ACTION_DOWN it records the start point, maps the handle rects into view coordinates and
   * picks the event type. Delete, edit and scale are checked first, only in edit mode, then the
   * text body, then moveEnabled. A touch hitting none of them leaves edit mode.
   */
  private fun dispatchTouch(event: MotionEvent) {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        val matrix = Matrix(transformMatrix)
        // The rotation from the last draw is included so the clamp box matches what is shown.
        if (textRotation != 0f) {
          matrix.postConcat(rotateMatrix)
        }
        matrix.mapRect(transformedRect, textRect)
        lastTouchX = event.x
        lastTouchY = event.y
        scaleStartX = event.x
        val handleBounds = RectF().also { canvasMatrix.mapRect(it, this.handleBounds) }
        val scaleHandleRect = RectF().also { canvasMatrix.mapRect(it, this.scaleHandleRect) }
        val editHandleRect = RectF().also { canvasMatrix.mapRect(it, this.editHandleRect) }
        val deleteHandleRect = RectF().also { canvasMatrix.mapRect(it, this.deleteHandleRect) }

        val word: Boolean = handleBounds.contains(event.x, event.y)
        // A hit is a square of half the handle plus padding around each center: at density 2, 23 +
        // 10.5 = 33.5 px on each axis.
        if (inEdit && abs(event.x - deleteHandleRect.centerX()) < handleSize / 2 + handleHitPadding &&
            abs(event.y - deleteHandleRect.centerY()) < handleHitPadding + handleSize / 2) {
          Log.d("DynamicTextView", "Handle Delete")
          eventType = EventType.DELETE
          notifyDeleteTouch(event)
        } else if (inEdit && abs(event.x - editHandleRect.centerX()) < handleSize / 2 + handleHitPadding &&
            abs(event.y - editHandleRect.centerY()) < handleHitPadding + handleSize / 2) {
          Log.d("DynamicTextView", "Handle Edit")
          eventType = EventType.EDIT
          notifyEditTouch(event)
        } else if (inEdit && abs(event.x - scaleHandleRect.centerX()) < handleSize / 2 + handleHitPadding &&
            abs(event.y - scaleHandleRect.centerY()) < handleHitPadding + handleSize / 2) {
          Log.d("DynamicTextView", "Handle Scale")
          eventType = EventType.SCALE
          handleScale(event)
        } else if (word) {
          eventType = EventType.MOVE
          handleMove(event)
        } else if (moveEnabled) {
          eventType = EventType.MOVE
          handleMove(event)
        } else {
          eventType = EventType.NONE
          inEdit = false
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
        // Later events map textRect without the rotation.
        transformMatrix.mapRect(transformedRect, textRect)
        when (eventType) {
          EventType.DELETE -> notifyDeleteTouch(event)
          EventType.EDIT -> notifyEditTouch(event)
          EventType.SCALE -> {
            handleScale(event)
            // When the scale drag ends, a width above the view width is set to the view width and
            // relaid out.
            if (event.action == MotionEvent.ACTION_UP && textWidth > width) {
              textWidth = width
              refreshLayout()
            }
          }
          EventType.MOVE -> handleMove(event)
          else -> {}
        }
        // On release the snap helper is told the gesture ended, and the normalized center and size
        // are written to the config.
        if (event.action == MotionEvent.ACTION_UP) {
          notifyAdsorptionTouch(event)
          Log.d("DynamicTextView", "updateTextRectInfo MotionEvent.ACTION_UP")
          updateConfigPosition()
        }
      }
    }
    finishTouch()
  }

  private fun notifyAdsorptionTouch(event: MotionEvent) {
    adsorptionManager?.reset(event)
  }

  /**
   * Fires only on ACTION_DOWN, so one tap calls onDelete once even though later events of the
   * gesture also come here.
   */
  private fun notifyDeleteTouch(event: MotionEvent) {
    if (event.action == MotionEvent.ACTION_DOWN && handleTouchEnabled && deleteVisible) {
      textCallbacks.forEach { it.onDelete(this) }
    }
  }

  private fun notifyEditTouch(event: MotionEvent) {
    if (event.action == MotionEvent.ACTION_DOWN && handleTouchEnabled && editVisible) {
      textCallbacks.forEach { it.onEdit(this) }
    }
  }

  /**
   * Applies the drag first. The gesture detector is created on the first call and gets the same
   * events, so a tap without dragging reports onTap.
   */
  private fun handleMove(event: MotionEvent) {
    move(event.x, event.y)
    if (!::gestureDetector.isInitialized) {
      gestureDetector = GestureDetector(context,
          object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
              return true
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
              textCallbacks.forEach { it.onTap(this@DynamicTextView) }
              adsorptionManager?.reset(event)
              return true
            }

          })
    }
    gestureDetector.onTouchEvent(event)
  }

  /**
   * Redraws after the event is handled, so the text and handles follow the change.
   */
  private fun finishTouch() {
    if (eventType != EventType.NONE) {
      post { invalidate() }
    }
  }

  /**
   * The new width is the current layout width plus the horizontal distance since the last scale
   * event, kept between minTextWidth and the view width. Example: layout 300 and drag +25 give
   * 325, cut to 320 in a 320-wide view. needAlign keeps the center, so the box grows on both
   * sides.
   */
  private fun handleScale(event: MotionEvent) {
    if (animation == null && staticLayout == null) return
    if (!handleTouchEnabled) return
    if (!scaleVisible) return
    var newWidth = event.x - scaleStartX
    val currentAnimation = animation
    newWidth += if (currentAnimation != null) currentAnimation.getLayoutWidth() else staticLayout!!.width.toFloat()
    if (newWidth < minTextWidth) newWidth = minTextWidth
    if (newWidth > this.width) newWidth = this.width.toFloat()
    textWidth = newWidth.toInt()
    relayoutText(textWidth, true)
    scaleStartX = event.x
    if (event.action == MotionEvent.ACTION_DOWN) {
      textCallbacks.forEach { it.onScaleStart(this) }
    }
    textCallbacks.forEach { it.onBorderRectChanged(getBorderRectOnScreen()) }
  }

  /**
   * Same shape as updateTextBounds but uses the totals with logo space, then keepCenter undoes any
   * shift of the center.
   */
  private fun updateTextRect(needAlign: Boolean) {
    if (needAlign) {
      val centerX = textRect.centerX()
      val halfW = totalWidth * 0.5f
      textRect.set(centerX - halfW - handleInset,
          -verticalOffset,
          centerX + halfW + handleInset,
          (totalHeight + verticalOffset))
    } else {
      textRect.set(-handleInset,
          -verticalOffset,
          totalWidth + handleInset,
          (totalHeight + verticalOffset))
    }
    keepCenter()
  }

  override fun getBorderRectOnScreen(): Rect {
    return getBorderRectOnScreenOfDyText()
  }

  /**
   * Screen position plus the translation entries of transformMatrix (values[2] and values[5]) plus
   * the textRect origin. With an animation, a smaller content size is centered in textRect: 200
   * wide with 160 of content gives a 20 px offset.
   */
  private fun getBorderRectOnScreenOfDyText(): Rect {
    val rect = Rect()
    val location = IntArray(2)
    getLocationOnScreen(location)
    val values = FloatArray(9)
    transformMatrix.getValues(values)
    val textW = textRect.width()
    val textH = textRect.height()
    val layoutW = animation?.getContentWidth() ?: textW
    val layoutH = animation?.getContentHeight() ?: textH
    val finalW = min(layoutW, textW)
    val finalH = min(layoutH, textH)
    val left = location[0] + values[2].toInt() + textRect.left.toInt() + ((textW - finalW) * 0.5f).toInt()
    val top = location[1] + values[5].toInt() + textRect.top.toInt() + ((textH - finalH) * 0.5f).toInt()
    rect.set(left, top, finalW.toInt() + left, finalH.toInt() + top)
    return rect
  }

  /**
   * Tries config.parentWidth, then the current width, then an unspecified measure; setTextSize and
   * exportConfig depend on the same chain.
   */
  private fun getCanvasWidth(): Int {
    var canvasWidth = (config?.parentWidth ?: 0)
    if (canvasWidth == 0 && width != 0) {
      canvasWidth = width
    }
    if (canvasWidth == 0) {
      measure(0, 0)
      canvasWidth = measuredWidth
    }
    return canvasWidth
  }

  private fun recycleBitmaps() {
    if (!bitmapDelete.isRecycled) bitmapDelete.recycle()
    if (!bitmapScale.isRecycled) bitmapScale.recycle()
    if (!bitmapEdit.isRecycled) bitmapEdit.recycle()
  }

  /**
   * Stores the center and box size as fractions of the view size. With a logo, the box width
   * becomes the widest text line (or the padded bounds width minus padding), plus logo space for a
   * side logo. The center shifts by alignment: baseW 300 and width 250 with ALIGN_NORMAL give a
   * shift of -25.
   */
  private fun updateConfigPosition() {
    if (config == null) return
    val transMatrix = Matrix(transformMatrix)
    val rect = RectF()
    transMatrix.mapRect(rect, textRect)
    val currentX = rect.centerX()
    val currentY = rect.centerY()
    val logoLocation = config?.logoLocation
    if (!logoLocation.isNullOrEmpty()) {
      var baseW = rect.width()
      var baseH = rect.height()
      var textWidth = max(measureMaxLineWidth(), textBounds.width() - handleInset * 2)

      if (logoLocation == LogoDirectionEnum.LEFT.location || logoLocation == LogoDirectionEnum.RIGHT.location) {
        textWidth += getLogoTotalSpace()
      }
      // Shift the stored center so it follows the text rather than the logo
      val deltaX = when (alignment) {
        Layout.Alignment.ALIGN_NORMAL -> (textWidth - baseW) * 0.5f
        Layout.Alignment.ALIGN_CENTER -> 0f
        Layout.Alignment.ALIGN_OPPOSITE -> (baseW - textWidth) * 0.5f
        else -> 0f
      }
      baseW = textWidth
      config?.boxSize?.set(baseW * 1f / width, baseH * 1f / height)
      config!!.centerPointF.set((currentX + deltaX) * 1f / width, currentY * 1f / height)
    } else {
      val baseW = rect.width()
      val baseH = rect.height()
      config?.boxSize?.set(baseW * 1f / width, baseH * 1f / height)
      config!!.centerPointF.set(currentX * 1f / width, currentY * 1f / height)
    }
  }

  /**
   * Order matters. Display size comes first so the scale factor exists, and setTexture comes after
   * setTextColor so a texture overrides a color. Without an effect the text is laid out at once.
   * With one, the layout waits for the asynchronous load, which attaches the view, enlarges
   * verticalOffset, reapplies the texture to the animation paint, lays out and notifies.
   */
  override fun setConfig(config: IDynamicTextConfig?) {
    if (config == null) return
    this.config = config
    if (originConfig == null) {
      // Cloned so later edits to the live config don't change the origin copy.
      originConfig = config.clone()
    }
    fromEditor = config.isFromEditor
    setDisplaySize(config.parentWidth, config.parentHeight)
    setTextFont(config.textFont)
    setTextSize(config.textSize)
    setTextLetterSpace(config.textLetterSpacing)
    setTextColor(config.textColor)
    setTexture(config.texture)
    setText(config.text)
    setTextWidth(config.textWidth)
    setTextAlignment(config.textAlignment)
    setTextLineSpace(config.textLineSpacing)
    setTextRotation(config.textRotation)
    viewType = config.type ?: "dyText"
    needDecrypt = config.needDecrypt
    applyConfigFields(config)
    val effectPath = config.effectPath
    if (effectPath.isNullOrEmpty()) {
      animation = null
      verticalOffset = getVerticalOffsetDp()
      refreshLayout()
      textCallbacks.forEach { it.onConfigApplied() }
    } else {
      useEffectInfo = config.useEffectInfo
      // Zero values keep the times already set.
      if (config.startTime != 0L) startTime = config.startTime
      if (config.duration != 0L) duration = config.duration
      loadAnimation(effectPath, config.isNeedUpdateMediaInfo) {
        animation!!.attachView(this);
        verticalOffset = getVerticalOffsetDp() + animation!!.getExtraHeight() / 2f;
        setTexture(texturePath)
        refreshLayout()
        textCallbacks.forEach { it.onConfigApplied() }
      }
    }
  }


  override fun getTextRectSize(): PointF {
    return PointF(textWidth.toFloat(), textHeight.toFloat())
  }

  override fun setDisplaySize(w: Int, h: Int) {
    displayWidth = w
    displayHeight = h
    updateTextScaleFactor(w)
  }

  override fun getLayerId(): String {
    return config?.layerId ?: "-1"
  }

  override fun getRootPath(): String {
    return config?.rootPath ?: ""
  }

  override fun getViewType(): String {
    return viewType
  }

  override fun setViewType(viewType: String) {
    this.viewType = viewType
  }

  fun getLogoBitmap(): Bitmap? {
    return logoImage
  }

  override fun getLogo(): Bitmap? {
    return logoImage
  }

  override fun getLogoLocation(): String {
    return config?.logoLocation ?: ""
  }

  override fun getTextFontSize(): Float {
    return textFontSize
  }

  override fun getLogoScale(): Float {
    // Falls back to 1.5 with no config or a zero scale.
    val scale: Float = if (config == null) 1.5f else config!!.logoScale
    return if (scale == 0f) 1.5f else scale
  }

  override fun getTextRotation(): Float {
    return textRotation
  }

  override fun getOriginConfig(): IDynamicTextConfig? {
    return originConfig
  }

  override fun getStaticElement(): IDynamicTextConfig? {
    return config
  }

  override fun getTextScaleFactor(): Float = textScaleFactor

  override fun removeTextCallback(callback: DynamicTextCallback?) {
    if (callback != null) {
      textCallbacks.remove(callback)
    }
  }

  override fun isEditable(): Boolean = false

  override fun notImplemented() {
    TODO("Not yet implemented")
  }

  override fun addTextCallback(callback: DynamicTextCallback?) {
    setOnTextCallback(callback)
  }

  override fun setMoveEnabled(enabled: Boolean) {
    moveEnabled = enabled
  }

  /**
   * Cancelling the scope stops a pending effect load, so its completion callback no longer runs.
   */
  override fun release() {
    coroutineScope.cancel()
    recycleBitmaps()
    textCallbacks.clear()
  }

  override fun setDeleteVisible(visible: Boolean) {
    deleteVisible = visible
    invalidate()
  }

  override fun setEditVisible(visible: Boolean) {
    editVisible = visible
    invalidate()
  }

  override fun isRotatable(): Boolean = rotateEnabled

  /**
   * Keeps the current wrap width with bounds starting at -handleInset; keepCenter holds the
   * on-screen center.
   */
  override fun refreshLayout() {
    relayoutText(textWidth, false)
  }

  override fun setScaleVisible(visible: Boolean) {
    scaleVisible = visible
    invalidate()
  }

  override fun refreshSize() {
    centerInView(width, height)
  }

  override fun isInEdit(): Boolean = inEdit

  override fun initOriginConfig() {
    if (originConfig == null) {
      originConfig = this.exportConfig(false)
    }
  }

  override fun onShow() {
  }

  override fun onHide() {
  }

  override fun hasPendingEffect(): Boolean {
    return false
  }

  /**
   * With no layout yet, default handling applies. With touch disabled it returns false so the
   * events go to views below; otherwise the event is consumed when a handle or the body was hit.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (animation == null && staticLayout == null) {
      return super.onTouchEvent(event)
    }
    if (!handleTouchEnabled) return false
    dispatchTouch(event)
    return eventType != EventType.NONE || super.onTouchEvent(event)
  }

  override fun setTextType(textType: String) {
    viewType = textType
  }

  /**
   * Replaces the whole transform from nine values and saves the new center for keepCenter.
   */
  override fun setTextMatrix(values: FloatArray) {
    transformMatrix.setValues(values)
    updateMappedRect()
  }

  override fun setTextRotation(rotation: Float) {
    this.textRotation = rotation
  }

  /**
   * A color clears the texture path and shader on both paints, so color and texture never apply
   * together. Color.parseColor throws on a string it can't parse.
   */
  override fun setTextColor(color: String?) {
    if (color.isNullOrEmpty()) return
    textColor = color
    texturePath = null
    textPaint.color = Color.parseColor(color)
    textPaint.shader = null
    animation?.let {
      it.setTextColor(Color.parseColor(color))
      it.getPaint().shader = null
    }
  }

  private var useEffectInfo = false
  /**
   * The name is stored even without a font provider; the resolved path is written into the config
   * so export sees it.
   */
  override fun setTextFont(typefaceName: String?) {
    fontName = typefaceName
    val typeface = textComponentProvider.getFontProvider()?.loadTypeface(context, typefaceName)
    textPaint.typeface = typeface
    animation?.setTypeface(typeface)
    fontPath = textComponentProvider.getFontProvider()?.resolveFontPath(typefaceName) ?: ""
    config?.textFontPath = fontPath
  }

  /**
   * f is a fraction of the canvas width: 0.05 × 1080 = 54 px. Non-positive values are ignored, and
   * a zero result from a zero canvas width falls back to 54 px.
   */
  override fun setTextSize(f: Float) {
    Log.d("DynamicTextView", "textPaint textSize Scale: $f")
    if (f <= 0.0f) return
    textFontSize = f * getCanvasWidth()
    if (textFontSize == 0f) textFontSize = 54f
    textPaint.textSize = textFontSize
    animation?.setTextSize(textFontSize)
    Log.d("DynamicTextView", "textPaint: $textFontSize")
  }

  override fun setTextLetterSpace(f: Float) {
    this.letterSpace = f
    // Paint.letterSpacing exists from API 21; the animation gets the value either way.
    if (Build.VERSION.SDK_INT >= 21) {
      textPaint.letterSpacing = f
    }
    animation?.setLetterSpacing(f)
  }

  /**
   * A non-null path clears textColor even if no bitmap loads; the shader is installed only when
   * one does, tiling with REPEAT.
   */
  override fun setTexture(url: String?) {
    if (url == null) return
    this.texturePath = url
    textColor = null
    val bitmap = textComponentProvider.getTextureProvider()?.loadBitmap(context, url)
    this.textureBitmap = bitmap
    if (textureBitmap != null) {
      val shader = BitmapShader(textureBitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
      animation?.let {
        it.setShader(shader)
        postInvalidate()
      }
      textPaint.setShader(shader)
    }
  }

  override fun setText(s: String?) {
    this.text = s ?: ""
  }

  override fun setTextAlignment(align: String) {
    this.alignmentName = align
    this.alignment = parseAlignment(align)
    animation?.setAlignment(align)
  }

  override fun setTextLineSpace(f: Float) {
    // 0 or -1 become 1.
    lineSpace = if (f <= 0) 1f else f
  }

  override fun setTextWidth(w: Int) {
    this.textWidth = w
  }

  override fun setAnimationFirst(animationFirst: Boolean) {
    this.animationFirst = animationFirst
  }

  override fun setAnimationFirstConfig(modifiedConfig: ITextModifiedConfig) {
    this.modifiedConfig = modifiedConfig
  }

  override fun setOnTextCallback(callback: DynamicTextCallback?) {
    callback?.let { textCallbacks.add(it) }
  }

  private var logoImage: Bitmap? = null

  fun setLogoBitmap(bitmap: Bitmap?) {
    logoImage = bitmap
  }

  /**
   * The target side is the current logo's width, or logoScale × text size (1.5 × 54 = 81 px). A
   * bitmap not already that square is scaled; one that is replaces the current logo, which is
   * recycled.
   */
  override fun setLogo(bitmap: Bitmap?) {
    bitmap?.let { me ->
      val width = this.logoImage?.width ?: (getLogoScale() * textPaint.textSize).toInt()
      if ((width != me.width || width != me.height)) {
        this.logoImage = BitmapRecycler.scaleBitmap(me, width, width)
      } else {
        this.logoImage?.recycle()
        this.logoImage = me
      }
      postInvalidate()
    }
  }

  private var startTime = 0L
  private var duration = 0L
  /**
   * Forwards only to a loaded animation; the exported startTime comes from the config.
   */
  override fun setStartAnimationTime(startAnimationTime: Long) {
    animation?.setStartTime(startAnimationTime)
  }

  override fun setTotalAnimationTime(totalAnimationTime: Long) {
    animation?.setDuration(totalAnimationTime)
  }

  private var needDecrypt = true
  fun setNeedDec(need: Boolean) {
    needDecrypt = need
  }

  private var inPreviewList = false
  override fun setInPreviewList(inPreviewList: Boolean) {
    this.inPreviewList = inPreviewList;
  }

  /**
   * Copies the logo and effect fields into the current config, then loads the logo with the
   * config's decrypt flag and retries without it.
   */
  private fun applyConfigFields(config: IDynamicTextConfig) {
    val element = this.config ?: return
    element.logoLocation = config.logoLocation ?: ""
    element.logoPath = config.logoPath ?: ""
    element.logoEnginePath = this.config?.logoPath
    element.logoScale = config.logoScale
    element.effectPath = config.effectPath
    element.effectName = config.effectName
    element.logoJsonPath = config.logoJsonPath
    if (element.logoPath.isNullOrEmpty()) {
      setLogoBitmap(null)
    } else {
      setLogoBitmap(
          BitmapRecycler.loadBitmap(context, element.logoPath, config.needDecrypt)
      )
      // Retry without decryption when the first decode fails
      if (getLogoBitmap() == null) {
        setLogoBitmap(
            BitmapRecycler.loadBitmap(context, element.logoPath, false)
        )
      }
    }
  }

  override fun setLogoLocation(location: String) {
    config?.logoLocation = location
  }

  override fun setLogoPath(logoPath: String) {
    config?.logoPath = logoPath
    config?.logoEnginePath = logoPath
  }

  /**
   * Maps the view rect into the frame with CENTER fit: 1080 × 1920 into 540 × 960 scales by 0.5.
   * The text matrix is the transform, shifted to the layout origin, then that scale. The static
   * path clears and returns one shared bitmap sized by the first call; the animated path hands the
   * same matrix to the animation.
   */
  override fun renderToBitmap(time: Long, frameWidth: Int, frameHeight: Int): Bitmap? {
    val currentAnimation = animation
    if (currentAnimation == null) {
      val layout = staticLayout ?: return null
      val width = width.toFloat()
      val height = height.toFloat()
      val scaleMatrix = Matrix()
      scaleMatrix.setRectToRect(RectF(0f, 0f, width, height),
          RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat()),
          Matrix.ScaleToFit.CENTER)
      val values = FloatArray(9)
      transformMatrix.getValues(values)
      textMatrix.reset()
      textMatrix.setValues(values)
      if (textRotation != 0f) {
        textMatrix.preRotate(textRotation, textRect.centerX(), textRect.centerY())
      }
      textMatrix.preTranslate(textBounds.left + handleInset, 0f)
      when (config?.logoLocation) {
        LogoDirectionEnum.TOP.location -> textMatrix.preTranslate(0f, getLogoTotalSpace())
        LogoDirectionEnum.LEFT.location -> textMatrix.preTranslate(getLogoTotalSpace(), 0f)
      }
      textMatrix.postConcat(scaleMatrix)
      if (textBitmap == null) {
        textBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
      }
      if (textCanvas == null) {
        textCanvas = Canvas(textBitmap!!)
        textCanvas!!.drawFilter = drawFilter
      }
      val textCanvasRef = textCanvas!!
      textCanvasRef.setMatrix(textMatrix)
      textCanvasRef.drawColor(0, PorterDuff.Mode.CLEAR)
      layout.draw(textCanvasRef)
      return textBitmap
    }
    val width = width.toFloat()
    val height = height.toFloat()
    val scaleMatrix = Matrix()
    scaleMatrix.setRectToRect(RectF(0f, 0f, width, height),
        RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat()),
        Matrix.ScaleToFit.CENTER)
    val values = FloatArray(9)
    transformMatrix.getValues(values)
    currentAnimation.getDrawMatrix().reset()
    currentAnimation.getDrawMatrix().setValues(values)
    currentAnimation.getDrawMatrix().postTranslate(textBounds.left + handleInset, 0f)
    currentAnimation.getDrawMatrix().postConcat(scaleMatrix)
    return currentAnimation.getFrameBitmap(time, frameWidth, frameHeight)
  }

  /**
   * needUpdateMediaInfo drops the current animation to force a reload. If an animation is still
   * loaded, the callback runs at once, on the calling thread. Otherwise the effect is parsed on
   * IO, its text size becomes pixels of the view width, the model is synced, and the callback runs
   * back on the main thread.
   */
  private fun loadAnimation(animPath: String,
                            needUpdateMediaInfo: Boolean,
                            onLoadCompleted: () -> Unit) {
    if (needUpdateMediaInfo) {
      animation = null
    }
    if (animation != null) {
      onLoadCompleted.invoke()
      return
    }
    coroutineScope.launch {
      val model = try {
        parseEffect(context, animPath)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        Log.e("DynamicTextView", "load text effect failed: $animPath", e)
        return@launch
      }
      model.setTextSize(model.getTextSize() * width)
      // The effect's values are considered when useEffectInfo is set, or when reloading with
      // animationFirst.
      applyTextModel(model, useEffectInfo || (needUpdateMediaInfo && animationFirst))
      val textAnimation = TextAnimation(context)
      textAnimation.setTextModel(model)
      animation = textAnimation
      onLoadCompleted.invoke()
    }
  }

  override fun onDraw(canvas: Canvas) {
    drawTextAndHandles(canvas)
  }

  override fun setBlend(mode: Int) {
  }

  override fun setHandleTouch(enabled: Boolean) {
    handleTouchEnabled = enabled
    touchFlagB = true
    touchFlagA = true
  }

  override fun setTextVisible(visible: Boolean) {
    textHidden = !visible
    invalidate()
  }

  override fun setBorderColor(color: Int) {
    borderPaint.color = color
    invalidate()
  }

  override fun setBorderWidth(width: Int) {
    borderPaint.strokeWidth = width.toFloat()
    invalidate()
  }

  override fun setBorderVisible(visible: Boolean) {
    borderVisible = visible
    invalidate()
  }

  override fun setRotateEnable(enable: Boolean) {
    rotateEnabled = enable
  }

  override fun showTextBackground() {
    textBackgroundShown = true
    invalidate()
  }

  override fun hideTextBackground() {
    textBackgroundShown = false
    invalidate()
  }

  override fun setInEdit(inEdit: Boolean) {
    this.inEdit = inEdit
    invalidate()
  }

  override fun setBorderIcon(delete: Int, edit: Int, rotate: Int, scale: Int) {
    borderIconsSet = true
    deleteIcon = loadHandleBitmap(delete)
    editIcon = loadHandleBitmap(edit)
    rotateIcon = loadHandleBitmap(rotate)
    scaleIcon = loadHandleBitmap(scale)
    invalidate()
  }

  fun setIsFromMyStory(fromMyStory: Boolean){
    this.fromMyStory = fromMyStory
  }

  /**
   * The matrix is shifted by textBounds.left + handleInset so its values describe the layout
   * origin. Fade timings are computed only when both animation and model exist. A logo is saved to
   * a timestamped PNG under filesDir/edit and that path is exported. With fade, the animation's
   * displayed text replaces the raw text.
   */
  override fun exportConfig(fade: Boolean): IDynamicTextConfig {
    val exportMatrix = Matrix(transformMatrix)
    val rect = textBounds
    exportMatrix.postTranslate(rect.left + handleInset, 0f)
    exportMatrix.getValues(matrixValues)
    val secondTimeValue = textModel?.getSecondTime() ?: "fill"
    val logoGroupIndex = textModel?.getLogoGroupIndex()
    var secondTime = 0f
    var secondFadeOutTime = 0f
    var thirdFadeInTime = 0f
    var fadeTime = 0f
    if (null != animation && null != textModel) {
      secondTime = animation!!.computeSecondTime(textModel!!.getSecondTime(), textModel!!.getSecondFadeInSpeed())
      secondFadeOutTime = animation!!.toFadeTime(textModel!!.getSecondTimeLength())
      thirdFadeInTime = animation!!.toFadeTime(textModel!!.getSecondTimeLength())
      fadeTime = animation!!.getFadeTime()
    }
    animation?.setSecondTime(this.textModel?.getSecondTime())

    val tempLogoImage = logoImage
    if(null != tempLogoImage) {
      var logoTempPath = context.filesDir.absolutePath + "/edit/logo_" + System.currentTimeMillis()+".png"
      BitmapRotator.saveBitmap(tempLogoImage.copy(Bitmap.Config.ARGB_8888, true), logoTempPath)
      config?.logoEnginePath = logoTempPath
    }
    updateConfigPosition()
    val textContent = if (fade) {
      animation?.getDisplayText() ?: text
    } else {
      text
    }
    config?.let {
      // An empty font path is resolved from the font name, with "Arial" used when the name is
      // null.
      it.textFontPath = if (it.textFontPath.isEmpty()) FontUtils.getFontPath(it.textFont ?: "Arial") else it.textFontPath
    }
    Log.d("DynamicTextView",
        "textPaint export textSize: ${textFontSize * 1f / width}")
    return TextElement(config?.effectPath,
        config?.effectName,
        textContent,
        fontName,
        alignmentName,
        textFontSize * 1.0f / getCanvasWidth(),
        lineSpace,
        letterSpace,
        textColor,
        texturePath,
        secondTimeValue,
        secondTime,
        logoGroupIndex,
        secondFadeOutTime,
        thirdFadeInTime,
        fadeTime,
        textRotation,
        displayWidth,
        displayHeight,
        textWidth,
        matrixValues,
        startTime,
        duration,
        fromEditor,
        needDecrypt,
        useEffectInfo,
        viewType,
        config?.logoLocation,
        config?.logoPath,
        getLogoScale(),
        config?.layerId,
        config?.rootPath,
        config?.resPath,
        config?.constraints,
        config?.logoJsonPath,
        config?.logoEnginePath,
        config?.centerPointF ?: PointF(0F, 0F),
        config?.boxSize ?: PointF(0F, 0F),
        config?.path ?: "",
        config?.textFontPath ?: "",
        config?.textGroupIndex ?: "1",
        config?.logoGroupIndex ?: "2",
        textFontSize * 1.0f / width,
        isOldMyStory = config?.isOldMyStory ?: false)

  }

  /**
   * Logo width plus 30% of the text height, or 0 with no logo: 81 + 0.3 × 60 = 99.
   */
  fun getLogoTotalSpace(): Float {
    val logoSize = getLogoWidth()
    val space = textPaint.fontHeight * 0.3f
    return if (logoSize == 0f) 0f else logoSize + space
  }

  override fun getLogoWidth(): Float {
    if (logoImage == null) return 0f
    val textSize = textPaint.textSize
    return getLogoScale() * textSize
  }

  /**
   * Same as getLogoWidth but without the loaded-logo check.
   */
  override fun getLogoWidthWithNoLogo(): Float {
    val textSize = textPaint.textSize
    return getLogoScale() * textSize
  }

  override fun setAdsorptionManager(m: SnapHelper) {
    adsorptionManager = m
  }

  fun setTextElement(textElement: IDynamicTextConfig) {
    config = textElement
    setConfig(textElement)
  }


  /**
   * Only swaps the config reference; nothing is relaid out or redrawn.
   */
  override fun setStaticElement(staticElement: IDynamicTextConfig) {
    config = staticElement;
  }

  /**
   * Replaces the transform with a pure translation: the point (100, 200) maps the local corner
   * (-handleInset, -verticalOffset) to (100 - handleInset, 200 - verticalOffset). It then saves
   * the center and writes the config position.
   */
  fun setOriginPoint(originPoint: Point) {
    transformMatrix.setTranslate(originPoint.x.toFloat(), originPoint.y.toFloat())
    transformMatrix.mapRect(mappedRect,textRect);
    updateMappedRect();
    Log.d("DynamicTextView", "updateTextRectInfo setOriginPoint")
    updateConfigPosition()
  }
}
