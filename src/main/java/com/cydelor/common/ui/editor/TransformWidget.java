/*
 * Wraps one EditorItem in an on-screen transform frame: a border and up to four corner icons
 * (scale, close, edit, flip) drawn at the item's matrix-mapped corners. Touches enter through
 * onTouchEvent; one finger either drags the item, scales and rotates it around its pivot from the
 * scale icon, or taps an icon, which reports close or edit to the TransformListener or flips the
 * item. Two fingers translate, scale and rotate together. When a gesture ends, clampScale keeps
 * the size between radii set in setBoundsAnchoredPadded, adjustPosition pulls the item back inside
 * its view rect, and syncIconPositions remaps the corners into the icon and border arrays.
 * setWidget and setWidgetBounds come before setBounds, since bounds handling does nothing until
 * the item reports a view rect.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.Logger;

/**
 * 编辑器变换控制控件
 */
public class TransformWidget {

  /**
   * 上下文
   */
  private Context context = null;
  /**
   * 可编辑组件
   */
  private EditorItem widget = null;
  // 界面参数
  /**
   * 最小滑动距离
   */
  private int touchSlop = 0;
  /**
   * 是否拖拽中
   */
  private boolean dragging = false;
  /**
   * 是否正在缩放
   */
  private boolean scaling = false;
  /**
   * 是否关闭按钮已点中
   */
  private boolean closeTouched = false;
  /**
   * 是否编辑按钮已点中
   */
  private boolean editTouched = false;
  /**
   * 翻转
   */
  private boolean flipTouched = false;
  /**
   * 变换事件侦听器
   */
  private TransformListener listener = null;
  /**
   * 缩放操作按钮
   */
  private Bitmap scaleIcon = null;
  /**
   * 缩放按钮位置
   */
  private float scaleIconX = 0, scaleIconY = 0;
  /**
   * 关闭操作按钮
   */
  private Bitmap closeIcon = null;
  /**
   * 关闭按钮位置
   */
  private float closeIconX = 0, closeIconY = 0;
  /**
   * 编辑按钮
   */
  private Bitmap editIcon = null;
  /**
   * 编辑按钮位置
   */
  private float editIconX = 0, editIconY = 0;
  /**
   * 翻转按钮
   */
  private Bitmap flipIcon = null;
  /**
   * 翻转按钮位置
   */
  private float flipIconX = 0, flipIconY = 0;
  /**
   * 边框画笔
   */
  private Paint borderPaint = null;
  /**
   * 是否显示线框
   */
  private boolean showLines = false;
  /**
   * 按下前是否显示线框
   */
  private boolean wasShowingLines = false;
  /**
   * 是否可编辑
   */
  private boolean editable = false;
  /**
   * 是否显示缩放和关闭按钮
   */
  private boolean iconsVisible = false;
  /**
   * 第一次画图时需要设置锚点位置
   */
  private boolean needsInitialPosition = true;
  /**
   * 限制滑动最大最小值
   */
  private boolean limitScale = false;
  /**
   * 触点坐标
   */
  private float touchX, touchY, downX, downY;
  /**
   * 矩形边界
   */
  private RectF boundsRect = null;
  /**
   * 锚点位置
   */
  private int anchorMode;
  /**
   * true:增加内边距, false:不增加
   */
  private boolean padded;
  /**
   * 基本半径
   */
  private float baseRadius;
  /**
   * 最小半径
   */
  private float minRadius;
  /**
   * 最大半径
   */
  private float maxRadius;
  /**
   * 颜色
   */
  private int color = 0xFFFFFFFF;
  /**
   * 原点
   */
  private float[] srcPoints = new float[8];
  /**
   * 变换后的点
   */
  private float[] mappedPoints = new float[8];
  /**
   * 原线段
   */
  private float[] srcQuad = new float[16];
  /**
   * 变换后的线段
   */
  private float[] mappedQuad = new float[16];

  /**
   * 克隆对象
   *
   * @return 对象
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Returns a copy() result, which builds a new control around a copy of the item rather than
    // cloning fields.
    return copy();
  }

  /**
   * 构造方法
   *
   * @param ctx 上下文
   */
  private TransformWidget(Context ctx, Bitmap scale, Bitmap close, Bitmap edit, Bitmap flip) {
    // The constructor is private, so within this class new instances come from copy(); any icon
    // may be null, and each one is null-checked before hit testing, positioning or drawing.
    context = ctx;
    scaleIcon = scale;
    closeIcon = close;
    editIcon = edit;
    flipIcon = flip;
    init();
  }

  /**
   * 初始化控件
   *
   */
  public void init() {
    // 初始化参数
    touchSlop = DisplayUtil.dpToPx(context, 10.0f);
    // 初始化画笔
    borderPaint = new Paint();
    // Stroke style only, so drawLines in draw() outlines the item without filling it.
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(3f);
    borderPaint.setColor(0xFFFFFFFF);
    // 默认锚点位置在中间
    anchorMode = 4;
    padded = false;
  }

