/*
 * A RelativeLayout that grows its own height with an animation; expandView is always the layout
 * itself. expand sets the expanded flag and runs a ValueAnimator from 0 to the stored
 * expandedHeight, writing the layout height on every frame and showing the view once it passes 100
 * px. The target height is captured by setViewDimensions from the measured height at the moment it
 * is called, and setZeroHeight collapses the view to 1 px beforehand.
 */
package com.plugin.lockscreen.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * <p>
 * 类名称：ExpandLayout
 * 功能说明：扩展抽屉视图
 */
public class ExpandLayout extends RelativeLayout {

    /**
     * 扩展视图
     */
    private View expandView;

    /**
     * 视图高度
     */
    private int expandedHeight = 0;

    /**
     * 是否扩展
     */
    private boolean expanded;

    /**
     * 动画时长
     */
    private long animationDuration;

    /**
     * 功能说明：构造函数
     *
     * @param context 上下文
     */
    public ExpandLayout(Context context) {
        this(context, null);
    }

    /**
     * 功能说明：构造函数
     *
     * @param context 上下文
     * @param attrs   属性列表
     */
    public ExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 功能说明：构造函数
     *
     * @param context  上下文
     * @param attrs    属性列表
     * @param defStyle 样式
     */
    public ExpandLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    private void initState() {
        this.expandView = this;
        this.expanded = false;
        // Total default of 1300 ms; animateHeight uses half of it, 650 ms.
        this.animationDuration = 1300L;

        // Called from the constructor, before any measure pass, so the measured height read here
        // is 0.
        setViewDimensions();
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    public void setViewDimensions() {
        // Zero means no height captured yet, so a later call after measuring can still store it;
        // once nonzero it never changes.
        if (this.expandedHeight == 0) {
            this.expandedHeight = this.expandView.getMeasuredHeight();
            Log.i("zzw", "mAdHeight==" + this.expandedHeight);
        }
    }

    public void setZeroHeight() {
        setViewHeight(this.expandView, 1);
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must already have layout params, which it gets when added to a parent.
        params.height = height;
        view.requestLayout();
    }

    private void animateHeight(long animationDuration) {
        float[] floats;
        // Only expand calls this, always with expanded true, so the animation runs from 0 up to
        // expandedHeight.
        if (this.expanded) {
            floats = new float[]{0.0F, this.expandedHeight};
        } else {
            floats = new float[]{this.expandedHeight, 0.0F};
        }
        ValueAnimator animator = ValueAnimator.ofFloat(floats);
        animator.setDuration(animationDuration / 2L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setViewHeight(expandView, (int) value);
                // Visibility is only ever raised to VISIBLE, and only once the height passes 100
                // px.
                if (value > 100.0F) {
                    expandView.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();

    }

    public void expand() {
        this.expanded = true;
        animateHeight(this.animationDuration);
    }
}
