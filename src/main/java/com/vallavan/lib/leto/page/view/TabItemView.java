/*
 * A single tab cell: an icon above a label, inflated from a resource layout. setTop picks padding,
 * text size and icon visibility for top or bottom placement. setSelected applies the TabInfo's
 * label, color and icon for the chosen state, loading the icon with Glide from the game's base
 * path. setInfo must come before setSelected, and setTop before it too, because the icon is loaded
 * only when visible.
 */
package com.vallavan.lib.leto.page.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.model.TabInfo;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;

public class TabItemView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;
    private TabInfo info;
    /**
     * Read from GameInfo in the constructor and used as a plain string prefix for icon paths.
     */
    private String iconBaseUrl;

    public TabItemView(Context context, GameInfo gameInfo) {
        super(context);
        initViews(context);
        iconBaseUrl = gameInfo.getBasePath(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, MResource.getIdByName(context,"R.layout.leto_tab_item"), this);
        iconView = findViewById(MResource.getIdByName(context,"R.id.item_icon"));
        nameView = findViewById(MResource.getIdByName(context,"R.id.item_name"));
    }

    public void setInfo(TabInfo info) {
        this.info = info;
    }

    public TabInfo getInfo() {
        return info;
    }

    public String getPagePath() {
        // Returns an empty string when no info is set, so callers comparing paths never see a null
        // from here.
        return info != null ? info.pagePath : "";
    }

    public void setTop(boolean top) {
        int padding;
        int textSize;
        if (top) {
            padding = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(),"R.dimen.tab_bar_padding_l"));
            textSize = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(),"R.dimen.tab_bar_text_size_l"));
            iconView.setVisibility(GONE);
        } else {
            padding = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(),"R.dimen.tab_bar_padding_s"));
            textSize = getResources().getDimensionPixelSize(MResource.getIdByName(getContext(),"R.dimen.tab_bar_text_size_s"));
            iconView.setVisibility(VISIBLE);
        }
        setPadding(0, padding, 0, padding);
        // COMPLEX_UNIT_PX is needed because getDimensionPixelSize already returns pixels; the
        // default unit would scale the value a second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (info == null) {
            // The base selected state is still updated without info; only the visual content is
            // skipped.
            return;
        }
        String textColor;
        String imgPath;
        if (selected) {
            textColor = info.selectedTextColor;
            imgPath = info.selectedIconPath;
        } else {
            textColor = info.textColor;
            imgPath = info.iconPath;
        }

        this.nameView.setTextColor(ColorUtil.parseColor(textColor));
        this.nameView.setText(info.text);
        // Plain concatenation with no separator added, so the base path or the icon path must
        // supply the slash.
        imgPath = iconBaseUrl + imgPath;
        // Top-placed tabs hide the icon, so no image load starts for them.
        if (iconView.getVisibility() == VISIBLE) {
            Glide.with(getContext()).load(imgPath).into(iconView);
        }
    }
}