  /**
   * 设置编辑对象
   *
   * @param item 编辑器对象
   */
  public void setWidget(EditorItem item) {
    // Only stores the item; setWidgetBounds must follow so that the local corner arrays are filled
    // from the item's size.
    widget = item;
  }

  /**
   * 设置变换事件侦听器
   *
   * @param obj 事件侦听器
   */
  public void setListener(TransformListener obj) {
    listener = obj;
  }

  /**
   * 更新按钮位置
   */
  private void updateIconPositions() {
    // Without a view rect the corner arrays keep whatever they held before.
    if (widget == null || !widget.hasViewRect()) {
      return;
    }
    // 初始化原线段
    float right = widget.getWidth();
    // Corners are in the item's own unmapped coordinates, from the origin to its width and height.
    float bottom = widget.getHeight();
    // These icon positions are provisional: the scale icon is centred on the bottom-right corner
    // and the others on the origin until syncIconPositions replaces them with mapped corners.
    if (scaleIcon != null) {
      // 初始化缩放按钮坐标
      scaleIconX = right - scaleIcon.getWidth() / 2f;
      scaleIconY = bottom - scaleIcon.getHeight() / 2f;
    }
    if (closeIcon != null) {
      // 初始化关闭按钮坐标
      closeIconX = 0 - closeIcon.getWidth() / 2f;
      closeIconY = 0 - closeIcon.getHeight() / 2f;
    }
    if (editIcon != null) {
      // 初始化编辑按钮坐标
      editIconX = 0 - editIcon.getWidth() / 2f;
      editIconY = 0 - editIcon.getHeight() / 2f;
    }
    if (flipIcon != null) {
      flipIconX = 0 - flipIcon.getWidth() / 2f;
      flipIconY = 0 - flipIcon.getHeight() / 2f;
    }
    // 初始化原线段
    srcPoints[0] = right;
    // Corner pairs: [0,1] bottom-right (scale icon), [2,3] top-right (edit), [4,5] top-left
    // (close), [6,7] bottom-left (flip); for a 100x50 item srcPoints is {100,50, 100,0, 0,0,
    // 0,50}.
    srcPoints[1] = bottom;
    srcPoints[2] = right;
    srcPoints[3] = 0f;
    srcPoints[4] = 0f;
    srcPoints[5] = 0f;
    srcPoints[6] = 0f;
    srcPoints[7] = bottom;
    // 初始化变换后的线段
    srcQuad[0] = srcQuad[8] = srcPoints[0];
    srcQuad[1] = srcQuad[9] = srcPoints[1];
    srcQuad[2] = srcQuad[14] = srcPoints[2];
    srcQuad[3] = srcQuad[15] = srcPoints[3];
    srcQuad[4] = srcQuad[12] = srcPoints[4];
    srcQuad[5] = srcQuad[13] = srcPoints[5];
    srcQuad[6] = srcQuad[10] = srcPoints[6];
    srcQuad[7] = srcQuad[11] = srcPoints[7];
  }

  /**
   * 设置按钮可见性
   *
   * @param visible 是否可见
   * @param showLines 是否显示文字边框
   */
  public void setIconsVisible(boolean visible, boolean showLines) {
    // 过滤按钮、线框
    iconsVisible = (editIcon != null || scaleIcon != null || closeIcon != null || flipIcon != null) && visible;
    // Lines are shown as the caller asks.
    this.showLines = showLines;
  }

  /**
   * 检查是否点击缩放按钮
   *
   * @param x x坐标
   * @param y y坐标
   * @return true:已点中缩放按钮, false:未点中
   */
  private boolean hitScaleIcon(float x, float y) {
    // 显示了缩放按钮, 且按钮位图不为空
    if (!iconsVisible || scaleIcon == null) {
      // Hidden icons cannot be hit even though their positions keep being updated; the hit area is
      // the icon box grown by touchSlop on every side, so with a slop of 30 a 40px icon at x=100
      // accepts x strictly between 70 and 170.
      return false;
    }
    // 在缩放按钮范围内
    return (x > scaleIconX - touchSlop && x < scaleIconX + scaleIcon.getWidth() + touchSlop
        && y > scaleIconY - touchSlop
        && y < scaleIconY + scaleIcon.getHeight() + touchSlop);
  }

  /**
   * 检查是否点击关闭按钮
   *
   * @param x x坐标
   * @param y y坐标
   * @return true:点中关闭按钮, false:未点中
   */
  private boolean hitCloseIcon(float x, float y) {
    // 需要显示按钮, 关闭按钮位图不为空
    if (!iconsVisible || closeIcon == null) {
      return false;
    }
    // 在关闭按钮范围内
    return x > (closeIconX - touchSlop)
        && x < (closeIconX + closeIcon.getWidth() + touchSlop)
        && y > (closeIconY - touchSlop)
        && y < (closeIconY + closeIcon.getHeight() + touchSlop);
  }

