/*
 * Stretches the dialog window to full screen width with side padding and, whenever it gains focus,
 * tries to hide the navigation bar. show() applies width, height and padding after the superclass
 * has shown the window. onWindowFocusChanged() triggers the hiding, which subclasses can switch
 * off through shouldHideBottomUI(). Padding is a pixel value from setHorizontalPadding(), or a
 * 40dp default when none was set.
 */
package com.lanrovo.privacypolicy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.Logger;

/**
 * @Desc Base dialog: full width, with horizontal padding, hiding the navigation bar when focused
 */
public class BaseDialog extends Dialog {
    /**
     * -1 means "not set", and getPaddingPx() then falls back to 40dp.
     */
    private int horizontalPadding = -1;
    protected Activity activity;

    public BaseDialog(Context context) {
        this(context, R.style.ScDialogBase);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.info("BaseDialog-->", "onWindowFocusChanged: hasFocus = " + hasFocus);
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }

    private void hideBottomUIMenu() {
        Logger.info("BaseDialog-->", "hideBottomUIMenu ");
        // Runs only on API 19+, only on devices reporting a navigation bar, and only when the
        // subclass hook allows it; OR-ing keeps visibility bits already set on the decor view.
        if (Build.VERSION.SDK_INT >= 19 && ScreenUtils.Companion.hasNavigationBar(activity) && shouldHideBottomUI()) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | ScreenUtils.Companion.getFlagConstant());
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * Hook for subclasses; returning false keeps the navigation bar visible.
     */
    protected boolean shouldHideBottomUI() {
        return true;
    }

    @Override
    public void show() {
        // Layout changes follow super.show() so they apply to the window just attached.
        super.show();

        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(getPaddingPx(activity), 0, getPaddingPx(activity), 0);
            getWindow().setAttributes(layoutParams);
        }
    }

    public void setDimAmount(float amount) {
        if (getWindow() != null)
            getWindow().setDimAmount(amount);
    }

    /**
     * Pixels, used as-is on both sides; takes effect at the next show(), and -1 restores the
     * default.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    private int getPaddingPx(Context context) {
        return horizontalPadding == -1 ? DisplayUtil.dpToPx(context, 40.0f) : horizontalPadding;
    }
}
