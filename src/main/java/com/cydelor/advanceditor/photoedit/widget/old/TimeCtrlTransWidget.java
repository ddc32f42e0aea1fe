/*
 * A time-widget form of CtrlTransWidget that places itself by an anchor index instead of centring.
 * It keeps its own point arrays, icon positions and bounds rather than going through
 * StickEnhance. updateContentRect gives the content rectangle to the editor and fills the
 * unmapped corner and centre points. setBounds or setBoundsWithAnchor stores the bounds, moves the
 * editor to the anchor on the first successful call, derives the radius limits and maps the points
 * through the editor matrix. Every step returns early when the editor is missing or not ready, and
 * clone and copyWidget both rebuild the widget field by field through copyTimeWidget.
 */
package com.cydelor.advanceditor.photoedit.widget.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.cydelor.common.utils.DensityUtils;

/**
 * 时间控件使用的可拖动控件<br>
 * 使用时候的注意事项:<br>
 * 1. 在使用之前应该调用 setBounds 设置边界范围, 首次设置时按锚点确定位置<br>
 * 2. 锚点: 0 上, 1 左, 2 右, 3 下, 其他为居中<br>
 */
public class TimeCtrlTransWidget extends CtrlTransWidget {

    /**
     * These private fields share names with private fields of the base class (context, bounds,
     * selected, locked and others) but are separate variables, read only by this class's methods.
     */
    private Context context = null;

    private int padding = 0; // 边框 padding
    private boolean showTop = false;
    private boolean showBottom = false;
    private boolean showLeft = false;
    private boolean showRight = false;
    private boolean dirty = false;

    private Bitmap topBitmap = null; // 右下角图标
    private float topX = 0; // 图标绘制位置
    private float topY = 0;
    private Bitmap bottomBitmap = null; // 左上角图标
    private float bottomX = 0;
    private float bottomY = 0;
    private Bitmap leftBitmap = null; // 右上角图标
    private float leftX = 0;
    private float leftY = 0;
    private Bitmap rightBitmap = null; // 左下角图标
    private float rightX = 0;
    private float rightY = 0;

    /** 画笔相关设置 */
    private Paint borderPaint = null;

    private boolean visible = false;
    private boolean selected = false;
    private boolean dragging = false;
    private boolean rotating = false;
    /** 是否需要按锚点重新定位 <br> */
    private boolean needsReposition = true;
    private boolean locked = false;
    /** 活动边界 <br> **/
    private RectF bounds = null;
    protected StickEnhance.Listener listener = null;

    /** 四个角点和中心点<br> **/
    private float[] outlinePoints = new float[10];
    /** 变换后的控制点变量<br> **/
    private float[] mappedOutlinePoints = new float[10];
    /**
     * 四个角点坐标, 按两种顺序各存一份<br>
     */
    private float[] matrixPoints = new float[16];
    private float[] mappedMatrixPoints = new float[16]; // 变换后的角点