  /**
   * 检查是否点击编辑按钮
   *
   * @param x x坐标
   * @param y y坐标
   * @return true:点中编辑按钮, false:未点中
   */
  private boolean hitEditIcon(float x, float y) {
    // 需要显示按钮, 编辑按钮位图不为空
    if (!iconsVisible || editIcon == null) {
      return false;
    }
    // 在编辑按钮范围内
    return x > (editIconX - touchSlop)
        && x < (editIconX + editIcon.getWidth() + touchSlop)
        && y > (editIconY - touchSlop)
        && y < (editIconY + editIcon.getHeight() + touchSlop);
  }

  /**
   * 检查是否点击翻转按钮
   *
   * @param x x坐标
   * @param y y坐标
   * @return true:点中翻转按钮, false:未点中
   */
  private boolean hitFlipIcon(float x, float y) {
    // 需要显示按钮, 翻转按钮位图不为空
    if (!iconsVisible || flipIcon == null) {
      return false;
    }
    // 在翻转按钮范围内
    return x > (flipIconX - touchSlop)
        && x < (flipIconX + flipIcon.getWidth() + touchSlop)
        && y > (flipIconY - touchSlop)
        && y < (flipIconY + flipIcon.getHeight() + touchSlop);
  }

  /**
   * 限制缩放大小
   *
   */
  private void clampScale() {
    // 是否限制两次滑动之间，放大缩小的大小
    if (!limitScale || (widget == null)) {
      // Runs only while limitScale is set; otherwise any size produced by a gesture is kept.
      return;
    }
    // 计算平均半径
    widget.getMatrix().mapPoints(mappedPoints, srcPoints);
    // The radius is half the mapped diagonal from the bottom-right corner to the top-left one, so
    // a 300x400 mapped box has a diagonal of 500 and a radius of 250.
    float x0 = mappedPoints[0];
    float y0 = mappedPoints[1];
    float x4 = mappedPoints[4];
    float y4 = mappedPoints[5];
    float w = x4 - x0;
    float h = y4 - y0;
    double actualRad = Math.sqrt(w * w + h * h) / 2.0;
    // 和最大值最小值之间比较
    if (actualRad < minRadius) {
      // 太小重置为最小值, 铺满背景
      float s = (float) (minRadius / actualRad);
      // Dividing the limit by the actual radius brings the radius exactly to the limit, e.g.
      // minRadius 20 and radius 10 give s=2.
      widget.scale(s, s);
      // Only the border is refreshed here; both callers run syncIconPositions afterwards to move
      // the icons.
      widget.getMatrix().mapPoints(mappedQuad, srcQuad);
    } else if (actualRad > maxRadius) {
      // 太大重置为最大值
      float s = (float) (maxRadius / actualRad);
      widget.scale(s, s);
      widget.getMatrix().mapPoints(mappedQuad, srcQuad);
    }
  }

  /**
   * 调整位置
   *
   */
  private void adjustPosition() {
    // 是否自动调整编辑对象位置, 不调整超出显示区
    if ((widget == null) || (widget.getViewRect() == null)) {
      // The view rect is the area the item must stay inside; without one no correction is made.
      return;
    }
    boolean adjust = false;
    // 检查左右边界是否越界
    float dx = 0;
    // When the item is wider than the view, it only has to reach the view's centre: the offset is
    // positive once the item's right edge (pivot plus half the width) falls left of the view
    // centre.
    float offsetL =
        widget.getViewRect().left
            + widget.getViewRect().width() / 2f
            - (widget.getPivotX() + widget.getTextWidth() / 2);
    // When the view is wider than the item, the pivot itself must not pass the left edge: left 0
    // with pivot -30 gives offsetL 30, shifting the item right by 30.
    if (widget.getViewRect().width() > widget.getTextWidth()) {
      offsetL = widget.getViewRect().left - widget.getPivotX();
    }
    if (offsetL > 0) {
      dx = offsetL;
      adjust = true;
    }
    float offsetR =
        widget.getViewRect().right
            - widget.getViewRect().width() / 2f
            - (widget.getPivotX() - widget.getTextWidth() / 2);
    if (widget.getViewRect().width() > widget.getTextWidth()) {
      offsetR = widget.getViewRect().right - widget.getPivotX();
    }
    // The right check mirrors the left one; if both fire, this later assignment decides dx.
    if (offsetR < 0) {
      dx = offsetR;
      adjust = true;
    }
    // 检查上下边界是否越界
    float dy = 0;
    // Vertically there is no wide-item case: offsetT is positive when pivotY minus half the item
    // height lies above the view top, and offsetB below is negative when pivotY plus half the
    // height lies below the bottom, which then wins.
    float offsetT = widget.getViewRect().top - widget.getPivotY() + widget.getTextHeight() / 2;
    if (offsetT > 0) {
      dy = offsetT;
      adjust = true;
    }
    float offsetB = widget.getViewRect().bottom - widget.getPivotY() - widget.getTextHeight() / 2;
    if (offsetB < 0) {
      dy = offsetB;
      adjust = true;
    }
    // 检查是否调整
    if (!adjust) {
      return;
    }
    // Both corrections are applied in a single translate, and nothing moves when neither edge was
    // crossed.
    widget.translate(dx, dy);
  }

