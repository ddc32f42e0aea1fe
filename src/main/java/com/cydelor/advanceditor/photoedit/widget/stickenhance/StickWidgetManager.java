/*
 * Keeps an ordered list of sticker widgets in which the last entry is the top one: it is drawn
 * last and gets first chance at single-finger touches. Widgets built by createWidget get one menu
 * list made in the constructor. Every widget receives the current frame and content rectangles,
 * and the setters push new rectangles to existing widgets too. A frame rectangle must be set
 * before any widget can be added, and at most 10 widgets are held. Widget callbacks for copy,
 * delete, touch and select come back to this object, which updates the list and forwards indexes
 * to the optional StickWidgetListener.
 */
package com.cydelor.advanceditor.photoedit.widget.stickenhance;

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

public class StickWidgetManager implements StickWidget.OnWidgetListener {

    /**
     * Handed to every widget built in createWidget. Entries are unique by type and anchor because
     * addMenu checks contains, which uses EnhanceMenu.equals.
     */
    protected List<EnhanceMenu> menus = new ArrayList<>();
    /**
     * Stays null until setFrameRect is called, and while it is null every add attempt returns
     * false.
     */
    protected RectF frameRect = null;
    protected RectF contentRect = null;
    protected List<StickWidget> widgets;
    protected Context context;
    /**
     * Set through setListener and may be null.
     */
    private StickWidgetListener listener;

    /**
     * Callbacks carry a widget's position in the list, where 0 is the bottom and the last index is
     * the top.
     */
    public interface StickWidgetListener {
        void onWidgetAdded(int index);

        void onWidgetSelected(StickWidget widget);

        void onAllWidgetsDeleted();

        void onWidgetDeleted(int index);

        void onWidgetTouched(int index);
    }

    public StickWidgetManager(Context context) {
        this.context = context;
        this.widgets = new ArrayList<>();
        // Runs after the field initializers, so menus is already an empty list here.
        initMenus();
    }

    public void setListener(StickWidgetListener listener) {
        this.listener = listener;
    }

