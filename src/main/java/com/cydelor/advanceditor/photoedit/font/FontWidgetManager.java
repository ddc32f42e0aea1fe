/*
 * Sets up the sticker widget manager for text boxes. initMenus rebuilds the handle list from
 * drawable resources: one rotate handle and four edge scale handles. selectWidget keeps only one
 * widget selected and moves that widget to the end of the shared widgets list. Both methods work
 * on the menus and widgets state inherited from StickWidgetManager.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.EnhanceMenu;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickEnhance;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickWidget;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickWidgetManager;

public class FontWidgetManager extends StickWidgetManager {

    public FontWidgetManager(Context context) {
        super(context);
    }

    @Override
    protected void initMenus() {
        // Clearing first stops repeated calls from adding a second set of handles.
        if (menus != null) {
            menus.clear();
        }
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_rotate);
        // The rotate handle takes 2 as its first argument and all four scale handles take 3;
        // EnhanceMenu decides what that value means.
        EnhanceMenu rotateMenu = new EnhanceMenu(2, StickEnhance.Anchor.ROTATE, icon);
        addMenu(rotateMenu);

        final Bitmap scaleLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_left);
        final Bitmap scaleTop = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_up);
        final Bitmap scaleRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_right);
        final Bitmap scaleBottom = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_bottom);

        EnhanceMenu scaleLeftMenu = new EnhanceMenu(3, StickEnhance.Anchor.LEFT, scaleLeft);
        EnhanceMenu scaleTopMenu = new EnhanceMenu(3, StickEnhance.Anchor.TOP, scaleTop);
        EnhanceMenu scaleRightMenu = new EnhanceMenu(3, StickEnhance.Anchor.RIGHT, scaleRight);
        EnhanceMenu scaleBottomMenu = new EnhanceMenu(3, StickEnhance.Anchor.BOTTOM, scaleBottom);
        addMenu(scaleLeftMenu);
        addMenu(scaleTopMenu);
        addMenu(scaleRightMenu);
        addMenu(scaleBottomMenu);
    }

    @Override
    protected void selectWidget(StickWidget widget, boolean isSelect) {
        if (isSelect) {
            // Removing the widget and adding it back moves it to the end of the list. For example,
            // B, A, C with A selected becomes B, C, A. Every other widget is deselected first, so
            // exactly one stays selected.
            widgets.remove(widget);
            for (StickWidget w : widgets) {
                w.setSelected(false, false);
            }
            widgets.add(widget);
            widget.setSelected(true, true);
        } else {
            // Deselecting changes only this widget and keeps the list order as it is.
            widget.setSelected(false, false);
        }
    }
}