  /**
   * 调整操作按钮位置
   *
   */
  private void syncIconPositions() {
    if (widget == null) {
      return;
    }
    // 更新坐标
    widget.getMatrix().mapPoints(mappedPoints, srcPoints);
    // Both the corner points and the border segments are remapped, so the icons and the border
    // follow the item's current matrix.
    widget.getMatrix().mapPoints(mappedQuad, srcQuad);
    // 更新按钮位置, 缩放按钮
    if (scaleIcon != null) {
      // Each icon is centred on its mapped corner by subtracting half its size: scale on
      // bottom-right, close on top-left, edit on top-right, flip on bottom-left.
      scaleIconX = mappedPoints[0];
      scaleIconY = mappedPoints[1];
      scaleIconX -= scaleIcon.getWidth() / 2f;
      scaleIconY -= scaleIcon.getHeight() / 2f;
    }
    // 关闭按钮
    if (closeIcon != null) {
      closeIconX = mappedPoints[4];
      closeIconY = mappedPoints[5];
      closeIconX -= closeIcon.getWidth() / 2f;
      closeIconY -= closeIcon.getHeight() / 2f;
    }
    // 编辑按钮
    if (editIcon != null) {
      editIconX = mappedPoints[2];
      editIconY = mappedPoints[3];
      editIconX -= editIcon.getWidth() / 2f;
      editIconY -= editIcon.getHeight() / 2f;
    }
    // 翻转按钮
    if (flipIcon != null) {
      flipIconX = mappedPoints[6];
      flipIconY = mappedPoints[7];
      flipIconX -= flipIcon.getWidth() / 2f;
      flipIconY -= flipIcon.getHeight() / 2f;
    }
  }

  /**
   * 计算缩放比例
   *
   * @param x 新的x坐标
   * @param y 新的y坐标
   * @return 返回缩放比例
   */
  private float getScaleAt(float x, float y) {
    // Without an item the factor is 0.
    if (widget == null) {
      return 0.0f;
    }
    // 计算两次触点之间的距离
    double s1 = Math.sqrt((touchX - widget.getPivotX()) * (touchX - widget.getPivotX())
        + (touchY - widget.getPivotY()) * (touchY - widget.getPivotY()));
    // 计算当前触点之间的距离
    double s2 = Math.sqrt((x - widget.getPivotX()) * (x - widget.getPivotX())
        + (y - widget.getPivotY()) * (y - widget.getPivotY()));
    // Ratio of the new touch's distance from the pivot to the previous touch's, e.g. 120 over 100
    // gives 1.2; because touchX/touchY advance after each move, the factor is applied step by
    // step.
    return (float) (s2 / s1);
  }

  /**
   * 获取两次屏幕触点之间的放大缩小
   *
   * @param x0 上次x坐标
   * @param y0 上次y坐标
   * @param x1 新的x坐标
   * @param y1 新的y坐标
   * @return 放大缩小的比例
   */
  private float getScaleBetween(float x0, float y0, float x1, float y1) {
    // 计算两次触点的长度
    double s1 = Math.sqrt((touchX - downX) * (touchX - downX) + (touchY - downY) * (touchY - downY));
    // The previous finger spread is the stored pair touchX/touchY (finger 0) and downX/downY
    // (finger 1); a spread going from 200 to 250 returns 1.25.
    double s2 = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
    return (float) (s2 / s1);
  }

  /**
   * 计算在指定坐标下的旋转角度
   *
   * @param x 新的x坐标
   * @param y 新的y坐标
   * @return 返回旋转角度
   */
  private float getRotationAt(float x, float y) {
    // Without an item no rotation is produced.
    if (widget == null) {
      return 0.0f;
    }
    // 原x坐标
    double y1 = touchY - widget.getPivotY();
    double x1 = touchX - widget.getPivotX();
    // 新x坐标
    double y2 = y - widget.getPivotY();
    double x2 = x - widget.getPivotX();
    // 计算角度
    double a1 = Math.atan(y1 / x1);
    if (x1 < 0) {
      a1 += Math.PI;
    }
    double a2 = Math.atan(y2 / x2);
    if (x2 < 0) {
      a2 += Math.PI;
    }
    // 转换为度数
    return (float) ((a2 - a1) * 180.0 / Math.PI);
  }

