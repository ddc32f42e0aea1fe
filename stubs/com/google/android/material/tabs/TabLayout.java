/*
 * Stand-in for Material Components' TabLayout (served only from Google's own Maven repository, not
 * reachable here): a row of tabs, one per page of the ViewPager given to setupWithViewPager; a tap
 * on a tab shows its page, and each tab shows the custom view set on it.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            Tab tab = new Tab(new FrameLayout(getContext()));
            tab.view.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public static class Tab {
        final FrameLayout view;
        private View customView;

        Tab(FrameLayout view) {
            this.view = view;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setCustomView(View customView) {
            view.removeAllViews();
            this.customView = customView;
            if (customView != null) {
                view.addView(customView);
            }
            return this;
        }
    }
}