    private float timeMaxRadius; // 边界对角线的一半
    private float timeMinRadius; // 图标一半宽度, 没有图标时为对角线一半的 0.1 倍

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyTimeWidget();
    }

    @Override
    protected CtrlTransWidget copyWidget() {
        return copyTimeWidget();
    }

    public TimeCtrlTransWidget(Context context) {
        // The one-argument base constructor creates neither an editor nor a StickEnhance, so the
        // editor-dependent methods below return early until editor is assigned.
        super(context);
        this.context = context;
        initDefaults();
    }

    /**
     * 设置默认参数 <br>
     */
    public void initDefaults() {
        padding = DensityUtils.dp2px(context, 10f);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE); // 空心矩形结构
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(0xFFFFFFFF);
        // 默认居中
        anchorIndex = 4;
        mirrored = false;
    }

    /**
     * 根据编辑器的宽高更新控制图标的初始位置<br>
     */
    @Override
    protected void updateSticker() {
        // Returns without touching any point when the editor is absent or not ready, so earlier
        // values stay in place.
        if (editor == null || !editor.isReady()) {
            return;
        }
        float w = editor.getWidth();
        float h = editor.getHeight();
        int topw;
        int toph;
        if (topBitmap != null) {
            topw = topBitmap.getWidth();
            toph = topBitmap.getHeight();
            // 移到右下角并偏移图标的一半
            topX = w - topw / 2f;
            topY = h - toph / 2f;
        }
        int w2, h2;
        if (bottomBitmap != null) {
            w2 = bottomBitmap.getWidth();
            h2 = bottomBitmap.getHeight();
            bottomX = -w2 / 2f;
            bottomY = -h2 / 2f;
        }
        if (leftBitmap != null) {
            w2 = leftBitmap.getWidth();
            h2 = leftBitmap.getHeight();
            leftX = -w2 / 2f;
            leftY = -h2 / 2f;
        }
        if (rightBitmap != null) {
            w2 = rightBitmap.getWidth();
            h2 = rightBitmap.getHeight();
            rightX = -w2 / 2f;
            rightY = -h2 / 2f;
        }
        // 四个角点: 右下, 右上, 左上, 左下, 以及中心点
        outlinePoints[0] = w;
        outlinePoints[1] = h;
        outlinePoints[2] = w;
        outlinePoints[3] = 0;
        outlinePoints[4] = 0;
        outlinePoints[5] = 0;
        outlinePoints[6] = 0;
        outlinePoints[7] = h;
        outlinePoints[8] = w / 2f;
        outlinePoints[9] = h / 2f;
        // The corners are stored twice: first in outlinePoints order, then as bottom-right,
        // bottom-left, top-left, top-right. The centre pair 8–9 is not copied.
        matrixPoints[0] = matrixPoints[8] = outlinePoints[0];
        matrixPoints[1] = matrixPoints[9] = outlinePoints[1];
        matrixPoints[2] = matrixPoints[14] = outlinePoints[2];
        matrixPoints[3] = matrixPoints[15] = outlinePoints[3];
        matrixPoints[4] = matrixPoints[12] = outlinePoints[4];
        matrixPoints[5] = matrixPoints[13] = outlinePoints[5];
        matrixPoints[6] = matrixPoints[10] = outlinePoints[6];
        matrixPoints[7] = matrixPoints[11] = outlinePoints[7];
    }

    /**
     * 限定范围边界防止控件超出活动范围<br>
     */
    @Override
    protected void clampToBounds() {
        if (editor == null || editor.getContentRect() == null) {
            return;
        }
        float dx = 0, dy = 0;
        boolean clampX = false, clampY = false;
        // Compares the content centre with the widget's right edge (centre plus half the display
        // width). A positive result means the whole widget lies left of the content centre, and dx
        // moves it until its right edge reaches that centre; for content 0–100, display width 200
        // and centre −80, dx is 50 − 20 = 30. When the content is wider than the widget, the
        // content's left edge is compared with the widget centre instead.
        float dlb = editor.getContentRect().left + editor.getContentRect().width() / 2 - (editor.getCenterX() + editor.getDisplayWidth() / 2);
        if (editor.getContentRect().width() > editor.getDisplayWidth()) { // 边界比控件宽时直接按左边界判断
            dlb = editor.getContentRect().left - editor.getCenterX();
        }
        if (dlb > 0) {
            dx = dlb;
            clampX = true;
        }
        // This mirrors the left check and runs after it, so when both fire this dx replaces the
        // earlier one.
        dlb = editor.getContentRect().right - editor.getContentRect().width() / 2 - (editor.getCenterX() - editor.getDisplayWidth() / 2);
        if (editor.getContentRect().width() > editor.getDisplayWidth()) { // 边界比控件宽时直接按右边界判断
            dlb = editor.getContentRect().right - editor.getCenterX();
        }
        if (dlb < 0) {
            dx = dlb;
            clampX = true;
        }
        // Vertically the whole widget is kept inside. This check compares content top with the
        // widget's top edge and shifts down by the gap; for top 0, centreY 30 and display height
        // 100, dy = 20. The bottom check then shifts up when the bottom edge passes the content
        // bottom, and it wins if both apply.
        dlb = editor.getContentRect().top - editor.getCenterY() + editor.getDisplayHeight() / 2;
        if (dlb > 0) {
            dy = dlb;
            clampY = true;
        }
        dlb = editor.getContentRect().bottom - editor.getCenterY() - editor.getDisplayHeight() / 2;
        if (dlb < 0) {
            dy = dlb;
            clampY = true;
        }
        if (clampX || clampY) {
            editor.translate(dx, dy);
        }
    }

    /**
     * 用编辑器当前的矩阵刷新各个点和图标的位置<br>
     */
    @Override
    protected void refreshMatrix() {
        if (editor == null) {
            return;
        }
        // Each icon's draw origin is its mapped corner minus half its size; a 48px icon on a
        // corner mapped to (300, 200) is drawn from (276, 176).
        editor.getMatrix().mapPoints(mappedOutlinePoints, outlinePoints);
        editor.getMatrix().mapPoints(mappedMatrixPoints, matrixPoints);
        if (topBitmap != null) {
            topX = mappedOutlinePoints[0];
            topY = mappedOutlinePoints[1];
            // 减一半的图标宽度
            float w = (topBitmap.getWidth() / 2f);
            float h = (topBitmap.getHeight() / 2f);
            topX -= w;
            topY -= h;
        }
        if (bottomBitmap != null) {
            bottomX = mappedOutlinePoints[4];
            bottomY = mappedOutlinePoints[5];
            // 减一半的图标宽度
            float w = (bottomBitmap.getWidth() / 2f);
            float h = (bottomBitmap.getHeight() / 2f);
            bottomX -= w;
            bottomY -= h;
        }
        if (leftBitmap != null) {
            leftX = mappedOutlinePoints[2];
            leftY = mappedOutlinePoints[3];
            float w = (leftBitmap.getWidth() / 2f);
            float h = (leftBitmap.getHeight() / 2f);
            leftX -= w;
            leftY -= h;
        }
        if (rightBitmap != null) {
            rightX = mappedOutlinePoints[6];
            rightY = mappedOutlinePoints[7];
            float w = (rightBitmap.getWidth() / 2f);
            float h = (rightBitmap.getHeight() / 2f);
            rightX -= w;
            rightY -= h;
        }

    }

    /**
     * 设定一个边界, 使用当前的锚点和镜像设置<br>
     *
     * @param rect 使用之前必须设定边界
     */
    @Override
    public void setBounds(RectF rect) {
        // Reuses the stored anchor and mirrored flag, which are 4 and false from initDefaults
        // until a call succeeds.
        setBoundsWithAnchor(rect, anchorIndex, mirrored);
    }

    /**
     * 设定一个边界, 首次设定时按锚点定位控件<br>
     *
     * @param rect      边界内容
     * @param index     锚点位置
     * @param mirrored  是否额外偏移一个 padding
     */
    public void setBoundsWithAnchor(RectF rect, int index, boolean mirrored) {
        // On an early return nothing is stored, not the anchor and not the bounds, so later calls
        // still see the previous values.
        if (rect == null || editor == null || !editor.isReady()) {
            return;
        }
        anchorIndex = index;
        this.mirrored = mirrored;
        bounds = rect;

        // Runs once: anchorPoint gives the target centre, and the editor is translated by the
        // target minus its current centre. needsReposition is then cleared, so later bounds
        // changes leave the widget where it is.
        if (needsReposition && editor.isReady()) {
            PointF pos = anchorPoint(index, mirrored);
            editor.translate(pos.x - editor.getCenterX(), pos.y - editor.getCenterY());
            needsReposition = false;
        }
        editor.getMatrix().mapPoints(mappedMatrixPoints, matrixPoints);
        double radius = Math.sqrt(rect.width() * rect.width() + rect.height() * rect.height()) / 2;
        // 至少需要和图标一样大
        timeMinRadius = getHalfIconWidth() != 0 ? getHalfIconWidth() : (float) (0.1 * radius);
        timeMaxRadius = (float) (1.0 * radius);
        refreshMatrix();
    }

    private float halfIconWidth = 0; // 图标一半宽度的缓存

    /**
     * 根据锚点计算控件的位置: 0 上; 1 左; 2 右; 3 下; 其他为居中<br>
     */
    private PointF anchorPoint(int index, boolean mirrored) {
        if (editor == null) {
            return new PointF(0, 0);
        }
        // anchorPoint reads bounds, so bounds must be stored before this runs, as
        // setBoundsWithAnchor does. Top and bottom anchors take their offset from the editor's
        // current centre; left and right use bounds and that centre. mirrored adds a second 10dp.
        // Example: default branch, bounds 0,0,300,400, 10dp as 30px and mirrored gives (180, 230).
        int offsetY = DensityUtils.dp2px(context, 10f); // padding
        int offsetX = DensityUtils.dp2px(context, 10f); // padding
        float posX = 0;
        float posY = 0;
        switch (index) {
            case 0: // 向上
                posX = bounds.centerX();
                posY = editor.getCenterY() + offsetY;
                if (mirrored) {
                    posY += offsetX;
                }
                break;
            case 1: // 向左
                posX = offsetY + editor.getCenterX();
                posY = bounds.centerY();
                if (mirrored) {
                    posX += offsetX;
                }
                break;
            case 2: // 向右
                posX = bounds.width() - offsetY - editor.getCenterX();
                posY = bounds.centerY();
                if (mirrored) {
                    posX -= offsetX;
                }
                break;
            case 3: // 向下
                posX = bounds.centerX();
                posY = bounds.height() - offsetY - editor.getCenterY();
                if (mirrored) {
                    posY -= offsetX;
                }
                break;
            default: // 默认中心点
                posX = bounds.centerX();
                posY = bounds.centerY();
                if (mirrored) {
                    posX += offsetX;
                    posY += offsetX;
                }
                break;
        }
        return new PointF(posX, posY);
    }

    /** 获取图标一半宽度 <br> **/
    private float getHalfIconWidth() {
        // A cached 0 means not computed, so with no icons the scan repeats on every call and
        // returns 0. Otherwise it keeps half of the widest icon; widths 40 and 64 give 32.
        if (halfIconWidth != 0) {
            return halfIconWidth;
        }
        if (topBitmap != null && topBitmap.getWidth() > halfIconWidth * 2) {
            halfIconWidth = topBitmap.getWidth() / 2f;
        }
        if (leftBitmap != null && leftBitmap.getWidth() > halfIconWidth * 2) {
            halfIconWidth = leftBitmap.getWidth() / 2f;
        }
        if (rightBitmap != null && rightBitmap.getWidth() > halfIconWidth * 2) {
            halfIconWidth = rightBitmap.getWidth() / 2f;
        }
        if (bottomBitmap != null && bottomBitmap.getWidth() > halfIconWidth * 2) {
            halfIconWidth = bottomBitmap.getWidth() / 2f;
        }
        return halfIconWidth;
    }

    /**
     * 设定本地图片显示控件的边界<br>
     *
     * @param rect 本地图片显示控件的边界
     */
    public void updateContentRect(RectF rect) {
        if (editor == null) {
            return;
        }
        editor.setContentRect(rect);
        updateSticker();
    }

    /**
     * Copy一个用于复制操作<br>
     *
     * @return 复制出的控件
     */
    protected TimeCtrlTransWidget copyTimeWidget() {
        TimeCtrlTransWidget tWidget = new TimeCtrlTransWidget(context);
        // The copy shares these bitmap references and inherits needsReposition, so a copy of a
        // widget that is already anchored is not moved to the anchor again.
        tWidget.topBitmap = topBitmap;
        tWidget.leftBitmap = leftBitmap;
        tWidget.rightBitmap = rightBitmap;
        tWidget.bottomBitmap = bottomBitmap;
        tWidget.needsReposition = needsReposition;
        tWidget.mirrored = mirrored;
        tWidget.anchorIndex = anchorIndex;
        tWidget.locked = locked;

        if (editor != null) {
            tWidget.editor = editor.copy();
        }
        // setBounds runs before updateContentRect fills the copy's unmapped points, so its
        // internal refreshMatrix maps still-zero arrays. The refreshMatrix at the end maps the
        // filled points.
        tWidget.setBounds(bounds);

        if (editor != null && editor.getContentRect() != null) {
            tWidget.updateContentRect(editor.getContentRect());
        }

        // 保持颜色一致
        tWidget.setColor(color);
        // Clamping and remapping run last so that the final position and icon points follow the
        // copied editor and content rectangle.
        tWidget.clampToBounds();
        tWidget.refreshMatrix();
        return tWidget;
    }

    private int anchorIndex = 0; // 所在的锚点
    private boolean mirrored = false;
    private int color; // 边框颜色

    public void setColor(int color) {
        // borderPaint must already exist, which initDefaults in the constructor ensures.
        this.color = color;
        borderPaint.setColor(color);
    }

    /**
     * Builder for time widget.
     */
    public static class Builder {

        private Context context = null;
        private RectF rect = null;
        private RectF contentRect = null;
        private int mode = 0;

        private TimeCtrlTransWidget widget = null;

        public Builder(Context context) {
            this.context = context;
            // The widget is constructed at once with the given context; rect and contentRect start
            // as zero-sized rectangles.
            widget = new TimeCtrlTransWidget(context);
            rect = new RectF(0, 0, 0, 0);
            contentRect = new RectF(0, 0, 0, 0);
        }
    }
}