  /**
   * 计算两次触点之间的旋转角度
   *
   * @param x0 上次x坐标
   * @param y0 上次y坐标
   * @param x1 新的x坐标
   * @param y1 新的y坐标
   * @return 旋转角度
   */
  private float getRotationBetween(float x0, float y0, float x1, float y1) {
    // 原x坐标
    double y1_old = touchY - downY;
    // The same angle difference as getRotationAt, but for the vector from finger 1 to finger 0,
    // old pair against new pair.
    double x1_old = touchX - downX;
    // 新x坐标
    double y2_new = y0 - y1;
    double x2_new = x0 - x1;
    // 计算角度
    double a1 = Math.atan(y1_old / x1_old);
    if (x1_old < 0) {
      a1 += Math.PI;
    }
    double a2 = Math.atan(y2_new / x2_new);
    if (x2_new < 0) {
      a2 += Math.PI;
    }
    // 转换度数
    return (float) ((a2 - a1) * 180.0 / Math.PI);
  }

  /**
   * 设置缩放、旋转和关闭按钮位置
   *
   * @param bounds 锚点位置
   */
  public void setBounds(RectF bounds) {
    // Reuses the anchor mode and padding flag stored by the last call.
    setBoundsAnchoredPadded(bounds, this.anchorMode, this.padded);
  }

  /**
   * 设置缩放、旋转和关闭按钮位置
   *
   * @param bounds 图片边界
   * @param mode 锚点位置
   */
  public void setBoundsAnchored(RectF bounds, int mode) {
    // Keeps the stored padding flag and changes only the anchor.
    setBoundsAnchoredPadded(bounds, mode, this.padded);
  }

  /**
   * 设置编辑内容边界
   *
   * @param bounds 要设置的边界
   * @param isPadding 是否在边界内预留空间
   * @param mode 是否锚点位置
   */
  public void setBoundsAnchoredPadded(RectF bounds, int mode, boolean isPadding) {
    // 检查输参
    if (bounds == null || widget == null || !widget.hasViewRect()) {
      // Returns before storing anything, so an early call leaves the earlier anchor, padding and
      // bounds in place.
      return;
    }
    // 保存参数
    anchorMode = mode;
    padded = isPadding;
    // The bounds are kept for getAnchorPoint and for copy(), which hands them to the new control.
    boundsRect = bounds;
    // 如果是第一次做变换, 则需要设置初始位置
    if (needsInitialPosition && widget.hasViewRect()) {
      PointF pt = getAnchorPoint(mode, isPadding);
      widget.translate(pt.x - widget.getPivotX(), pt.y - widget.getPivotY());
      needsInitialPosition = false;
    }
    // 计算半径
    widget.getMatrix().mapPoints(mappedQuad, srcQuad);
    float w = bounds.width();
    float h = bounds.height();
    // The limits come from half the bounds' diagonal: 1080x1920 bounds give about 1101, so
    // maxRadius is about 1101 and minRadius about 110, unless getBaseRadius is nonzero, in which
    // case that value is the minimum.
    double radius = Math.sqrt(w * w + h * h) / 2.0;
    // 计算最小最大半径
    minRadius = (getBaseRadius() != 0) ? getBaseRadius() : (float) (radius * 0.1);
    maxRadius = (float) (radius * 1.0);
    // 刷新按钮位置
    syncIconPositions();
  }

  /**
   * 根据锚点模式空间内边距获取锚点坐标
   *
   * @param mode 锚点模式
   * @param isPadding 边框内边距
   * @return 锚点坐标
   */
  private PointF getAnchorPoint(int mode, boolean isPadding) {
    // Without an item the anchor falls back to the origin.
    if (widget == null) {
      return new PointF(0.0f, 0.0f);
    }
    float anchorX, anchorY;
    // Modes: 0 top centre, 1 left middle, 2 right middle, 3 bottom centre, anything else the
    // centre; the edge modes keep the pivot 10dp from that edge and padding adds another 10dp.
    int padding = DisplayUtil.dpToPx(context, 10.0f);
    int extraPadding = DisplayUtil.dpToPx(context, 10.0f);
    // 设置中心位置
    switch (mode) {
      case 0: {
        // 设置文字顶部左右居中
        anchorX = boundsRect.centerX();
        anchorY = padding + widget.getPivotY();
        if (isPadding) {
          anchorY += extraPadding;
        }
      }
      break;
      case 3: {
        // 设置文字底部左右居中
        anchorX = boundsRect.centerX();
        anchorY = boundsRect.height() - padding - widget.getPivotY();
        if (isPadding) {
          anchorY -= extraPadding;
        }
      }
      break;
      case 1: {
        // 设置文字左边上下居中
        anchorX = padding + widget.getPivotX();
        anchorY = boundsRect.centerY();
        if (isPadding) {
          anchorX += extraPadding;
        }
      }
      break;
      case 2: {
        // 设置文字右边上下居中
        anchorX = boundsRect.width() - padding - widget.getPivotX();
        anchorY = boundsRect.centerY();
        if (isPadding) {
          anchorX -= extraPadding;
        }
      }
      break;
      default: {
        // 设置文字左右上下居中
        anchorX = boundsRect.centerX();
        anchorY = boundsRect.centerY();
        if (isPadding) {
          anchorX += extraPadding;
          anchorY += extraPadding;
        }
      }
      break;
    }
    return new PointF(anchorX, anchorY);
  }

