/*
 * Wraps a Display2 editor (an ImageDisplay over the source bitmap) together with a StickEnhance
 * that tracks where the handle icons sit. setContentRect passes the view rectangle to the editor
 * and resizes the enhancer's point sets. setBounds stores the movement area, centres the editor on
 * the first call, derives the radius limits and remaps the enhancer points through the editor
 * matrix. Copying builds a new widget, gives it a copy of the editor shifted by 50,50, clamps it
 * and remaps it.
 */
package com.cydelor.advanceditor.photoedit.widget.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cydelor.common.ui.editor.ImageDisplay;
import com.cydelor.common.ui.editor.Display2;

/**
 * 可拖动控件的基础实现, 维护图片编辑器、活动边界以及控制图标的位置<br>
 * 使用时候的注意事项:<br>
 * 1. 在使用之前应该调用 setBounds 设置边界范围, 首次设置时居中<br>
 * 2. 复制时调用 clone / copyWidget<br>
 */
public class CtrlTransWidget {

    private Context context = null;

    /**
     * 图片编辑器
     */
    protected Display2 editor = null;

    private boolean selected = false;
    private float minRadius; // 边界对角线一半的 0.05 倍
    private float maxRadius; // 边界对角线的一半

    /**
     * 贴纸的位图, 只是一个引用<br>
     */
    private Bitmap sourceBitmap = null;
    private Bitmap topIcon = null;
    private Bitmap bottomIcon = null;
    private Bitmap leftIcon = null;
    private Bitmap rightIcon = null;

    private boolean pendingUpdate = false;
    private boolean locked = false;
    private boolean firstLayout = true; // 第一次设置布局

    private RectF bounds = null; // 贴纸可以活动范围
    private float[] position = new float[4]; // 记录宽高及两个归零的参数
    private float[] cornerPoints = new float[4];

    private float scaleX = 1.0f, scaleY = 1.0f;

    private StickEnhance stickEnhancer; // 负责控制图标的位置计算

    /**
     * 实现clone接口, 调用内部的copy
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyWidget();
    }

    public CtrlTransWidget(Context context) {
        this.context = context;
    }

    /**
     * A null top icon throws before any state is set. The icons reach setBitmaps in the order top,
     * bottom, left, right, while setBitmaps names its parameters top, left, bottom, right.
     */
    private CtrlTransWidget(Context context, Bitmap topIcon, Bitmap bottomIcon, Bitmap leftIcon, Bitmap rightIcon) {
        if (topIcon == null) {
            throw new NullPointerException();
        }
        this.context = context;
        stickEnhancer = new StickEnhance(this.context);
        stickEnhancer.setBitmaps(topIcon, bottomIcon, leftIcon, rightIcon);
    }

    public CtrlTransWidget(Context context, Bitmap bitmap, Bitmap topIcon, Bitmap bottomIcon, Bitmap leftIcon,
                           Bitmap rightIcon) {
        this(context, topIcon, bottomIcon, leftIcon, rightIcon);
        sourceBitmap = bitmap;
        editor = new ImageDisplay(context, bitmap);
    }

    /**
     * 根据编辑器的宽高更新控制图标的初始位置<br>
     */
    protected void updateSticker() {
        float w = editor.getWidth();
        float h = editor.getHeight();
        stickEnhancer.setSize(w, h);
        // position keeps [width, height, 0, 0]; a 200 by 100 editor gives {200, 100, 0, 0}.
        position[0] = w;
        position[1] = h;
        position[2] = 0;
        position[3] = 0;
    }

    /**
     * 限定范围边界防止控件超出活动范围<br>
     */
    protected void clampToBounds() {
        // Each edge of the content rectangle is compared with the editor centre. When the centre
        // lies outside, the gap back to that edge is passed to translate; for example, left 100
        // and centerX 80 give dX = 20. If the left and right checks both fire, the right one runs
        // last and its dX wins; top and bottom work the same way.
        float dX = 0, dY = 0;
        boolean shouldClamp = false;

        if (editor.getContentRect().left - editor.getCenterX() > 0) {
            shouldClamp = true;
            dX = editor.getContentRect().left - editor.getCenterX();
        }
        if (editor.getContentRect().right - editor.getCenterX() < 0) {
            shouldClamp = true;
            dX = editor.getContentRect().right - editor.getCenterX();
        }
        if (editor.getContentRect().top - editor.getCenterY() > 0) {
            shouldClamp = true;
            dY = editor.getContentRect().top - editor.getCenterY();
        }
        if (editor.getContentRect().bottom - editor.getCenterY() < 0) {
            shouldClamp = true;
            dY = editor.getContentRect().bottom - editor.getCenterY();
        }
        if (shouldClamp) {
            editor.translate(dX, dY);
        }
    }

    /**
     * 用编辑器当前的矩阵刷新StickEnhance里面各个点和图标的位置<br>
     */
    protected void refreshMatrix() {
        // updateBitmapOffsets maps the same points again before placing the icons, so this pair is
        // only meaningful after setSize has filled the points.
        stickEnhancer.mapPoints(editor.getMatrix());
        stickEnhancer.updateBitmapOffsets(editor.getMatrix());
    }

    /**
     * 设定一个边界, 并据此计算最小和最大半径<br>
     *
     * @param rect 活动边界
     */
    public void setBounds(RectF rect) {
        if (rect == null) {
            return;
        }
        bounds = rect;
        if (firstLayout) {
            // 第一次设置时居中
            float dx = (bounds.width() - editor.getWidth()) / 2f;
            float dy = (bounds.height() - editor.getHeight()) / 2f;
            editor.translate(dx, dy);
            firstLayout = false;
        }

        // Half the diagonal: a 300 by 400 rectangle gives 250, so minRadius is 12.5 and maxRadius
        // is 250.
        double radius = Math.sqrt(rect.width() * rect.width() + rect.height() * rect.height()) / 2;
        minRadius = (float) (0.05 * radius);
        maxRadius = (float) (1.0 * radius);
        refreshMatrix();
    }

    /**
     * 设定本地图片显示控件的边界<br>
     *
     * @param viewRect
     *            本地图片显示控件的边界
     */
    public void setContentRect(RectF viewRect) {
        editor.setContentRect(viewRect);
        updateSticker();
    }

    /**
     * Copy一个用于复制操作; 复制后的控件显示的位置在原控件基础位置上向右下移动一些
     *
     * @return 复制出的控件
     */
    protected CtrlTransWidget copyWidget() {
        CtrlTransWidget tWidget = new CtrlTransWidget(context, sourceBitmap, stickEnhancer.getTopBitmap(),
                stickEnhancer.getLeftBitmap(), stickEnhancer.getBottomBitmap(), stickEnhancer.getRightBitmap());
        // setBounds and setContentRect act on the editor built by the constructor, which the next
        // line replaces with editor.copy(). The centring that editor just received is therefore
        // not what the copy shows.
        tWidget.setBounds(bounds);
        tWidget.setContentRect(editor.getContentRect());
        tWidget.editor = editor.copy();

        // The copy keeps its own StickEnhance and sizes its points from the copied editor, so
        // refreshMatrix on either widget leaves the other's icon positions alone.
        tWidget.updateSticker();
        // 向右下偏移后重新限定边界
        tWidget.editor.translate(50, 50);
        tWidget.clampToBounds();
        tWidget.refreshMatrix();
        return tWidget;
    }

    public void setStickEnhance(StickEnhance stickEnhancer) {
        this.stickEnhancer = stickEnhancer;
    }

}
