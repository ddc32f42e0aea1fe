/*
 * Keeps an ordered list of up to ten stickers and acts as the listener for each of them. The
 * constructor decodes one set of menu buttons, and createSticker hands that same list to every
 * sticker it builds. It also gives each new sticker the content and container rects and appends it
 * to the list. draw paints the stickers in list order, so the last one is on top, and getSelected
 * returns it. Touches are offered from top to bottom, and a sticker hit by a touch-down is moved
 * to the end and shown selected. Copy, delete, rotate and flip actions from a sticker become
 * position-based StickManagerListener callbacks.
 */
package com.cydelor.advanceditor.photoedit.enhance2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.advanceditor.photoedit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸管理器，负责管理多个贴纸组件
 */
public class StickManager implements StickWidget.StickWidgetListener {

    /**
     * Callbacks that take an int receive the sticker's index in the list, which is also its
     * drawing order.
     */
    public interface StickManagerListener {
        void onStickerTapped(StickWidget widget);
        void onStickersEmpty();
        void onStickerAdded(int position);
        void onStickerRemoved(int position);
        void onStickerRotated(int position);
        void onStickerFlipped(int position);
    }

    protected Context context = null;
    protected List<StickWidget> stickers;
    /**
     * One list of menu buttons, filled by initButtons and given to every sticker that
     * createSticker builds.
     */
    protected List<EnhanceMenu> buttons = new ArrayList<>();
    /**
     * Stays null until setContentRect is called, and while it is null both add paths refuse to add
     * a sticker.
     */
    protected RectF contentRect = null;
    protected RectF containerRect = null;

    private StickManagerListener listener;

    public StickManager(Context context) {
        this.context = context;
        stickers = new ArrayList<>();
        initButtons();
    }

    public void setListener(StickManagerListener l) {
        listener = l;
    }

    /**
     * Also pushes the new rect to every existing sticker, which re-measures each one through
     * StickWidget.updateSize.
     */
    public void setContentRect(RectF rect) {
        contentRect = rect;
        for (StickWidget wdg : stickers) {
            wdg.setDisplayRect(contentRect);
        }
    }

    public void setContainerRect(RectF rect) {
        containerRect = rect;
        for (StickWidget wdg : stickers) {
            wdg.setContainerRect(containerRect);
        }
    }

    /**
     * A button already in the list, by equals, is not added a second time.
     */
    public void addButton(EnhanceMenu button) {
        if (buttons == null) {
            buttons = new ArrayList<>();
        }
        if (!buttons.contains(button)) {
            buttons.add(button);
        }
    }

