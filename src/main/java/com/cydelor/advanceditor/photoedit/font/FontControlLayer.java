/*
 * Configures the sticker manager for text stickers. It supplies the handle buttons drawn around a
 * sticker and keeps at most one sticker showing its controls. initButtons rebuilds the button set
 * from drawable resources. selectSticker reorders the shared stickers list so the chosen sticker
 * comes last, then switches the control state of the others off.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.enhance2.EnhanceMenu;
import com.cydelor.advanceditor.photoedit.enhance2.StickEnhance;
import com.cydelor.advanceditor.photoedit.enhance2.StickManager;
import com.cydelor.advanceditor.photoedit.enhance2.StickWidget;

public class FontControlLayer extends StickManager {

    public FontControlLayer(Context context) {
        super(context);
    }

    @Override
    protected void initButtons() {
        // Clearing first lets initButtons run more than once without duplicating handles.
        if (buttons != null) {
            buttons.clear();
        }
        Bitmap mCloseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_rotate);
        // The rotate icon sits at the bottom-right corner with code 2. The four edge handles below
        // all use code 3.
        addButton(new EnhanceMenu(2, StickEnhance.Locations.BOTTOM_RIGHT, mCloseBitmap));

        Bitmap mLeftScale = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_left);
        Bitmap mRightScale = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_up);
        Bitmap mLeftReverse = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_right);
        Bitmap mRightReverse = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_bottom);

        addButton(new EnhanceMenu(3, StickEnhance.Locations.LEFT, mLeftScale));

        addButton(new EnhanceMenu(3, StickEnhance.Locations.TOP, mRightScale));

        addButton(new EnhanceMenu(3, StickEnhance.Locations.RIGHT, mLeftReverse));

        addButton(new EnhanceMenu(3, StickEnhance.Locations.BOTTOM, mRightReverse));
    }

    @Override
    protected void selectSticker(StickWidget sticker, boolean selected) {
        if (selected) {
            // Removing and re-adding puts the selected sticker at the end of the list. Every other
            // sticker is switched off first, so only the selected one ends up with both control
            // flags true.
            stickers.remove(sticker);
            for (StickWidget sw : stickers) {
                sw.setControlState(false, false);
            }
            stickers.add(sticker);
            sticker.setControlState(true, true);
        } else {
            // Deselecting clears both flags and leaves the list order unchanged.
            sticker.setControlState(false, false);
        }
    }
}
