/*
 * A vertical strip built once from GameInfo: a border line, a horizontal row of equal-width
 * TabItemViews, and, when the bar sits at the top, a second line below. Clicking an item passes
 * its page path to the registered TabSwitchListener. selectTab then marks the matching item as
 * selected and all others as not selected. If the tab list is null or empty, nothing is added and
 * tabContainer stays null.
 */
package com.vallavan.lib.leto.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.model.TabInfo;
import com.pelnefen.game.base.util.ColorUtil;

import java.util.List;

public class TabBar extends LinearLayout {

    public interface TabSwitchListener {
        void onTabSwitch(String pagePath);
    }

    private TabSwitchListener switchListener;
    private LinearLayout tabContainer;

    public TabBar(Context context, GameInfo info) {
        super(context);
        initTabs(context, info);
    }

    private void initTabs(Context context, GameInfo info) {
        setOrientation(LinearLayout.VERTICAL);

        boolean top = info.isTabBarTop();
        String lineColor = info.getTabBarBorderColor();
        String backgroundColor = info.getTabBarBackgroundColor();
        List<TabInfo> tabInfoList = info.getTabList();
        if (tabInfoList == null || tabInfoList.isEmpty()) {
            // Returns before the background and border are applied, leaving an empty layout.
            return;
        }

        setBackgroundColor(ColorUtil.parseColor(backgroundColor));
        View topLine = new View(context);
        topLine.setBackgroundColor(ColorUtil.parseColor(lineColor));
        addView(topLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer division leaves a remainder, which is split as padding on both sides. Example:
        // 1080px and 7 tabs gives itemWidth 154 and remainder 2, so the offset is 1 on each side
        // (7×154+2 = 1080).
        int itemWidth = dm.widthPixels / tabInfoList.size();
        int offset = dm.widthPixels % tabInfoList.size() / 2;
        tabContainer.setPadding(offset, 0, offset, 0);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int index = 0; index < tabInfoList.size(); index++) {
            TabInfo item = tabInfoList.get(index);
            TabItemView itemView = new TabItemView(context, info);
            itemView.setInfo(item);
            // setTop decides whether the icon is visible, and setSelected loads the icon only when
            // it is visible. Labels and colors appear only when selectTab later calls setSelected.
            itemView.setTop(top);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabItemView view = (TabItemView) v;
                    String pagePath = view.getPagePath();
                    if (switchListener != null) {
                        switchListener.onTabSwitch(pagePath);
                    }
                }
            });
            // Each item gets the computed fixed pixel width rather than a weight, so the row width
            // matches the screen width read above.
            tabContainer.addView(itemView, new LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (top) {
            View bottomLine = new View(context);
            bottomLine.setBackgroundColor(ColorUtil.parseColor(lineColor));
            addView(bottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void selectTab(String pagePath) {
        int childCount = tabContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            TabItemView itemView = (TabItemView) tabContainer.getChildAt(index);
            // TextUtils.equals also matches two nulls; a path that matches no item leaves every
            // tab unselected.
            if (TextUtils.equals(pagePath, itemView.getPagePath())) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
        }
    }

    public void setOnSwitchTabListener(TabSwitchListener listener) {
        switchListener = listener;
    }
}
