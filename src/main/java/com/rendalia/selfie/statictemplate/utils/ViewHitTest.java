/*
 * Tests whether a point lies within a view's current on-screen rectangle, which is built from its
 * screen location and measured size.
 */
package com.rendalia.selfie.statictemplate.utils;

import android.view.View;

/**
 *  命中测试工具： 判断给定点是否在视图范围
 */
public class ViewHitTest {
    /**
     * 判断给定点是否在视图范围内
     * @param view 目标视图
     * @param rawX 触摸点X坐标
     * @param rawY 触摸点Y坐标
     * @return true表示点在视图内
     */
    public static boolean isPointInsideView(View view, int rawX, int rawY) {
        if (view == null) return false;

        // 获取视图在屏幕中的位置
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int viewLeft = viewLocation[0];
        int viewTop = viewLocation[1];
        // Uses the measured size, so a view that has not been measured yet gives a zero-size box
        // at its location.
        int viewRight = viewLeft + view.getMeasuredWidth();
        int viewBottom = viewTop + view.getMeasuredHeight();

        // 判断坐标是否在视图区域内
        return (rawY >= viewTop && rawY <= viewBottom &&
                rawX >= viewLeft && rawX <= viewRight);
    }
}