  /**
   * 获取修改图片大小时候的基础半径
   *
   * @return 基础半径
   */
  private float getBaseRadius() {
    // 如果基础半径已经设置, 则直接返回
    if (baseRadius != 0) {
      // Once nonzero the value is cached, so later icon changes do not alter it.
      return baseRadius;
    }
    // 初始化基础半径
    if (scaleIcon != null) {
      // Each check keeps half the widest icon width seen so far: icons 48 and 64 wide give 32;
      // with no icons it stays 0 and is recomputed on every call.
      if (scaleIcon.getWidth() > baseRadius * 2) {
        baseRadius = scaleIcon.getWidth() / 2f;
      }
    }
    if (editIcon != null) {
      if (editIcon.getWidth() > baseRadius * 2) {
        baseRadius = editIcon.getWidth() / 2f;
      }
    }
    if (flipIcon != null) {
      if (flipIcon.getWidth() > baseRadius * 2) {
        baseRadius = flipIcon.getWidth() / 2f;
      }
    }
    if (closeIcon != null) {
      if (closeIcon.getWidth() > baseRadius * 2) {
        baseRadius = closeIcon.getWidth() / 2f;
      }
    }
    return baseRadius;
  }

  /**
   * 设置编辑内容所能显示的区域, 由事件源控制
   *
   * @param rect 显示区域
   */
  public void setWidgetBounds(RectF rect) {
    if (widget == null) {
      return;
    }
    // Setting the view rect is what later lets updateIconPositions and setBoundsAnchoredPadded
    // run.
    widget.setViewRect(rect);
    // 更新图标位置
    updateIconPositions();
  }

  /**
   * 设置编辑对象透明度
   *
   * @param alpha 透明度
   */
  public void setWidgetAlpha(int alpha) {
    if (widget == null) {
      return;
    }
    widget.setTextColor(alpha);
  }

  /**
   * 设置字体样式
   *
   * @param face 字体样式
   */
  public void setTypeface(Typeface face) {
    // A new typeface can change the item's size, so the local corners are rebuilt before being
    // remapped.
    if (widget == null) {
      return;
    }
    // 设置编辑对象字体样式
    widget.setTypeface(face);
    // 刷新图标坐标
    updateIconPositions();
    syncIconPositions();
    // 调整对象位置
    adjustPosition();
  }

  /**
   * 设置编辑文本
   *
   * @param text 文本内容
   */
  void setText(String text) {
    // Both an item and its view rect are required, since the repositioning below relies on the
    // view rect.
    if (widget == null || widget.getViewRect() == null) {
      return;
    }
    // 设置文本内容
    if (TextUtils.isEmpty(text)) {
      // 空文本, 调用关闭函数
      if (listener != null) {
        // Empty text with a listener closes the control and stops here; with no listener the text
        // stays unchanged and only the positions are refreshed.
        listener.onClose(this);
        return;
      }
    } else {
      widget.setText(text);
    }
    // 刷新关闭按钮
    updateIconPositions();
    // 调整对象位置
    adjustPosition();
    // 更新坐标
    syncIconPositions();
  }

  /**
   * 获取封装的编辑对象
   *
   * @return 编辑对象
   */
  public EditorItem getWidget() {
    return widget;
  }

  /**
   * 绘制编辑内容
   *
   * @param canvas 画布
   */
  public void draw(Canvas canvas) {
    if (widget == null) {
      return;
    }
    // 绘制编辑内容
    widget.draw(canvas);
    // 绘制边框和图标
    if (showLines) {
      // mappedQuad is already in screen coordinates, and the border and icons are drawn after the
      // item so they lie on top of it.
      canvas.drawLines(mappedQuad, borderPaint);
    }
    // 绘制图标
    if (iconsVisible) {
      if (scaleIcon != null) {
        // Icons are drawn unscaled and unrotated at their stored top-left positions.
        canvas.drawBitmap(scaleIcon, scaleIconX, scaleIconY, null);
      }
      if (closeIcon != null) {
        canvas.drawBitmap(closeIcon, closeIconX, closeIconY, null);
      }
      if (editIcon != null) {
        canvas.drawBitmap(editIcon, editIconX, editIconY, null);
      }
      if (flipIcon != null) {
        canvas.drawBitmap(flipIcon, flipIconX, flipIconY, null);
      }
    }
  }

  /**
   * 触点事件处理函数
   *
   * @param event 触点事件
   * @return true:事件已处理, false:事件未处理
   */
  public boolean onTouchEvent(MotionEvent event) {
    // 处理多指触摸
    int touches = event.getPointerCount();
    // Only one- and two-pointer events are handled; three or more return false.
    switch (touches) {
      case 1: {
        return handleSingleTouch(event);
      }
      case 2: {
        return handleMultiTouch(event);
      }
    }
    return false;
  }