    /**
     * Also pushed to existing widgets, and stored so later additions get the same rectangle.
     */
    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
        for (StickWidget widget : widgets) {
            widget.setFrameRect(frameRect);
        }
    }

    public void setContentRect(RectF rect) {
        this.contentRect = rect;
        for (StickWidget widget : widgets) {
            widget.setContentRect(this.contentRect);
        }
    }

    public void addMenu(EnhanceMenu menu) {
        // Recreates the list if it was set to null, which the protected field allows.
        if (menus == null) {
            menus = new ArrayList<EnhanceMenu>();
        }

        // The duplicate check relies on EnhanceMenu.equals, which compares type and anchor, so the
        // four type-3 scale handles are all kept because their anchors differ.
        if (!menus.contains(menu)) {
            menus.add(menu);
        }
    }

    /**
     * Decodes each icon from resources and pairs it with a type and anchor: copy is type 4, delete
     * 5, rotate 2, and the four edge scale handles are type 3.
     */
    protected void initMenus() {
        if (menus != null) {
            menus.clear();
        }

        Bitmap copyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_copy);
        Bitmap deleteBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adedit_icon_delete);
        Bitmap rotateBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adedit_icon_rotate);
        Bitmap mEraseBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adedit_icon_stick_erase);
        EnhanceMenu menu;
        menu = new EnhanceMenu(4, StickEnhance.Anchor.COPY, copyBitmap);
        addMenu(menu);
        menu = new EnhanceMenu(5, StickEnhance.Anchor.DELETE, deleteBitmap);
        addMenu(menu);
        menu = new EnhanceMenu(2, StickEnhance.Anchor.ROTATE, rotateBitmap);
        addMenu(menu);

        Bitmap leftBaBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adedit_icon_sticks_scale_left);
        Bitmap upBaBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adedit_icon_sticks_scale_up);
        Bitmap rightBaBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adedit_icon_sticks_scale_right);
        Bitmap bottomBaBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adedit_icon_sticks_scale_bottom);

        menu = new EnhanceMenu(3, StickEnhance.Anchor.LEFT, leftBaBitmap);
        addMenu(menu);
        menu = new EnhanceMenu(3, StickEnhance.Anchor.TOP, upBaBitmap);
        addMenu(menu);
        menu = new EnhanceMenu(3, StickEnhance.Anchor.RIGHT, rightBaBitmap);
        addMenu(menu);
        menu = new EnhanceMenu(3, StickEnhance.Anchor.BOTTOM, bottomBaBitmap);
        addMenu(menu);
    }

    /**
     * Adds a caller-built widget without giving it the shared menus, so it keeps whatever menus it
     * already has. Returns false when 10 widgets exist or no frame rectangle is set, and in that
     * case the widget is left untouched.
     */
    public boolean addWidget(final StickWidget widget, final float sizeRatio) {
        if (getWidgetCount() >= 10) {
            return false;
        }

        if (frameRect == null) {
            return false;
        }

        widget.setFrameRect(this.frameRect);
        // The same ratio is used for both axes.
        widget.setSizeRatio(sizeRatio, sizeRatio);
        widget.setContentRect(this.contentRect);
        widget.setListener(this);
        widgets.add(widget);

        return true;
    }

    public boolean addBitmapWidget(final Bitmap bitmap, final float sizeRatio) {
        return createWidget(bitmap, null, sizeRatio);
    }

    public boolean addTextWidget(final String text, final float sizeRatio) {
        return createWidget(null, text, sizeRatio);
    }

    /**
     * Only one of bitmap and text is used: a non-null bitmap wins, otherwise the text constructor
     * is called even when the text is null.
     */
    private boolean createWidget(Bitmap bitmap, String text, final float sizeRatio) {
        if (getWidgetCount() >= 10) {
            return false;
        }

        if (frameRect == null) {
            return false;
        }

        StickWidget widget;
        if (bitmap != null) {
            widget = new StickWidget(context, bitmap);
        } else {
            widget = new StickWidget(context, text);
        }
        // Unlike addWidget, widgets built here get the shared menu list.
        widget.setMenus(this.menus);
        widget.setFrameRect(frameRect);
        widget.setSizeRatio(sizeRatio, sizeRatio);
        widget.setContentRect(this.contentRect);
        widget.setListener(this);
        widgets.add(widget);

        return true;
    }

    /**
     * Acts on the top widget only and passes both flags straight to setEditState. onWidgetCopied
     * calls it with false, false to turn editing off on the current top. On an empty list it does
     * nothing.
     */
    public void flipTopWidget(final boolean horizontal, boolean vertical) {
        StickWidget widget = getTopWidget();
        if (widget == null) {
            return;
        }
        widget.setEditState(horizontal, vertical);
    }

    public void setTopWidgetColor(final int color) {
        StickWidget widget = getTopWidget();
        if (widget == null) {
            return;
        }
        widget.setColor(color);
    }

    public void setTopWidgetTypeface(final Typeface typeface) {
        StickWidget widget = getTopWidget();
        if (widget == null) {
            return;
        }
        widget.setTypeface(typeface);
    }

    /**
     * Returns the last list entry, or null when the list is empty.
     */
    public StickWidget getTopWidget() {
        int count = widgets.size();
        if (count < 1) {
            return null;
        }
        return widgets.get(count - 1);
    }

    public int getWidgetCount() {
        if (widgets == null) {
            return 0;
        } else {
            return widgets.size();
        }
    }

    /**
     * Drops the widgets without calling release on them; releaseWidgets frees them first.
     */
    public void clearWidgets() {
        widgets.clear();
    }

    public void releaseWidgets() {
        for (StickWidget widget : widgets) {
            widget.release();
        }
        widgets.clear();
    }

    /**
     * Draws in list order, so the top widget is painted last and covers the rest.
     */
    public void drawWidgets(final Canvas canvas) {
        for (StickWidget widget : widgets) {
            widget.draw(canvas);
        }

    }

    /**
     * With one pointer, widgets are offered the event from top to bottom and the first that
     * consumes it wins; on ACTION_DOWN that widget is also selected and moved to the top. With two
     * or more pointers only the top widget sees the event. Returns false on an empty list or when
     * nothing consumes the event.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        int count = widgets.size();
        if (count < 1) {
            return false;
        }

        if (event.getPointerCount() == 1) {
            for (int i = count - 1; i >= 0; --i) {
                StickWidget widget = widgets.get(i);
                if (widget.onTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Reordering the list inside the loop is possible because the loop returns
                        // right after.
                        selectWidget(widget, true);
                    }
                    return true;
                }
            }
        } else {
            StickWidget widget = widgets.get(count - 1);
            if (widget.onTouchEvent(event)) {
                widget.setEditState(false, true);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * With needCallback, notifies the listener, removes the widget and appends it again so it
     * becomes the top, then turns editing off on every other widget and on for this one. Without
     * it, only turns editing off on the given widget. Example: for the list A, B, C, selecting A
     * gives B, C, A with only A in edit state.
     */
    protected void selectWidget(StickWidget widget, boolean needCallback) {
        if (needCallback) {
            if (listener != null) {
                listener.onWidgetSelected(widget);
            }
            widgets.remove(widget);
            for (StickWidget stickWidget : widgets) {
                stickWidget.setEditState(false, false);
            }
            widgets.add(widget);
            widget.setEditState(true, true);
        } else {
            widget.setEditState(false, false);
        }

    }

    @Override
    public void onWidgetSelected(StickWidget widget) {
        if (listener != null) {
            listener.onWidgetSelected(widget);
        }
    }

    @Override
    public void onWidgetCopied(StickWidget oldWidget) {
        // At the limit the copy is refused, the original stays in edit state, and a toast is
        // shown.
        if (getWidgetCount() >= 10) {
            oldWidget.setEditState(true, true);
            ToastUtils.showToastRes(context, R.string.adedit_edt_tst_stamp_exceed_limit);
        } else {
            // Turns editing off on the current top before the copy is appended above it.
            flipTopWidget(false, false);
            StickWidget newWidget = oldWidget.copy();
            newWidget.setListener(this);
            widgets.add(newWidget);
            newWidget.setEditState(true, true);
            // The index reported is that of oldWidget, looked up after the copy was appended.
            int index = widgets.indexOf(oldWidget);
            if (listener != null) {
                listener.onWidgetAdded(index);
            }
        }
    }

    @Override
    public void onWidgetDeleted(StickWidget widget) {
        // The index is taken before removal so the listener gets the position the widget held; a
        // widget not in the list gives -1.
        int index = widgets.indexOf(widget);
        if (listener != null) {
            listener.onWidgetDeleted(index);
        }
        widgets.remove(widget);

        // Fires after removal, so the list is already empty when it runs.
        if (listener != null && widgets.size() == 0) {
            listener.onAllWidgetsDeleted();
        }
    }

    @Override
    public void onWidgetTouched(StickWidget widget) {
        int index = widgets.indexOf(widget);
        if (listener != null) {
            listener.onWidgetTouched(index);
        }
    }

    /**
     * Passes the same scale factors to every widget, bottom to top.
     */
    public void resizeWidgets(float scaleX, float scaleY) {
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).resize(scaleX, scaleY);
        }
    }

    public void resetWidgets() {
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).reset();
        }
    }

    public int indexOfWidget(StickWidget widget) {
        return widgets.indexOf(widget);
    }

}
