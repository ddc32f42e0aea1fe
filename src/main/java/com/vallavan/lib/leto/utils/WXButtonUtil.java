/*
 * Builds a WXButton from a game's JSON call, attaches it to a view tree and returns it so the
 * caller can keep or remove it. Size and position come from the style object; width or height
 * falls back to wrap content when absent.
 */
package com.vallavan.lib.leto.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.widget.WXButton;

import org.json.JSONObject;

/**
 * Builds a game's button from its call: text, and a style of left, top, width and height (dp),
 * backgroundColor, color and fontSize. It is placed over the parent given, else the screen's content.
 */
public class WXButtonUtil {

    public static WXButton createButton(Activity activity, GameInfo appConfig, JSONObject data, ViewGroup parent) {
        WXButton button = new WXButton(activity);
        JSONObject style = data.optJSONObject("style");
        // A missing style leaves every field at its default instead of failing on null.
        if (style == null) style = new JSONObject();
        button.setText(data.optString("text"));
        button.setBackgroundColor(ColorUtil.parseColor(style.optString("backgroundColor")));
        // Opaque black (0xff000000) is passed as the fallback text color.
        button.setTextColor(ColorUtil.parseColor(style.optString("color"), 0xff000000));
        // The size is set in dp, not sp, so the user's font scale does not enlarge it; the default
        // is 16.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) style.optDouble("fontSize", 16));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                size(activity, style, "width"), size(activity, style, "height"));
        // Position is expressed as margins, which take effect because the layout params are
        // FrameLayout ones.
        lp.leftMargin = DensityUtil.dip2px(activity, (float) style.optDouble("left", 0));
        lp.topMargin = DensityUtil.dip2px(activity, (float) style.optDouble("top", 0));
        // Without a parent the button goes onto android.R.id.content, over the activity's whole
        // content.
        if (parent == null) parent = activity.findViewById(android.R.id.content);
        parent.addView(button, lp);
        return button;
    }

    private static int size(Activity activity, JSONObject style, String key) {
        // has() decides the case, e.g. a style with width 100 and no height gives a width of
        // dip2px(100) and WRAP_CONTENT height.
        return style.has(key) ? DensityUtil.dip2px(activity, (float) style.optDouble(key)) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