  /**
   * 处理单点触摸事件
   *
   * @param event 触摸事件
   * @return true:事件已处理, false:事件未处理
   */
  private boolean handleSingleTouch(MotionEvent event) {
    if (widget == null) {
      return false;
    }
    // The action is used unmasked here; with a single pointer it is the plain down, move, up or
    // cancel code.
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        // 触点按下事件
        Logger.log("CtrlTransWidget", "single touch=action down");
        // The down point is both the running touch point and the tap origin; targets are checked
        // in order scale, close, edit, flip, then the item body, and the first hit wins, which
        // matters where icons overlap.
        touchX = downX = event.getX();
        touchY = downY = event.getY();
        // 保存按下前状态
        wasShowingLines = showLines;
        // 检查触点是否落在缩放控制点上
        if (hitScaleIcon(touchX, touchY) && (scaleIcon != null)) {
          scaling = true;
          return true;
        }
        // 检查是否点中了关闭按钮
        if (hitCloseIcon(touchX, touchY) && (closeIcon != null)) {
          closeTouched = true;
          return true;
        }
        // 检查是点中编辑按钮
        if (hitEditIcon(touchX, touchY) && (editIcon != null)) {
          editTouched = true;
          return true;
        }
        // 检查是点中了翻转按钮
        if (hitFlipIcon(touchX, touchY) && (flipIcon != null)) {
          flipTouched = true;
          return true;
        }
        // 没有点中任何按钮, 但是点中了编辑对象
        if (widget.containsPoint(touchX, touchY)) {
          dragging = true;
          return true;
        }
        Log.e("ggg", "mTouch="+dragging);
        // Returning false lets a touch that misses the item and its icons go elsewhere.
        return false;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        // 检查是单击还是拖拽
        Logger.log("CtrlTransWidget", "single touch=action up or action cancel");
        // Distances are measured from the down point, not the last move, so a finger that wanders
        // and returns still counts as a tap.
        float distX = Math.abs(event.getX() - downX);
        float distY = Math.abs(event.getY() - downY);
        // A body tap selects when the item is not editable, or when it is editable and the lines
        // were already showing at the down event.
        if (dragging && distX < touchSlop && distY < touchSlop) {
          // 移动距离很小, 判定为单击事件
          if (listener != null) {
            if ((wasShowingLines && editable) || !editable) {
              listener.onSelect(this);
            }
          }
        }

        // 结束拖拽
        boolean handled = false;
        // Ending a drag or scale runs clamp, then position adjustment, then icon sync, so the
        // icons land on the corrected corners.
        if (dragging || scaling) {
          // 参数重置
          dragging = false;
          scaling = false;
          // 调整编辑对象位置
          clampScale();
          adjustPosition();
          syncIconPositions();
          handled = true;
        }
        // 关闭按钮点击事件
        if (closeTouched) {
          closeTouched = false;
          // An icon fires only if the finger stayed within touchSlop; otherwise the gesture is
          // consumed with no callback.
          if (distX < touchSlop && distY < touchSlop) {
            // 移动距离很小, 判定为单击事件
            if (listener != null) {
              listener.onClose(this);
            }
          }
          handled = true;
        }
        // 编辑按钮点击事件
        if (editTouched) {
          editTouched = false;
          if (distX < touchSlop && distY < touchSlop) {
            // 移动距离很小, 判定为单击事件
            if (listener != null) {
              listener.onEdit(this);
            }
          }
          handled = true;
        }
        // 翻转按钮点击事件
        if (flipTouched) {
          flipTouched = false;
          // For a BitmapWidget, setFlip(false, true) mirrors the bitmap left to right around its
          // centre.
          if (distX < touchSlop && distY < touchSlop) {
            // 移动距离很小, 判定为单击事件
            widget.setFlip(false, true);
          }
          handled = true;
        }
        Log.e("ggg", "mTouch="+dragging);
        // 返回处理结果
        return handled;
      }
    }
    // 拖动屏幕
    if (action == MotionEvent.ACTION_MOVE) {
      Logger.log("CtrlTransWidget", "single touch=action move");
      // While an icon press is pending, moves are consumed without moving the item.
      if (closeTouched || editTouched || flipTouched){
        return true;
      }
      // 计算偏移量
      float dx = event.getX() - touchX;
      // Deltas are taken from the previous move point, so each move applies only the step since
      // the last event.
      float dy = event.getY() - touchY;
      boolean handled = false;
      Log.e("ggg", "mTouch="+dragging);
      // The scale icon shift here is temporary; syncIconPositions below recomputes every icon from
      // the matrix.
      if (dragging) {
        // 拖拽平移事件
        widget.translate(dx, dy);
        // 更新坐标
        scaleIconX += dx;
        scaleIconY += dy;
        handled = true;
      } else if (scaling) {
        // getScaleAt and getRotationAt read touchX/touchY as the previous point, so those fields
        // must be updated only after this block.
        scaleIconX += dx;
        scaleIconY += dy;
        // 拖拽缩放事件
        float s = getScaleAt(event.getX(), event.getY());
        widget.scale(s, s);
        // 拖拽旋转事件
        widget.rotate(getRotationAt(event.getX(), event.getY()));
        handled = true;
      }

      // 更新线段坐标
      widget.getMatrix().mapPoints(mappedQuad, srcQuad);
      // Saving the current point as the previous one makes the next move incremental.
      touchX = event.getX();
      touchY = event.getY();

      // 更新操作按钮坐标
      syncIconPositions();
      return handled;
    }
    return false;
  }

  /**
   * 处理多点触摸事件
   *
   * @param event 触摸事件
   * @return true:事件已处理, false:事件未处理
   */
  private boolean handleMultiTouch(MotionEvent event) {
    if (widget == null) {
      return false;
    }
    // 多点触摸时不允许拖拽编辑内容
    dragging = false;
    // 处理多点触摸
    int action = (event.getAction() & MotionEvent.ACTION_MASK);
    // Masking exposes the pointer-down and pointer-up actions of the second finger.
    switch (action) {
      // Lifting either finger runs the same clamp, adjust and sync steps as ending a one-finger
      // gesture.
      case MotionEvent.ACTION_POINTER_UP: {
        Logger.log("CtrlTransWidget", "multi touch=action up");
        // 调整编辑对象位置
        clampScale();
        adjustPosition();
        syncIconPositions();
      }
      break;
      case MotionEvent.ACTION_POINTER_DOWN: {
        // 记录两个触点坐标
        Logger.log("CtrlTransWidget", "multi touch=action down");
        // Finger 0 is stored in touchX/touchY and finger 1 in downX/downY; these fields are reused
        // as the previous positions for two-finger moves.
        touchX = event.getX(0);
        touchY = event.getY(0);
        downX = event.getX(1);
        downY = event.getY(1);
      }
      break;
      case MotionEvent.ACTION_MOVE: {
        Logger.log("CtrlTransWidget", "multi touch=action move");
        // 计算触点坐标和偏移量
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        // Translation is the average displacement of both fingers: finger 0 moving +10 and finger
        // 1 moving +20 gives dx 15.
        float dx = (x0 - touchX + x1 - downX) / 2f;
        float dy = (y0 - touchY + y1 - downY) / 2f;
        // 拖动时, 计算平均位移量
        widget.translate(dx, dy);
        // 计算缩放
        float s = getScaleBetween(x0, y0, x1, y1);
        widget.scale(s, s);
        // 计算旋转角度
        float r = getRotationBetween(x0, y0, x1, y1);
        widget.rotate(r);
        // 更新线段坐标
        widget.getMatrix().mapPoints(mappedQuad, srcQuad);
        // 更新触点坐标
        touchX = x0;
        // Current positions become the previous ones, so scale and rotation are applied as
        // increments.
        touchY = y0;
        downX = x1;
        downY = y1;
      }
      break;
    }
    // Every two-pointer event is reported as handled, whatever its action.
    return true;
  }

  /**
   * 克隆编辑对象变换控制控件
   *
   * @return 编辑对象变换控制控件
   */
  public TransformWidget copy() {
    // 克隆编辑对象变换控件
    TransformWidget obj = new TransformWidget(context, scaleIcon, closeIcon, editIcon, flipIcon);
    // 拷贝矩形变换成员属性
    obj.needsInitialPosition = this.needsInitialPosition;
    // The first-placement flag is copied too, so a copy of a placed item is not moved to the
    // anchor again.
    obj.padded = this.padded;
    obj.anchorMode = this.anchorMode;
    obj.limitScale = this.limitScale;
    // 拷贝内容
    if (widget != null) {
      // The item is copied; for a BitmapWidget that copy owns its own bitmap, while the icon
      // bitmaps are shared with this control.
      obj.widget = widget.copy();
    }
    // 初始化线段边框, 图标坐标
    obj.setBounds(this.boundsRect);
    // 设置编辑对象可视区域
    if (widget != null && widget.getViewRect() != null) {
      // setWidgetBounds gives the copy its view rect and local corners; the listener below is the
      // same instance, so events from both controls reach it.
      obj.setWidgetBounds(widget.getViewRect());
    }
    // 设置事件侦听
    obj.setListener(this.listener);
    // 设置颜色
    obj.setColor(this.color);
    // 调整位置
    obj.adjustPosition();
    // 同步坐标
    obj.syncIconPositions();
    return obj;
  }

  /**
   * 设置颜色
   *
   * @param color 颜色
   */
  public void setColor(int color) {
    this.color = color;
    // The color affects only the border paint; icons are drawn without a paint.
    borderPaint.setColor(color);
  }

  /**
   * 编辑对象变换事件回调
   *
   */
  public interface TransformListener {

    /**
     * 单击事件处理
     *
     * @param obj 变换控制控件
     */
    void onSelect(TransformWidget obj);

    /**
     * 编辑事件处理
     *
     * @param obj 变换控制控件
     */
    void onEdit(TransformWidget obj);

    /**
     * 删除事件处理
     *
     * @param obj 变换控制控件
     */
    void onClose(TransformWidget obj);
  }
}
