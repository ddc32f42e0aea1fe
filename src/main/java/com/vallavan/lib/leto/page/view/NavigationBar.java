/*
 * A Toolbar subclass that shows a back arrow and a small loading spinner aligned to one side.
 * Every constructor runs initView, which builds both. Tapping the arrow walks the view's context
 * chain to the hosting Activity and triggers its back handling. Setting the title color also tints
 * the arrow, and getMaximumHeight reads the theme's action bar size.
 */
package com.vallavan.lib.leto.page.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;

public class NavigationBar extends Toolbar {

    /**
     * Created and added as a child in initView, which every constructor runs, so hideLoading can
     * rely on it being non-null.
     */
    private ProgressBar loadingBar;

    public NavigationBar(Context context) {
        super(context);
        initView(context);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        Drawable backDrawable = AppCompatResources.getDrawable(context, MResource.getIdByName(context, "R.drawable.leto_ic_arrow_back"));
        if (backDrawable != null) {
            // Mutating gives this toolbar its own drawable state, so the color filter applied in
            // setTitleTextColor does not tint other users of the same resource.
            backDrawable = backDrawable.mutate();
        }
        setNavigationIcon(backDrawable);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v.getContext());
            }
        });

        loadingBar = new ProgressBar(context);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(MResource.getIdByName(context, "R.drawable.leto_anim_navigation_loading")));
        // 20dp converted to pixels sets the spinner's width and height and also its right margin.
        int loadingSize = DensityUtil.dip2px(context, 20);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(loadingSize, loadingSize);
        lp.gravity = 0x800005;
        lp.rightMargin = loadingSize;
        addView(loadingBar, lp);
        // The spinner starts out hidden.
        hideLoading();
    }

    // Walks the wrapper chain until the hosting activity is found
    public void goBack(Context context) {
        // Recursion stops at the first Activity; if the chain ends in a context that is not a
        // ContextWrapper, nothing happens.
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        } else if (context instanceof ContextWrapper) {
            goBack(((ContextWrapper) context).getBaseContext());
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        Drawable drawable = getNavigationIcon();
        if (drawable != null) {
            // SRC_IN keeps the icon's alpha shape but replaces its colors with the title color.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public int getMaximumHeight() {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        int height = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        // Falls back to WRAP_CONTENT when the theme has no action bar size or it resolves to zero.
        return height <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
    }

    public void hideLoading() {
        loadingBar.setVisibility(GONE);
    }
    
}