    /**
     * Runs from the constructor, so the context passed in must already be usable to load
     * resources.
     */
    protected void initButtons() {
        if (buttons != null) {
            buttons.clear();
        }

        Bitmap bCopy = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_copy);
        Bitmap bDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_delete);
        Bitmap bRotate = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_rotate);
        BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_stick_erase);

        // Ids 4 and 5 are the ones StickWidget.onEnhanceSelected turns into onCopy and onDelete.
        EnhanceMenu m = new EnhanceMenu(4, StickEnhance.Locations.TOP_RIGHT, bCopy);
        addButton(m);
        m = new EnhanceMenu(5, StickEnhance.Locations.TOP_LEFT, bDelete);
        addButton(m);
        m = new EnhanceMenu(2, StickEnhance.Locations.BOTTOM_RIGHT, bRotate);
        addButton(m);

        Bitmap bLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_left);
        Bitmap bUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_up);
        Bitmap bRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_right);
        Bitmap bBottom = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_sticks_scale_bottom);

        // All four edge buttons share id 3 and differ only by location and icon.
        m = new EnhanceMenu(3, StickEnhance.Locations.LEFT, bLeft);
        addButton(m);
        m = new EnhanceMenu(3, StickEnhance.Locations.TOP, bUp);
        addButton(m);
        m = new EnhanceMenu(3, StickEnhance.Locations.RIGHT, bRight);
        addButton(m);
        m = new EnhanceMenu(3, StickEnhance.Locations.BOTTOM, bBottom);
        addButton(m);
    }

    /**
     * Takes an already built sticker and does not give it the shared buttons. With ten stickers
     * already in the list it returns false and changes nothing.
     */
    public boolean addSticker(StickWidget sticker, float scale) {
        if (getCount() >= 10) {
            return false;
        }
        if (contentRect == null) {
            return false;
        }
        sticker.setDisplayRect(contentRect);
        sticker.scaleBy(scale, scale);
        sticker.setContainerRect(containerRect);
        sticker.setListener(this);
        stickers.add(sticker);
        return true;
    }

    public boolean addBitmapSticker(Bitmap b, float scale) {
        return createSticker(b, null, scale);
    }

    public boolean addTextSticker(String text, float scale) {
        return createSticker(null, text, scale);
    }

    /**
     * At most one of b and t is used: a non-null bitmap wins, otherwise a text sticker is built
     * from t. The same ten-sticker limit and contentRect check as addSticker apply.
     */
    private boolean createSticker(Bitmap b, String t, float scale) {
        if (getCount() >= 10) {
            return false;
        }
        if (contentRect == null) {
            return false;
        }
        StickWidget sticker;
        if (b != null) {
            sticker = new StickWidget(context, b);
        } else {
            sticker = new StickWidget(context, t);
        }
        // setDisplayRect calls updateSize, which sizes the controller, so the buttons are added
        // first. setContainerRect then centres the sticker once and sets its size limits.
        sticker.addButtons(buttons);
        sticker.setDisplayRect(contentRect);
        sticker.scaleBy(scale, scale);
        sticker.setContainerRect(containerRect);
        sticker.setListener(this);
        stickers.add(sticker);

        return true;
    }

    /**
     * Acts only on the top sticker, the last in the list. With no stickers it does nothing.
     */
    public void setSelectedState(boolean isSelected, boolean showMenu) {
        StickWidget mWidget = getSelected();
        if (mWidget == null) {
            return;
        }
        mWidget.setControlState(isSelected, showMenu);
    }

    public void setSelectedAlpha(int alpha) {

        StickWidget mWidget = getSelected();
        if (mWidget == null) {
            return;
        }
        mWidget.setAlpha(alpha);
    }

    public void setSelectedTypeface(Typeface tf) {
        StickWidget mWidget = getSelected();
        if (mWidget == null) {
            return;
        }
        mWidget.setTypeface(tf);
    }

    /**
     * The last element is the top sticker, because selectSticker and onCopy both put the active
     * sticker at the end of the list.
     */
    public StickWidget getSelected() {
        int size = stickers.size();
        if (size < 1) {
            return null;
        }

        return stickers.get(size - 1);
    }

    public int getCount() {
        return stickers == null ? 0 : stickers.size();
    }

    /**
     * Unlike releaseAll, this drops the stickers without calling release on them.
     */
    public void clear() {
        stickers.clear();
    }

    public void releaseAll() {
        for (StickWidget bmp : stickers) {
            bmp.release();
        }
        stickers.clear();
    }

    public void draw(Canvas canvas) {
        for (StickWidget sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    /**
     * With one pointer, stickers are tried from top to bottom and the first that consumes the
     * event wins. A touch-down on a sticker also selects it and brings it to the top.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int mSize = stickers.size();
        if (mSize < 1) {
            return false;
        }

        int count = event.getPointerCount();
        if (count == 1) {
            for (int i = mSize - 1; i >= 0; --i) {
                StickWidget sticker = stickers.get(i);
                if (sticker.onTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        selectSticker(sticker, true);
                    }
                    return true;
                }
            }
            return false;
        }

        // With two or more pointers, only the top sticker gets the event.
        StickWidget sticker = stickers.get(mSize - 1);
        if (sticker.onTouchEvent(event)) {
            sticker.setControlState(false, true);
            return true;
        }
        return false;
    }

    /**
     * @param widget 要操作的贴纸
     * @param select <code>true</code> to select it and bring it to the top, <code>false</code> to unselect it.
     */
    protected void selectSticker(StickWidget widget, boolean select) {
        if (select) {
            if (listener != null) {
                listener.onStickerTapped(widget);
            }

            // Removing and re-adding the widget moves it to the end of the list, making it the top
            // sticker and the one getSelected returns. Every other sticker is deselected in
            // between.
            stickers.remove(widget);
            for (StickWidget sWidget : stickers) {
                sWidget.setControlState(false, false);
            }
            stickers.add(widget);
            widget.setControlState(true, true);
        } else {
            widget.setControlState(false, false);
        }
    }

    @Override
    public void onTap(StickWidget widget) {
        if (listener != null) {
            listener.onStickerTapped(widget);
        }
    }

    @Override
    public void onCopy(StickWidget widget) {
        // At the limit, no copy is made. The source stays selected with its menu and a toast is
        // shown.
        if (getCount() >= 10) {
            widget.setControlState(true, true);
            ToastUtils.showToastRes(context, R.string.adedit_edt_tst_stamp_exceed_limit);

            return;
        }
        // Deselects the current top sticker before the copy is appended, so only the copy ends up
        // selected.
        setSelectedState(false, false);
        StickWidget copy = widget.copy();
        copy.setListener(this);
        stickers.add(copy);
        copy.setControlState(true, true);
        // This is the index of the source widget, not of the appended copy.
        int pos = stickers.indexOf(widget);
        if (listener != null) {
            listener.onStickerAdded(pos);
        }
    }

    @Override
    public void onDelete(StickWidget widget) {

        // The index is read before the widget is removed, so the listener gets the slot it held,
        // or -1 if it was not in the list.
        int pos = stickers.indexOf(widget);
        if (listener != null) {
            listener.onStickerRemoved(pos);
        }
        stickers.remove(widget);

        if (listener != null && stickers.size() == 0) {
            listener.onStickersEmpty();
        }
    }

    @Override
    public void onRotate(StickWidget widget) {
        int pos = stickers.indexOf(widget);
        if (listener != null) {
            listener.onStickerRotated(pos);
        }
    }

    @Override
    public void onFlip(StickWidget widget) {
        int pos = stickers.indexOf(widget);
        if (listener != null) {
            listener.onStickerFlipped(pos);
        }
    }

    /**
     * Passes the current zoom and its limit to every sticker. StickWidget clamps both values to at
     * least 1.
     */
    public void setScaleAll(float current, float limit) {
        for (int i = 0; i < stickers.size(); i++) {
            StickWidget sticker = stickers.get(i);
            sticker.setScale(current, limit);
        }
    }

    /**
     * 将每个贴纸的菜单按钮同步到其当前矩阵
     */
    public void syncAllMatrices() {
        for (int i = 0; i < stickers.size(); i++) {
            StickWidget sticker = stickers.get(i);
            sticker.syncMatrix();
        }
    }

    /**
     * Returns -1 for a widget that is not managed here.
     */
    public int indexOf(StickWidget widget) {
        return stickers.indexOf(widget);
    }

}
